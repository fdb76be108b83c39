package com.elsalia.iot.util;

/**
 * Names and values shared by the device side, the app side and the account server.
 * Event names are what the clients publish; the server answers each with a command named
 * "<event>-response". REST paths are appended to the server's base URL, which ends in a slash.
 */
public class ConstUtil {
	// Settings file in the working directory and the settings it holds
	public static final String SYSTEM_PROPERTIES_FILE = "System.properties";
	public static final String BLUEMIX_SERVER_PROPERTY = "Bluemix-Server";
	public static final String BLUEMIX_SERVER_DEFAULT = "https://iot-cloud.example/rest/iov/";
	// 1 = TransferNative (plain payloads), 2 = TransferEncode (AES envelope)
	public static final String TRANSFER_TYPE_PROPERTY = "Transfer-Type";
	public static final int TRANSFER_TYPE_NATIVE = 1;
	public static final int TRANSFER_TYPE_ENCODE = 2;
	public static final int TRANSFER_TYPE_DEFAULT = TRANSFER_TYPE_NATIVE;

	// Account server REST paths
	public static final String REGISTER = "register";
	public static final String REGISTER_UPDATEACCOUNT = "registerUpdateAccount";
	public static final String REGISTER_UPDATEDC = "registerUpdateDC";
	public static final String VERIFYACCOUNTREMOTE = "verifyAccountRemote";
	public static final String VERIFYACCOUNTDEVICE = "verifyAccountDevice";
	public static final String FORGETPASSWORDREMOTE = "forgetPasswordRemote";
	// Values of the username / password request headers
	public static final String HEADER_USERNAME = "ncspiov";
	public static final String HEADER_PASSWORD = "ncspiov-rest";
	public static final String MOBILEOS = "Android";
	// LoginTime as the account server and the backend write it
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	// Watson IoT client options (names the library reads)
	public static final String SERVICE_ORG_ID = "org";
	public static final String SERVICE_ID = "id";
	public static final String SERVICE_DEVICE_TYPE = "type";
	public static final String SERVICE_DEVICE_ID = "id";
	public static final String SERVICE_AUTH_METHOD = "auth-method";
	public static final String SERVICE_AUTH_TOKEN = "auth-token";
	public static final String SERVIC_APIKEY = "auth-key";
	public static final String SERVICE_CLEAN_SESSION = "Clean-Session";
	public static final int QOS_LEVEL = 1;

	// Events published by the device or the app
	public static final String EVENT_DEVICE = "event-device";
	public static final String GET_FLOOR_PLAN = "get-floor-plan";
	public static final String REMOTE_GET_FLOOR_PLAN_ID = "remote-get-fp-guid";
	public static final String DC_GET_FLOOR_PLAN_ID = "dc-get-fp-guid";
	public static final String GET_FLOOR_PLAN_STATUS = "get-floor-plan-status";
	public static final String UPDATE_PASSWORD = "update-password";
	public static final String UPDATE_LOGIN_DATE = "update-login-date";
	public static final String SYNC_FLOOR_PLAN = "sync-floor-plan";

	// Commands received by the device
	public static final String COMMAND_DEVICE = "command-device";
	public static final String COMMAND_PORTAL = "command-portal";
	public static final String COMMAND_UPDATEPASSWORDCONFIRM = "update-password-confirm";
	public static final String NOTIFY_COMMAND_NAME = "notify";
	public static final String STATUS_COMMAND_NAME = "status";

	// Device status the app watches
	public static final String DEVICE_STATUS_ACTION_DISCONNECT = "Disconnect";
	public static final String DEVICE_STATUS_REASON_DISCONNECT = "The connection has completed normally.";

	// Encrypted transfer envelope (TransferEncode)
	public static final String TRANSFER_KEY = "NcspTransferKey1";
	public static final String TRANSFER_IV_PARAMETER = "NcspTransferIv01";
	public static final String TRANSFER_DEVICE_TYPE = "transfer";
	public static final String TRANSFER_DEVICE_ID = "transfer";
	public static final String FORWARD_FUNCTION_Event = "event";
	public static final String FORWARD_FUNCTION_Command = "command";

	public static final String REMOTEFLOORPLAN_FILE_NAME = "RemoteFloorPlan.json";
}
