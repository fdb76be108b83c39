package com.ibm.iotf.devicemgmt.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Holds a text resource that serializes as a JSON string; the one-argument update always notifies
 * listeners.
 */
public class StringResource extends Resource<String> {

	public StringResource(String name, String value) {
		super(name, value);
	}

	public JsonElement toJsonObject() {
		return new JsonPrimitive(this.getValue());
	}

	@Override
	public int update(JsonElement obj) {
		return update(obj, true);
	}

	@Override
	public int update(JsonElement obj, boolean notify) {
		// getAsString also converts number and boolean primitives to their text form instead of
		// rejecting them.
		setValue(obj.getAsString(), notify);
		return this.getRC();
	}


}
