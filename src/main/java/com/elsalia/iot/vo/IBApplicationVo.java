/*
 * Mutable holder for one IB application record: a numeric ID plus string values for IBID, org ID,
 * auth method, API key, auth token, device type and device ID. Each value is read and written
 * without checks.
 */
package com.elsalia.iot.vo;

public class IBApplicationVo {
	private int IBAppID;

	private String IBID;

	private String IBOrgID;

	private String IBAuthMethod;

	/**
	 * DeviceVo carries the same org ID, auth method, auth token, device type and device ID fields.
	 * Nothing here copies values between the two, so any link is made by calling code.
	 */
	private String IBAPIKey;

	private String IBAuthToken;

	private String IBDeviceType;

	private String IBDeviceID;

	public int getIBAppID() {
		return IBAppID;
	}

	public void setIBAppID(int ibAppID) {
		IBAppID = ibAppID;
	}

	public String getIBID() {
		return IBID;
	}

	public void setIBID(String ibID) {
		IBID = ibID;
	}

	public String getIBOrgID() {
		return IBOrgID;
	}

	public void setIBOrgID(String ibOrgID) {
		IBOrgID = ibOrgID;
	}

	public String getIBAuthMethod() {
		return IBAuthMethod;
	}

	public void setIBAuthMethod(String ibAuthMethod) {
		IBAuthMethod = ibAuthMethod;
	}

	public String getIBAPIKey() {
		return IBAPIKey;
	}

	public void setIBAPIKey(String ibapiKey) {
		IBAPIKey = ibapiKey;
	}

	public String getIBAuthToken() {
		return IBAuthToken;
	}

	public void setIBAuthToken(String ibAuthToken) {
		IBAuthToken = ibAuthToken;
	}

	public String getIBDeviceType() {
		return IBDeviceType;
	}

	public void setIBDeviceType(String ibDeviceType) {
		IBDeviceType = ibDeviceType;
	}

	public String getIBDeviceID() {
		return IBDeviceID;
	}

	public void setIBDeviceID(String ibDeviceID) {
		IBDeviceID = ibDeviceID;
	}
}
