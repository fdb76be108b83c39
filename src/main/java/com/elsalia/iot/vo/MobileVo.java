/*
 * Mutable holder for one mobile client: its ID, an app ID, manufacturer, model, token, operating
 * system, notification flag, app version, last-login time and the owning customer. Every accessor
 * stores or returns the value unchanged. The accessors do not follow field order, and setCustomer
 * comes first.
 */
package com.elsalia.iot.vo;

import java.util.Date;

public class MobileVo {
	private String MobileID;

	private String appID;

	private String MobileManufacturer;

	private String MobileModel;

	private String MobileToken;

	private String MobileOS;

	/**
	 * Kept as a String, so the flag's states are whatever text callers agree on; nothing here maps
	 * it to a boolean.
	 */
	private String notificationFlag;

	private String appVersion;

	private Date LastLoginDate;

	/**
	 * Holds the CustomerVo object itself, which stays null until setCustomer is called.
	 */
	private CustomerVo customer;

	public void setCustomer(CustomerVo customer) {
		this.customer = customer;
	}

	public String getMobileID() {
		return MobileID;
	}

	public void setMobileID(String mobileID) {
		MobileID = mobileID;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getMobileManufacturer() {
		return MobileManufacturer;
	}

	public void setMobileManufacturer(String mobileManufacturer) {
		MobileManufacturer = mobileManufacturer;
	}

	public String getMobileModel() {
		return MobileModel;
	}

	public void setMobileModel(String mobileModel) {
		MobileModel = mobileModel;
	}

	public String getMobileToken() {
		return MobileToken;
	}

	public void setMobileToken(String mobileToken) {
		MobileToken = mobileToken;
	}

	public Date getLastLoginDate() {
		return LastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		LastLoginDate = lastLoginDate;
	}

	public CustomerVo getCustomer() {
		return customer;
	}

	public String getMobileOS() {
		return MobileOS;
	}

	public void setMobileOS(String mobileOS) {
		MobileOS = mobileOS;
	}

	public String getNotificationFlag() {
		return notificationFlag;
	}

	public void setNotificationFlag(String notificationFlag) {
		this.notificationFlag = notificationFlag;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
