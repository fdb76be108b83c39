package com.ibm.iotf.devicemgmt.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class NumberResource extends Resource<Number> {

	/**
	 * Holds a numeric resource that serializes as a JSON number and takes its new value from an
	 * incoming JSON element.
	 */
	public NumberResource(String name, Number value) {
		super(name, value);
	}

	@Override
	public JsonElement toJsonObject() {
		return new JsonPrimitive(this.getValue());
	}

	@Override
	public int update(JsonElement obj, boolean notify) {
		// getAsNumber throws if the element is not a number-like primitive, leaving the current
		// value untouched.
		setValue(obj.getAsNumber(),notify);
		return this.getRC();
	}

	@Override
	public int update(JsonElement obj) {
		return update(obj, true);
	}

}
