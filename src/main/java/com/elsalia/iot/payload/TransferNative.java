/*
 * Implements the same transfer interface without any wrapping or encryption. Each topic getter
 * returns the topic constant for its own event type, unlike the encoded variant's single shared
 * topic. Event bodies come straight from FuncPropertyService, and subscribe-side getters hand the
 * incoming payload back unchanged. Swapping this for TransferEncode changes the wire format and
 * topics, so both ends must use the same variant.
 */
package com.elsalia.iot.payload;

import com.google.gson.JsonObject;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

/**
 * interface to do publish subscribe .
 * 
 */
public class TransferNative implements Transferable {
	private FuncPropertyService functionService;

	public TransferNative() {
		functionService = new FuncPropertyService();
	}

	public String getDeviceUpdateLoginDateTopicName() {
		return ConstUtil.UPDATE_LOGIN_DATE;
	}

	public JsonObject getDeviceUpdLoginDateEventData(DeviceVo deviceVo) {
		return functionService.getDeviceUpdLoginDateEventData(deviceVo);
	}

	/**
	 * The payload is read as plain JSON, so an encrypted envelope here would not yield the
	 * floorplanid.
	 */
	public String getDeviceFloorPlanGUID(String payload) {
		return functionService.getDeviceFloorPlanGUID(payload);
	}

	public String getSyncFloorPlanTopicName() {
		return ConstUtil.SYNC_FLOOR_PLAN;
	}

	public String getDeviceIoTEventTopicName() {
		return ConstUtil.EVENT_DEVICE;
	}

	public JsonObject getDeviceIoTEventEventData(String payload) {
		return functionService.getDeviceIoTEventEventData(payload);
	}

	public String getAppUpdateLoginDateTopicName() {
		return ConstUtil.UPDATE_LOGIN_DATE;
	}

	public JsonObject getAppUpdLoginDateEventData(IBApplicationVo ibApplicationVo, MobileVo mobileVo) {
		return functionService.getAppUpdLoginDateEventData(ibApplicationVo, mobileVo);
	}

	public String getAppUpdatePasswordTopicName() {
		return ConstUtil.UPDATE_PASSWORD;
	}

	public JsonObject getAppUpdatePasswordEventData(CustomerVo customerVo, String newPassword) {
		return functionService.getAppUpdatePasswordEventData(customerVo, newPassword);
	}

	public String getAppFloorPlanGUID(String payload) {
		return functionService.getAppFloorPlanGUID(payload);
	}

	public String getAppIoTCommandTopicName() {
		return ConstUtil.COMMAND_DEVICE;
	}

	public JsonObject getAppIoTCommandEventData(String payload) {
		return functionService.getAppIoTCommandEventData(payload);
	}

	/**
	 * No decoding is needed because native payloads arrive as plain text.
	 */
	public String getAppFloorPlan(String payload) {
		return payload;
	}

	public String getAppFloorPlanStatus(String payload) {
		return payload;
	}

	public String getDeviceProcessCommand(String payload) {
		return payload;
	}

	public JsonObject getSyncFloorPlanEventData(String payload) {
		return null;
	}

	public String getSyncFloorPlan(String payload) {
		return payload;
	}
}
