/*
 * Mutable holder for one customer: an ID string, a mail address, a password, two integer status
 * values and the last-login time, all read and written through plain unchecked accessors.
 * DeviceVo, EventVo and MobileVo hold a reference to an instance of it.
 */
package com.elsalia.iot.vo;

import java.util.Date;

public class CustomerVo {
	private String CustomerID;

	private String Mail;

	private String Password;

	/**
	 * Both status fields start at 0, as any int field does, until a setter runs.
	 */
	private int UpdateAccountStatus;

	private int UpdateDeviceStatus;

	private Date LastLoginDate;

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}

	public String getMail() {
		return Mail;
	}

	public void setMail(String mail) {
		Mail = mail;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public int getUpdateAccountStatus() {
		return UpdateAccountStatus;
	}

	public void setUpdateAccountStatus(int updateAccountStatus) {
		UpdateAccountStatus = updateAccountStatus;
	}

	public int getUpdateDeviceStatus() {
		return UpdateDeviceStatus;
	}

	public void setUpdateDeviceStatus(int updateDeviceStatus) {
		UpdateDeviceStatus = updateDeviceStatus;
	}

	public Date getLastLoginDate() {
		return LastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		LastLoginDate = lastLoginDate;
	}
}
