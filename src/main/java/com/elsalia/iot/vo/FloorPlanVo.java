/*
 * Leaf level of the floor-plan JSON tree: one I/O entry inside a category's "io" list. Gson maps
 * each lower-case JSON key to an IO-prefixed field. Every value except the order is kept as a
 * String, so readings and settings arrive as text and are not converted here.
 */
package com.elsalia.iot.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FloorPlanVo {
	private int FloorPlanID;

	@Expose
	@SerializedName("id")
	private String IOID;

	/**
	 * Because this is an int, Gson expects a number for "order". When the key is absent the field
	 * stays 0, which cannot be told apart from an explicit order of 0.
	 */
	@Expose
	@SerializedName("order")
	private int IOOrder;

	@Expose
	@SerializedName("address")
	private String IOAddress;

	/**
	 * These values are Strings, so whatever text the JSON holds is kept as is, with no parsing
	 * into booleans or numbers.
	 */
	@Expose
	@SerializedName("populated")
	private String IOPopulated;

	@Expose
	@SerializedName("label")
	private String IOLabel;

	@Expose
	@SerializedName("showinmenu")
	private String IOShowinmenu;

	@Expose
	@SerializedName("positionfixed")
	private String IOPositionfixed;

	@Expose
	@SerializedName("autogenerator")
	private String IOAutogenerator;

	@Expose
	@SerializedName("adc")
	private String IOAdc;

	@Expose
	@SerializedName("current")
	private String IOCurrent;

	@Expose
	@SerializedName("lightgroup")
	private String IOLightgroup;

	@Expose
	@SerializedName("default")
	private String IODefault;

	@Expose
	@SerializedName("message")
	private String IOMessage;

	public int getFloorPlanID() {
		return FloorPlanID;
	}

	public void setFloorPlanID(int floorPlanID) {
		FloorPlanID = floorPlanID;
	}

	public String getIOID() {
		return IOID;
	}

	public void setIOID(String ioID) {
		IOID = ioID;
	}

	public int getIOOrder() {
		return IOOrder;
	}

	public void setIOOrder(int ioOrder) {
		IOOrder = ioOrder;
	}

	public String getIOAddress() {
		return IOAddress;
	}

	public void setIOAddress(String ioAddress) {
		IOAddress = ioAddress;
	}

	public String getIOPopulated() {
		return IOPopulated;
	}

	public void setIOPopulated(String ioPopulated) {
		IOPopulated = ioPopulated;
	}

	public String getIOLabel() {
		return IOLabel;
	}

	public void setIOLabel(String ioLabel) {
		IOLabel = ioLabel;
	}

	public String getIOShowinmenu() {
		return IOShowinmenu;
	}

	public void setIOShowinmenu(String ioShowinmenu) {
		IOShowinmenu = ioShowinmenu;
	}

	public String getIOPositionfixed() {
		return IOPositionfixed;
	}

	public void setIOPositionfixed(String ioPositionfixed) {
		IOPositionfixed = ioPositionfixed;
	}

	public String getIOAutogenerator() {
		return IOAutogenerator;
	}

	public void setIOAutogenerator(String ioAutogenerator) {
		IOAutogenerator = ioAutogenerator;
	}

	public String getIOAdc() {
		return IOAdc;
	}

	public void setIOAdc(String ioAdc) {
		IOAdc = ioAdc;
	}

	public String getIOCurrent() {
		return IOCurrent;
	}

	public void setIOCurrent(String ioCurrent) {
		IOCurrent = ioCurrent;
	}

	public String getIOLightgroup() {
		return IOLightgroup;
	}

	public void setIOLightgroup(String ioLightgroup) {
		IOLightgroup = ioLightgroup;
	}

	public String getIODefault() {
		return IODefault;
	}

	public void setIODefault(String ioDefault) {
		IODefault = ioDefault;
	}

	public String getIOMessage() {
		return IOMessage;
	}

	public void setIOMessage(String ioMessage) {
		IOMessage = ioMessage;
	}
}
