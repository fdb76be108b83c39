/*
 * Mutable holder for one log entry: a string ID, a function type, a device type, a code, a message
 * and a creation time. All values are read and written through plain unchecked accessors.
 */
package com.elsalia.iot.vo;

import java.util.Date;

public class LogVo {
	private String LogID;

	private String FunctionType;

	private String DeviceType;

	/**
	 * The code is a String, so non-numeric codes fit and no numeric comparison is implied.
	 */
	private String LogCode;

	private String LogMessage;

	private Date CreatedDate;

	public String getLogID() {
		return LogID;
	}

	public void setLogID(String logID) {
		LogID = logID;
	}

	public String getFunctionType() {
		return FunctionType;
	}

	public void setFunctionType(String functionType) {
		FunctionType = functionType;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(String deviceType) {
		DeviceType = deviceType;
	}

	public String getLogCode() {
		return LogCode;
	}

	public void setLogCode(String logCode) {
		LogCode = logCode;
	}

	public String getLogMessage() {
		return LogMessage;
	}

	public void setLogMessage(String logMessage) {
		LogMessage = logMessage;
	}

	public Date getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		CreatedDate = createdDate;
	}
}
