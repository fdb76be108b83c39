package com.ibm.iotf.devicemgmt.resource;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonPrimitive;

import java.util.Date;

import org.junit.Test;

public class DateResourceTest {
	@Test
	public void updatedFromIso8601AndWrittenBackInUtc() {
		DateResource resource = new DateResource("lastLogin", new Date(0));
		resource.update(new JsonPrimitive("2019-01-11T10:39:05.000+08:00"));

		assertEquals(1547174345000L, resource.getValue().getTime());
		assertEquals("2019-01-11T02:39:05Z", resource.toJsonObject().getAsString());
		resource.update(resource.toJsonObject());
		assertEquals(1547174345000L, resource.getValue().getTime());
	}
}
