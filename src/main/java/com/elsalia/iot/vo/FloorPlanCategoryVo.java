/*
 * One category level of a floor-plan JSON tree: an id, a name, a display order and the list of I/O
 * entries under the key "io". Instances sit inside the "category" list of FloorPlanEquipmentVo.
 */
package com.elsalia.iot.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FloorPlanCategoryVo {
	private int FPCategoryID;

	@Expose
	@SerializedName("id")
	private String CategoryID;

	@Expose
	@SerializedName("name")
	private String CategoryName;

	@Expose
	@SerializedName("order")

	private int CategoryOrder;

	@Expose
	@SerializedName("io")
	private List<FloorPlanVo> floorPlans;

	public int getFPCategoryID() {
		return FPCategoryID;
	}

	public void setFPCategoryID(int fpCategoryID) {
		FPCategoryID = fpCategoryID;
	}

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public int getCategoryOrder() {
		return CategoryOrder;
	}

	public void setCategoryOrder(int categoryOrder) {
		CategoryOrder = categoryOrder;
	}

	public List<FloorPlanVo> getFloorPlans() {
		return floorPlans;
	}

	public void setFloorPlans(List<FloorPlanVo> floorPlans) {
		this.floorPlans = floorPlans;
	}
}
