/*
 * Equipment item holding one on/off switch state.
 */
package com.melvinex.data;

public class HeaterItem extends EquipItem {
	Boolean mbSwitch;
	
	public void setSwitch(boolean b) {mbSwitch = b;}
	public boolean getSwitch() {return mbSwitch;}
}
