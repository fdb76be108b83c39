/*
 * Mutable holder for the stored state of one floor-plan I/O point: a numeric record ID, the I/O ID
 * and address, its value as text, and the time it was last changed. All values go through plain
 * unchecked accessors.
 */
package com.elsalia.iot.vo;

import java.util.Date;

public class FloorPlanStatusVo {
	private int FloorPlanStatusID;

	private String IOID;

	private String IOAddress;

	private String FPValue;

	/**
	 * Null until set, and the getter returns this same Date instance.
	 */
	private Date ModifiedDate;

	public int getFloorPlanStatusID() {
		return FloorPlanStatusID;
	}

	public void setFloorPlanStatusID(int floorPlanStatusID) {
		FloorPlanStatusID = floorPlanStatusID;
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

	public String getFPValue() {
		return FPValue;
	}

	public void setFPValue(String fpValue) {
		FPValue = fpValue;
	}

	public Date getModifiedDate() {
		return ModifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		ModifiedDate = modifiedDate;
	}
}
