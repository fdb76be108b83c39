/*
 * Mutable pair of a numeric dealer ID and a name, with plain unchecked getters and setters.
 */
package com.elsalia.iot.vo;

public class DealerVo {
	private int DealerID;

	private String Name;

	public int getDealerID() {
		return DealerID;
	}

	public void setDealerID(int dealerID) {
		DealerID = dealerID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
