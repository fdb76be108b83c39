/*
 * Wraps every outgoing event in an envelope whose EventJsonData field holds the AES-encrypted
 * event body, and unwraps incoming payloads by decrypting that field. Each outgoing method builds
 * the plain body (usually through FuncPropertyService), encrypts it with the fixed key and IV, and
 * adds routing fields. Every topic-name getter returns transferDataTopicName, so all encoded
 * traffic goes to one topic and the real destination travels inside ForwardTopic. On the subscribe
 * side, getSubscribePayload decides whether a payload is an envelope by looking for TransferType.
 */
package com.elsalia.iot.payload;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * publish or subscribe payload add encode or decode.
 * 
 */
public class TransferEncode implements Transferable {
	private FuncPropertyService functionService;
	/**
	 * The key and IV are built once per instance and shared by every encrypt and decrypt call, so
	 * both peers must hold the same constants.
	 */
	private SecretKey key;
	private IvParameterSpec ivParameterSpec;

	public TransferEncode() {
		functionService = new FuncPropertyService();
		// AES accepts only 16, 24 or 32 key bytes and a 16-byte IV, so the constants must encode
		// to those lengths in the platform charset.
		key = new SecretKeySpec(ConstUtil.TRANSFER_KEY.getBytes(), "AES");
		ivParameterSpec = new IvParameterSpec(ConstUtil.TRANSFER_IV_PARAMETER.getBytes());
	}

	/**
	 * ForwardTopic and ForwardFunction let the receiver route the decrypted body, since the
	 * publish topic is the same for every event.
	 */
	private JsonObject getCommonEventTransfer(String forwardTopic, String forwardFunction, String eventJsonData) {
		JsonObject returnData = new JsonObject();
		returnData.addProperty("TransferType", "encrypt");
		returnData.addProperty("TransferAlgorithm", "AES");
		returnData.addProperty("TransferKey", "");
		returnData.addProperty("ForwardTopic", forwardTopic);
		returnData.addProperty("ForwardFunction", forwardFunction);
		returnData.addProperty("deviceType", ConstUtil.TRANSFER_DEVICE_TYPE);
		returnData.addProperty("deviceId", ConstUtil.TRANSFER_DEVICE_ID);
		returnData.addProperty("EventJsonData", eventJsonData);
		return returnData;
	}

	/**
	 * Returns {usable payload, TransferType, encrypted data}. A payload without TransferType
	 * passes through unchanged with the last two entries null. If parsing or decryption throws,
	 * the entries not yet set stay null, so an unparsable payload yields a null payload.
	 */
	private String[] getSubscribePayload(String payload) {
		String returnPayload = null;
		String tansferType = null;
		String eventJsonData = null;
		try {
			JsonParser parser = new JsonParser();
			JsonObject jobj = parser.parse(payload).getAsJsonObject();
			tansferType = CommonUtil.verifyObjValue(jobj, "TransferType");
			if (tansferType != null) {
				eventJsonData = CommonUtil.verifyObjValue(jobj, "EventJsonData");
				returnPayload = CommonUtil.Decrypt(key, ivParameterSpec, eventJsonData);
			} else {
				returnPayload = payload;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[] { returnPayload, tansferType, eventJsonData };
	}

	public String getDeviceUpdateLoginDateTopicName() {
		return transferDataTopicName;
	}

	public JsonObject getDeviceUpdLoginDateEventData(DeviceVo deviceVo) {
		JsonObject jobj = functionService.getDeviceUpdLoginDateEventData(deviceVo);
		String cryptedEventJson = CommonUtil.Encrypt(key, ivParameterSpec, jobj.toString());
		return getCommonEventTransfer(ConstUtil.UPDATE_LOGIN_DATE, ConstUtil.FORWARD_FUNCTION_Event, cryptedEventJson);
	}

	/**
	 * Delegating to the app variant gives device payloads the same envelope unwrapping.
	 */
	public String getDeviceFloorPlanGUID(String payload) {
		return getAppFloorPlanGUID(payload);
	}

	public String getSyncFloorPlanTopicName() {
		return transferDataTopicName;
	}

	public String getSyncFloorPlan(String payload) {
		// The raw payload is encrypted as-is, without the JSON parse the other event methods do,
		// so non-JSON text is also forwarded.
		String cryptedEventJson = CommonUtil.Encrypt(key, ivParameterSpec, payload);
		JsonObject result = getCommonEventTransfer(ConstUtil.SYNC_FLOOR_PLAN, ConstUtil.FORWARD_FUNCTION_Event, cryptedEventJson);
		return result.toString();
	}

	public JsonObject getSyncFloorPlanEventData(String payload) {
		String cryptedEventJson = CommonUtil.Encrypt(key, ivParameterSpec, payload);
		return getCommonEventTransfer(ConstUtil.SYNC_FLOOR_PLAN, ConstUtil.FORWARD_FUNCTION_Event, cryptedEventJson);
	}

	public String getDeviceIoTEventTopicName() {
		return transferDataTopicName;
	}

	public JsonObject getDeviceIoTEventEventData(String payload) {
		JsonObject jobj = functionService.getDeviceIoTEventEventData(payload);
		String cryptedEventJson = CommonUtil.Encrypt(key, ivParameterSpec, jobj.toString());
		return getCommonEventTransfer(ConstUtil.EVENT_DEVICE, ConstUtil.FORWARD_FUNCTION_Event, cryptedEventJson);
	}

	public String getDeviceProcessCommand(String payload) {
		return getSubscribePayload(payload)[0];
	}

	public String getAppUpdateLoginDateTopicName() {
		return transferDataTopicName;
	}

	public JsonObject getAppUpdLoginDateEventData(IBApplicationVo ibApplicationVo, MobileVo mobileVo) {
		JsonObject jobj = functionService.getAppUpdLoginDateEventData(ibApplicationVo, mobileVo);
		String cryptedEventJson = CommonUtil.Encrypt(key, ivParameterSpec, jobj.toString());
		return getCommonEventTransfer(ConstUtil.UPDATE_LOGIN_DATE, ConstUtil.FORWARD_FUNCTION_Event, cryptedEventJson);
	}

	public String getAppUpdatePasswordTopicName() {
		return transferDataTopicName;
	}

	public JsonObject getAppUpdatePasswordEventData(CustomerVo customerVo, String newPassword) {
		JsonObject jobj = functionService.getAppUpdatePasswordEventData(customerVo, newPassword);
		String cryptedEventJson = CommonUtil.Encrypt(key, ivParameterSpec, jobj.toString());
		return getCommonEventTransfer(ConstUtil.UPDATE_PASSWORD, ConstUtil.FORWARD_FUNCTION_Event,
				cryptedEventJson);
	}

	public String getAppFloorPlanGUID(String payload) {
		String obtainGUID = null;
		String[] returnData = getSubscribePayload(payload);
		// A non-null TransferType means the payload was an envelope, so the GUID is read from the
		// decrypted body. Otherwise the original text is parsed directly.
		if (returnData[1] != null) {
			obtainGUID = functionService.getAppFloorPlanGUID(returnData[0]);
		} else {
			obtainGUID = functionService.getAppFloorPlanGUID(payload);
		}
		return obtainGUID;
	}

	public String getAppFloorPlan(String payload) {
		return getSubscribePayload(payload)[0];
	}

	public String getAppFloorPlanStatus(String payload) {
		return getSubscribePayload(payload)[0];
	}

	public String getAppIoTCommandTopicName() {
		return transferDataTopicName;
	}

	public JsonObject getAppIoTCommandEventData(String payload) {
		JsonObject jobj = functionService.getAppIoTCommandEventData(payload);
		String cryptedEventJson = CommonUtil.Encrypt(key, ivParameterSpec, jobj.toString());
		// Only IoT commands use FORWARD_FUNCTION_Command; every other event is tagged
		// FORWARD_FUNCTION_Event.
		return getCommonEventTransfer(ConstUtil.COMMAND_DEVICE, ConstUtil.FORWARD_FUNCTION_Command, cryptedEventJson);
	}

}
