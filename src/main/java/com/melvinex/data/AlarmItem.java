/*
 * Equipment item that adds a message text to the fields inherited from EquipItem.
 */
package com.melvinex.data;

public class AlarmItem extends EquipItem{

	private String mstrMessage;


	public void setMessage(String message) {
		this.mstrMessage = message;
	}

	public String getMessage() {
		return mstrMessage;
	}

}
