package com.elsalia.iot.payload;

import com.google.gson.JsonObject;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

/**
 * Topic names and payloads the services publish, and the payloads they read back.
 */
public interface Transferable {
	/**
	 * Topic every payload of the encrypted transfer goes out on; the envelope names the real one.
	 */
	String transferDataTopicName = "transfer-data";

	String getDeviceUpdateLoginDateTopicName();

	JsonObject getDeviceUpdLoginDateEventData(DeviceVo deviceVo);

	String getDeviceFloorPlanGUID(String payload);

	String getSyncFloorPlanTopicName();

	JsonObject getSyncFloorPlanEventData(String payload);

	String getDeviceIoTEventTopicName();

	JsonObject getDeviceIoTEventEventData(String payload);

	String getDeviceProcessCommand(String payload);

	String getAppUpdateLoginDateTopicName();

	JsonObject getAppUpdLoginDateEventData(IBApplicationVo ibApplicationVo, MobileVo mobileVo);

	String getAppUpdatePasswordTopicName();

	JsonObject getAppUpdatePasswordEventData(CustomerVo customerVo, String newPassword);

	String getAppFloorPlanGUID(String payload);

	String getAppFloorPlan(String payload);

	String getAppFloorPlanStatus(String payload);

	String getAppIoTCommandTopicName();

	JsonObject getAppIoTCommandEventData(String payload);
}
