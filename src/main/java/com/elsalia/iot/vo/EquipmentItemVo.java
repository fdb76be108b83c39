/*
 * Mutable holder for one I/O point of a piece of equipment. The point is identified by equipment
 * ID and address plus I/O ID and address, and it carries an event value and a real-time status.
 * Every field is a String that the accessors store and return unchanged.
 */
package com.elsalia.iot.vo;

public class EquipmentItemVo {
	private String EquipmentItemID;

	private String EquipmentID;

	private String EquipmentAddress;

	private String IOID;

	private String IOAddress;

	/**
	 * Both values stay as text and nothing here converts them, so any numeric meaning is decided
	 * by the code that reads them.
	 */
	private String EventValue;

	private String RealTimeStatus;

	public String getEquipmentItemID() {
		return EquipmentItemID;
	}

	public void setEquipmentItemID(String equipmentItemID) {
		EquipmentItemID = equipmentItemID;
	}

	public String getEquipmentID() {
		return EquipmentID;
	}

	public void setEquipmentID(String equipmentID) {
		EquipmentID = equipmentID;
	}

	public String getEquipmentAddress() {
		return EquipmentAddress;
	}

	public void setEquipmentAddress(String equipmentAddress) {
		EquipmentAddress = equipmentAddress;
	}

	public String getIOID() {
		return IOID;
	}

	public void setIOID(String ioID) {
		IOID = ioID;
	}

	public String getIOAddress() {
		return IOAddress;
	}

	public void setIOAddress(String ioAddress) {
		IOAddress = ioAddress;
	}

	public String getEventValue() {
		return EventValue;
	}

	public void setEventValue(String eventValue) {
		EventValue = eventValue;
	}

	public String getRealTimeStatus() {
		return RealTimeStatus;
	}

	public void setRealTimeStatus(String realTimeStatus) {
		RealTimeStatus = realTimeStatus;
	}
}
