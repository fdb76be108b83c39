/*
 * Mutable holder for one device record: its own ID, a DCID, a group of IB-prefixed settings, three
 * version strings and the owning customer. Every value except the customer is a String, and each
 * accessor stores or returns it unchanged, with no validation or parsing.
 */
package com.elsalia.iot.vo;

public class DeviceVo {
	private String DeviceID;

	private String DCID;

	private String IBOrgID;

	private String IBDeviceType;

	private String IBDeviceID;

	private String IBAuthMethod;

	private String IBAuthToken;

	/**
	 * Kept as a String rather than a boolean, so callers compare text instead of testing a flag.
	 */
	private String IBCleanSession;

	/**
	 * The version values are free text, so this class gives them no ordering; any comparison needs
	 * its own rule in the calling code.
	 */
	private String DCVersion;

	private String appVersion;

	private String BCMVersion;

	/**
	 * Holds the CustomerVo object itself rather than its ID. It is null until setCustomer is
	 * called, so code reading getCustomer must allow for null.
	 */
	private CustomerVo customer;

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getDCID() {
		return DCID;
	}

	public void setDCID(String dcID) {
		DCID = dcID;
	}

	public String getIBOrgID() {
		return IBOrgID;
	}

	public void setIBOrgID(String ibOrgID) {
		IBOrgID = ibOrgID;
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

	public String getIBAuthMethod() {
		return IBAuthMethod;
	}

	public void setIBAuthMethod(String ibAuthMethod) {
		IBAuthMethod = ibAuthMethod;
	}

	public String getIBAuthToken() {
		return IBAuthToken;
	}

	public void setIBAuthToken(String ibAuthToken) {
		IBAuthToken = ibAuthToken;
	}

	public String getIBCleanSession() {
		return IBCleanSession;
	}

	public void setIBCleanSession(String ibCleanSession) {
		IBCleanSession = ibCleanSession;
	}

	public String getDCVersion() {
		return DCVersion;
	}

	public void setDCVersion(String dcVersion) {
		DCVersion = dcVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getBCMVersion() {
		return BCMVersion;
	}

	public void setBCMVersion(String bcmVersion) {
		BCMVersion = bcmVersion;
	}

	public CustomerVo getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerVo customer) {
		this.customer = customer;
	}
}
