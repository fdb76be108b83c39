/*
 * Root of the floor-plan JSON tree. Gson maps the top-level keys appversion, guid, hardwaremodel,
 * product, model, programname and version to string fields, and the "equipment" array to a list of
 * FloorPlanEquipmentVo. Walking the equipment, then each one's categories, then each category's
 * I/O list reaches every FloorPlanVo entry.
 */
package com.elsalia.iot.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FloorPlanInfoVo {
	/**
	 * This field is not exposed to Gson, so with expose-only settings it is neither parsed from
	 * nor written to JSON. It stays 0 after parsing.
	 */
	private int FloorPlanInfoID;

	@Expose
	@SerializedName("appversion")
	private String AppVersion;

	@Expose
	@SerializedName("guid")
	private String Guid;

	@Expose
	@SerializedName("hardwaremodel")
	private String HardwareModel;

	@Expose
	@SerializedName("product")
	private String Product;

	@Expose
	@SerializedName("model")
	private String Model;

	@Expose
	@SerializedName("programname")
	private String ProgramName;

	@Expose
	@SerializedName("version")
	private String Version;

	/**
	 * Null when the JSON lacks "equipment"; an empty array gives an empty list instead.
	 */
	@Expose
	@SerializedName("equipment")
	private List<FloorPlanEquipmentVo> floorPlanEquipments;

	public int getFloorPlanInfoID() {
		return FloorPlanInfoID;
	}

	public void setFloorPlanInfoID(int floorPlanInfoID) {
		FloorPlanInfoID = floorPlanInfoID;
	}

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public String getHardwareModel() {
		return HardwareModel;
	}

	public void setHardwareModel(String hardwareModel) {
		HardwareModel = hardwareModel;
	}

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		Product = product;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String model) {
		Model = model;
	}

	public String getProgramName() {
		return ProgramName;
	}

	public void setProgramName(String programName) {
		ProgramName = programName;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public List<FloorPlanEquipmentVo> getFloorPlanEquipments() {
		return floorPlanEquipments;
	}

	public void setFloorPlanEquipments(
			List<FloorPlanEquipmentVo> floorPlanEquipments) {
		this.floorPlanEquipments = floorPlanEquipments;
	}

}
