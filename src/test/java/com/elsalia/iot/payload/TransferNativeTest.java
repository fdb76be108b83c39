package com.elsalia.iot.payload;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

import org.junit.Test;

public class TransferNativeTest {
	private final TransferNative transfer = new TransferNative();

	@Test
	public void payloadsArePlainJsonUnderTheirOwnEventNames() {
		CustomerVo customer = new CustomerVo();
		customer.setMail("tester@mail.example");
		DeviceVo device = new DeviceVo();
		device.setCustomer(customer);
		device.setDCID("dcid1");
		device.setIBDeviceType("T1");
		device.setIBDeviceID("D1");
		MobileVo mobile = new MobileVo();
		mobile.setCustomer(customer);
		mobile.setAppID("app1");
		IBApplicationVo app = new IBApplicationVo();
		app.setIBDeviceType("T1");
		app.setIBDeviceID("D1");

		assertEquals(ConstUtil.UPDATE_LOGIN_DATE, transfer.getDeviceUpdateLoginDateTopicName());
		JsonObject deviceLogin = transfer.getDeviceUpdLoginDateEventData(device);
		assertEquals(JsonParser.parseString("{\"mail\":\"tester@mail.example\",\"dcid\":\"dcid1\",\"appid\":\"\","
				+ "\"devicetype\":\"T1\",\"deviceid\":\"D1\"}"), deviceLogin);
		JsonObject appLogin = transfer.getAppUpdLoginDateEventData(app, mobile);
		assertEquals("app1", appLogin.get("appid").getAsString());
		assertEquals("", appLogin.get("dcid").getAsString());

		String event = "{\"receive\":[{\"data\":\"02\"}]}";
		assertEquals(ConstUtil.EVENT_DEVICE, transfer.getDeviceIoTEventTopicName());
		assertEquals(JsonParser.parseString(event), transfer.getDeviceIoTEventEventData(event));
		assertEquals(ConstUtil.COMMAND_DEVICE, transfer.getAppIoTCommandTopicName());
		assertEquals(ConstUtil.UPDATE_PASSWORD, transfer.getAppUpdatePasswordTopicName());
		assertEquals("new", transfer.getAppUpdatePasswordEventData(customer, "new").get("newpassword").getAsString());

		assertEquals("FP-1", transfer.getAppFloorPlanGUID("{\"floorplanid\":\"FP-1\"}"));
		assertEquals(event, transfer.getDeviceProcessCommand(event));
		assertEquals(event, transfer.getAppFloorPlan(event));
	}
}
