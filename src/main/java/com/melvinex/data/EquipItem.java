/*
 * Base record for one piece of equipment held by EquipManager: type code, host and IO address,
 * name, current and last state, display order, setting text and ID. Subclasses add data for each
 * kind, such as a dimmer level or an alarm message.
 */
package com.melvinex.data;

public class EquipItem {
	public static final String NOTIFICATIONS_HEADER_HVAC_ID = "hvac_header";
	public static final String NOTIFICATIONS_HEADER_ALARM_ID = "alarm_header";
	public static final String NOTIFICATIONS_HEADER_BATTERY_ID = "battery_header";
	public static final String NOTIFICATIONS_HEADER_TANK_ID = "tank_header";

	public static final String NOTIFICATIONS_ITEM_HVAC_ID = "hvac_item";

	protected int mnType;
	protected int mHostAddress;
	protected int mAddress;
	protected String mstrName;
	protected float mfState;
	protected float mfLastState;
	protected int order;

	protected String mstrSetting;
	protected String mstrID;

	public EquipItem() {
	}

	/**
	 * Sets the state to 0, the last state to -1, and the setting and ID to empty strings. The
	 * no-arg constructor instead leaves both strings null and every number at 0, so ID lookups in
	 * EquipManager skip such items.
	 */
	public EquipItem(int type,int host_address, int io_address, String name){
		mnType = type;
		mHostAddress = host_address;
		mAddress = io_address;
		mstrName = name;
		mfState = 0;
		mfLastState = -1;
		mstrSetting = "";
		mstrID = "";
	}

	public void setType(int type){
		mnType = type;
	}

	public int getType(){
		return mnType;
	}

	public void setName(String name){
		mstrName = name;
	}

	public String getName(){
		return mstrName;
	}

	public void setHostAddress(int addr){
		mHostAddress = addr;
	}

	public int getHostAddress(){
		return mHostAddress;
	}

	public void setIOAddress(int addr){
		mAddress = addr;
	}

	public int getIOAddress(){
		return mAddress;
	}

	public float getState(){
		return mfState;
	}

	public void setState(float state){
		mfState = state;
	}

	public void setSetting(String setting){
		mstrSetting = setting;
	}

	public String getSetting(){
		return mstrSetting;
	}

	public void setID(String ID){
		mstrID = ID;
	}

	public String getID(){
		return mstrID;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * The value is only stored here; nothing in this class compares it with mfState.
	 */
	public float getMfLastState() {
		return mfLastState;
	}

	public void setMfLastState(float mfLastState) {
		this.mfLastState = mfLastState;
	}
}
