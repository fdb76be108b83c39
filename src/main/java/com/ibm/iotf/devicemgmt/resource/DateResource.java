/*
 * Holds a Date as a device-management resource that is sent as an ISO 8601 string in UTC and
 * accepted back as any ISO string Joda-Time can parse.
 */
package com.ibm.iotf.devicemgmt.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.joda.time.DateTime;

public class DateResource extends Resource<Date> {

	public DateResource(String name, Date value) {
		super(name, value);
	}

	public JsonElement toJsonObject() {
		// formatUTC renders the instant in UTC with an explicit offset, whatever the JVM's default
		// zone.
		String iso8601timezone = DateFormatUtils.formatUTC(this.getValue(), DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.getPattern());
		return new JsonPrimitive(iso8601timezone);
	}

	public int update(JsonElement obj, boolean notify) {
		// Joda parses the string with any offset it contains, and a malformed value throws before
		// the stored date changes.
		DateTime dateTime = new DateTime(obj.getAsString());
		super.setValue(new Date(dateTime.getMillis()), notify);
		return this.getRC();
	}

	public int update(JsonElement obj) {
		return update(obj, true);
	}

}
