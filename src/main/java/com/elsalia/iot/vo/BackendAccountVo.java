/*
 * Mutable holder for one back-end account: a numeric ID, a name, a mail address, a password and
 * the last-login time. Each value is read and written through a plain getter and setter that keep
 * any value as given, null included.
 */
package com.elsalia.iot.vo;

import java.util.Date;

public class BackendAccountVo {
	private int AccountID;

	private String Name;

	private String Mail;

	private String Password;

	/**
	 * The getter returns this same Date instance, so a caller that changes it also changes the
	 * account's stored time.
	 */
	private Date LastLoginDate;

	public int getAccountID() {
		return AccountID;
	}

	public void setAccountID(int accountID) {
		AccountID = accountID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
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

	public Date getLastLoginDate() {
		return LastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		LastLoginDate = lastLoginDate;
	}
}
