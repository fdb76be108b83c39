/*
 * Mutable holder for one command sent to an equipment I/O point. Gson mappings let it be read from
 * or written to JSON under short snake_case keys. Setters store values without checks, and getters
 * return them as stored.
 */
package com.elsalia.iot.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CommandVo {
	private String CommandID;

	@SerializedName("eq_id")
	private String EquipmentID;

	@SerializedName("eq_addr")
	private String EquipmentAddress;

	@SerializedName("ca_id")
	private String CategoryID;

	@SerializedName("io_id")
	private String IOID;

	@SerializedName("io_addr")
	private String IOAddress;

	/**
	 * The command value travels under the key "io_value", not under its field name.
	 */
	@SerializedName("io_value")
	private String CmdValue;

	/**
	 * Unannotated fields keep their Java names as JSON keys under Gson's default naming. If the
	 * key is missing, this int stays at 0.
	 */
	private int DataFlowNumber;

	private Date Createddate;

	public String getCommandID() {
		return CommandID;
	}

	public void setCommandID(String commandID) {
		CommandID = commandID;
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

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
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

	public String getCmdValue() {
		return CmdValue;
	}

	public void setCmdValue(String cmdValue) {
		CmdValue = cmdValue;
	}

	public int getDataFlowNumber() {
		return DataFlowNumber;
	}

	public void setDataFlowNumber(int dataFlowNumber) {
		DataFlowNumber = dataFlowNumber;
	}

	public Date getCreateddate() {
		return Createddate;
	}

	public void setCreateddate(Date createddate) {
		Createddate = createddate;
	}
}
