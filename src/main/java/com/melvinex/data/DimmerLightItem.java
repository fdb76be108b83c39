/*
 * Light item holding a dimmer level and a support flag. setValue stores any int without checking
 * the range or the support flag.
 */
package com.melvinex.data;

public class DimmerLightItem extends EquipItem {

	private boolean mbSupport;	//false: dimmer not supported, true: dimmer supported
	private int nValue;
	
	public void setValue(int value) {
		nValue = value;
	}
	
	public int getValue() {
		return nValue;
	}
	
	
	public void setSupport(boolean bSupport){
		this.mbSupport = bSupport;
	}
	
	public boolean getSupport(){
		return this.mbSupport;
	}

	
	
}
