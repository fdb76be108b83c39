/*
 * Enumerates the fresh, black and gray tanks and two fuel entries, pairing each display id string
 * with an I/O address number. findEntityById resolves a name to its constant. The id and address
 * can be changed through setters. Because each constant is a single shared object, such a change
 * is seen by every user for the rest of the process.
 */
package com.melvinex.data;

public enum TankEntityCollection {

	Tank_Fresh_1(TankEntityCollection.TANK_ID_FRESH_1,0),Tank_Fresh_2(TankEntityCollection.TANK_ID_FRESH_2,16),
	Tank_Black_1(TankEntityCollection.TANK_ID_BLACK_1,1),Tank_Black_2(TankEntityCollection.TANK_ID_BLACK_2,17),
	Tank_Gray_1(TankEntityCollection.TANK_ID_GRAY_1,2),Tank_Gray_2(TankEntityCollection.TANK_ID_GRAY_2,18),
	Tank_Gray_3(TankEntityCollection.TANK_ID_GRAY_3,34),Fuel_Station(TankEntityCollection.TANK_ID_FUEL_STATION,20),
	Generator_Fuel(TankEntityCollection.TANK_ID_GENERATOR_FUEL,21);
	
	public static final String TANK_ID_FRESH_1 = "Fresh 1";
	public static final String TANK_ID_FRESH_2 = "Fresh 2";
	public static final String TANK_ID_BLACK_1 = "Black 1";
	public static final String TANK_ID_BLACK_2 = "Black 2";
	public static final String TANK_ID_GRAY_1 = "Gray 1";
	public static final String TANK_ID_GRAY_2 = "Gray 2";
	public static final String TANK_ID_GRAY_3 = "Gray 3";
	public static final String TANK_ID_FUEL_STATION = "Fuel Station";
	public static final String TANK_ID_GENERATOR_FUEL = "Generator Fuel";
	
	private String id;
	private int ioAddress;
	private TankEntityCollection(String id,int ioAddress){
		this.id = id;
		this.ioAddress = ioAddress;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the same value as getIoAddress.
	 */
	public int value() {
		return this.ioAddress;
	}
	public int getIoAddress() {
		return ioAddress;
	}

	public void setIoAddress(int ioAddress) {
		this.ioAddress = ioAddress;
	}

	/**
	 * Compares against the fixed TANK_ID strings rather than the current id fields, so a constant
	 * renamed through setId is still found by its original name; a null or unknown name returns
	 * null.
	 */
	public static TankEntityCollection findEntityById(String id) {
		if(TANK_ID_FRESH_1.equals(id)){
			return Tank_Fresh_1;
		}else if(TANK_ID_FRESH_2.equals(id)){
			return Tank_Fresh_2;
		}else if(TANK_ID_BLACK_1.equals(id)){
			return Tank_Black_1;
		}else if(TANK_ID_BLACK_2.equals(id)){
			return Tank_Black_2;
		}else if(TANK_ID_GRAY_1.equals(id)){
			return Tank_Gray_1;
		}else if(TANK_ID_GRAY_2.equals(id)){
			return Tank_Gray_2;
		}else if(TANK_ID_GRAY_3.equals(id)){
			return Tank_Gray_3;
		}else if(TANK_ID_FUEL_STATION.equals(id)){
			return Fuel_Station;
		}else if(TANK_ID_GENERATOR_FUEL.equals(id)){
			return Generator_Fuel;
		}
		return null;
	}
}
