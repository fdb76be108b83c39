package com.elsalia.iot.payload;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;

import org.junit.Test;

public class TransferNativeTest {
	// the controller's login-date event, which no program or app reads back (the cloud tests take the other payloads)
	@Test
	public void deviceLoginDateIsPlainJson() {
		CustomerVo customer = new CustomerVo();
		customer.setMail("tester@mail.example");
		DeviceVo device = new DeviceVo();
		device.setCustomer(customer);
		device.setDCID("dcid1");
		device.setIBDeviceType("T1");
		device.setIBDeviceID("D1");
		assertEquals(JsonParser.parseString("{\"mail\":\"tester@mail.example\",\"dcid\":\"dcid1\",\"appid\":\"\","
				+ "\"devicetype\":\"T1\",\"deviceid\":\"D1\"}"), new TransferNative().getDeviceUpdLoginDateEventData(device));
	}
}
