/*
 * Mutable holder pairing a numeric record ID with an EEId string and an EEAddress string. The
 * getters and setters pass values in and out unchanged, and the ID starts at 0.
 */
package com.elsalia.iot.vo;

public class EventEquipmentVo {
	private int EventEquipmentID;

	private String EEId;

	private String EEAddress;

	public int getEventEquipmentID() {
		return EventEquipmentID;
	}

	public void setEventEquipmentID(int eventEquipmentID) {
		EventEquipmentID = eventEquipmentID;
	}

	public String getEEId() {
		return EEId;
	}

	public void setEEId(String eeId) {
		EEId = eeId;
	}

	public String getEEAddress() {
		return EEAddress;
	}

	public void setEEAddress(String eeAddress) {
		EEAddress = eeAddress;
	}
}
