/*
 * Equipment item holding a light's shortcut flag and group number.
 */
package com.melvinex.data;

public class LightItem extends EquipItem {
	Boolean mbCut;
	int mGroup;

	// getters&setters
	public void setShortCut(boolean b) {
		mbCut = b;
	}

	public boolean getShortCut() {
		return mbCut;
	}

	public void setGroup(int group) {
		mGroup = group;
	}

	public int getGroup() {
		return mGroup;
	}
}
