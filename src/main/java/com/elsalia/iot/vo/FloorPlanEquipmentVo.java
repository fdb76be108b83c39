/*
 * Equipment level of the floor-plan JSON tree. Each entry has an id, a name, an address and a
 * "category" list of FloorPlanCategoryVo, and those categories in turn hold the I/O entries.
 * FloorPlanInfoVo holds a list of these under "equipment".
 */
package com.elsalia.iot.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FloorPlanEquipmentVo {
	private int FPEquipmentID;

	@Expose
	@SerializedName("id")
	private String EquipmentID;

	@Expose
	@SerializedName("name")
	private String EquipmentName;

	@Expose
	@SerializedName("address")
	private String EquipmentAddress;

	/**
	 * The list stays null when the JSON has no "category" key, so code walking the tree must check
	 * for null as well as for an empty list.
	 */
	@Expose
	@SerializedName("category")
	private List<FloorPlanCategoryVo> floorPlanCategorys;

	public String getEquipmentName() {
		return EquipmentName;
	}

	public void setEquipmentName(String equipmentName) {
		EquipmentName = equipmentName;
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

	public int getFPEquipmentID() {
		return FPEquipmentID;
	}

	public void setFPEquipmentID(int fpEquipmentID) {
		FPEquipmentID = fpEquipmentID;
	}

	public List<FloorPlanCategoryVo> getFloorPlanCategorys() {
		return floorPlanCategorys;
	}

	public void setFloorPlanCategorys(
			List<FloorPlanCategoryVo> floorPlanCategorys) {
		this.floorPlanCategorys = floorPlanCategorys;
	}
}
