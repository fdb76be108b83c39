/*
 * Converts between raw JSON payload strings and the JSON event bodies sent for login-date,
 * password, IoT command and device event messages. Parsing methods turn incoming text into a
 * JsonObject or pull the floor-plan id out of it. Builder methods copy fields from the value
 * objects into a flat object. Both transfer classes call this to get the unencrypted body.
 */
package com.elsalia.iot.payload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

public class FuncPropertyService {

	/**
	 * Any parse or lookup exception is printed and swallowed, so malformed input yields null
	 * instead of an exception.
	 */
	public String getAppFloorPlanGUID(String payload) {
		String guid = null;
		try {
			JsonParser parser = new JsonParser();
			JsonObject jobj = parser.parse(payload).getAsJsonObject();
			guid = CommonUtil.verifyObjValue(jobj,"floorplanid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return guid;
	}

	/**
	 * Unlike the floor-plan lookup, parse errors propagate here, and a payload that is valid JSON
	 * but not an object fails on the cast.
	 */
	public JsonObject getAppIoTCommandEventData(String payload) {
		JsonParser par = new JsonParser();
		return (JsonObject) par.parse(payload);
	}

	public JsonObject getAppUpdLoginDateEventData(IBApplicationVo ibApplicationVo, MobileVo mobileVo) {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("mail", mobileVo.getCustomer().getMail());
		// An app login leaves dcid empty, while the device variant leaves appid empty, so both
		// events carry the same five keys.
		jobj.addProperty("dcid", "");
		jobj.addProperty("appid", mobileVo.getAppID());
		jobj.addProperty("devicetype", ibApplicationVo.getIBDeviceType());
		jobj.addProperty("deviceid", ibApplicationVo.getIBDeviceID());
		return jobj;
	}

	public JsonObject getAppUpdatePasswordEventData(CustomerVo customerVo, String newPassword) {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("mail", customerVo.getMail());
		jobj.addProperty("password", customerVo.getPassword());
		jobj.addProperty("newpassword", newPassword);
		return jobj;
	}

	public JsonObject getDeviceIoTEventEventData(String payload) {
		JsonParser par = new JsonParser();
		return (JsonObject) par.parse(payload);
	}

	public JsonObject getSyncFloorPlanEventData(String payload) {
		JsonParser par = new JsonParser();
		return par.parse(payload).getAsJsonObject();
	}

	public String getDeviceFloorPlanGUID(String payload) {
		return getAppFloorPlanGUID(payload);
	}

	public JsonObject getDeviceUpdLoginDateEventData(DeviceVo deviceVo) {
		JsonObject jobj = new JsonObject();
		jobj.addProperty("mail", deviceVo.getCustomer().getMail());
		jobj.addProperty("dcid", deviceVo.getDCID());
		jobj.addProperty("appid", "");
		jobj.addProperty("devicetype", deviceVo.getIBDeviceType());
		jobj.addProperty("deviceid", deviceVo.getIBDeviceID());
		return jobj;
	}

	public String syncFloorPlan(String payload) {
		return null;
	}
}
