/*
 * Mutable triple of a record ID, an info ID and that info's value. All three are strings kept
 * through plain unchecked accessors, so numeric values arrive as text.
 */
package com.elsalia.iot.vo;

public class EquipmentInfoVo {
	private String EquipmentInfoID;

	private String InfoID;

	private String InfoValue;

	public String getEquipmentInfoID() {
		return EquipmentInfoID;
	}

	public void setEquipmentInfoID(String equipmentInfoID) {
		EquipmentInfoID = equipmentInfoID;
	}

	public String getInfoID() {
		return InfoID;
	}

	public void setInfoID(String infoID) {
		InfoID = infoID;
	}

	public String getInfoValue() {
		return InfoValue;
	}

	public void setInfoValue(String infoValue) {
		InfoValue = infoValue;
	}
}
