/*
 * Mutable holder of a numeric ID, a parameter string and an integer index, with plain unchecked
 * accessors. Both int fields start at 0.
 */
package com.elsalia.iot.vo;

public class EquipmentMsgParamVo {
	private int EMPID;

	private String EMPParam;

	private int EMPIndex;

	public int getEMPID() {
		return EMPID;
	}

	public void setEMPID(int empid) {
		EMPID = empid;
	}

	public int getEMPIndex() {
		return EMPIndex;
	}

	public void setEMPIndex(int empIndex) {
		EMPIndex = empIndex;
	}

	public String getEMPParam() {
		return EMPParam;
	}

	public void setEMPParam(String empParam) {
		EMPParam = empParam;
	}
}
