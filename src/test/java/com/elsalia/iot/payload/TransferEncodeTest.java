/*
 * Checks TransferEncode in both directions. The get...EventData methods wrap a payload in an
 * envelope that names the encrypt transfer type and the forward topic and function, and the read
 * methods unwrap it again. Payloads are compared as parsed JSON, so key order and spacing don't
 * matter.
 */
package com.elsalia.iot.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsalia.iot.util.ConstUtil;

import org.junit.Test;

public class TransferEncodeTest {
	private final TransferEncode encode = new TransferEncode();

	@Test
	public void envelopeHidesThePayloadAndReadsBack() {
		String event = "{\"receive\":[{\"data\":\"02\",\"eqaddress\":\"128\",\"ioaddress\":\"2\",\"type\":\"3\"}]}";
		JsonObject envelope = encode.getDeviceIoTEventEventData(event);

		assertEquals(Transferable.transferDataTopicName, encode.getDeviceIoTEventTopicName());
		assertEquals("encrypt", envelope.get("TransferType").getAsString());
		assertEquals(ConstUtil.EVENT_DEVICE, envelope.get("ForwardTopic").getAsString());
		assertEquals(ConstUtil.FORWARD_FUNCTION_Event, envelope.get("ForwardFunction").getAsString());
		// The event text must not appear inside EventJsonData, so it is not carried as plain JSON.
		assertFalse(envelope.get("EventJsonData").getAsString().contains("receive"));

		assertEquals(JsonParser.parseString(event), JsonParser.parseString(encode.getDeviceProcessCommand(envelope.toString())));
		// getAppFloorPlan unwraps the same envelope as getDeviceProcessCommand, so either read
		// gives back the original event.
		assertEquals(JsonParser.parseString(event), JsonParser.parseString(encode.getAppFloorPlan(envelope.toString())));
	}

	@Test
	public void appCommandAndFloorPlanGuidGoThroughTheEnvelope() {
		JsonObject command = encode.getAppIoTCommandEventData("{\"cmd\":[{\"type\":\"10\"}]}");
		assertEquals(ConstUtil.COMMAND_DEVICE, command.get("ForwardTopic").getAsString());
		assertEquals(ConstUtil.FORWARD_FUNCTION_Command, command.get("ForwardFunction").getAsString());

		JsonObject guid = encode.getSyncFloorPlanEventData("{\"floorplanid\":\"FP-1\"}");
		assertEquals("FP-1", encode.getAppFloorPlanGUID(guid.toString()));
		// a payload without an envelope is read as it is
		assertEquals("FP-2", encode.getAppFloorPlanGUID("{\"floorplanid\":\"FP-2\"}"));
		assertEquals("{\"a\":1}", encode.getAppFloorPlan("{\"a\":1}"));
	}
}
