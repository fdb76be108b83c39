/*
 * Maps the HVAC name strings to zone numbers 1 to 4; zone 0 has no name.
 */
package com.melvinex.data;

public enum HvacEntityCollection {

	/**
	 * The constants can use the string fields declared below them because those fields are
	 * compile-time constants.
	 */
	HVAC_ZONE_0(null,0),HVAC_ZONE_1(HvacEntityCollection.HVAC_ID_1,1),
	HVAC_ZONE_2(HvacEntityCollection.HVAC_ID_2,2),HVAC_ZONE_3(HvacEntityCollection.HVAC_ID_3,3),
	HVAC_ZONE_4(HvacEntityCollection.HVAC_ID_4,4);
	
	public  static final  String HVAC_ID_1 = "HVAC 1";
	public  static final  String HVAC_ID_2 = "HVAC 2";
	public  static final  String HVAC_ID_3 = "HVAC 3";
	public  static final  String HVAC_ID_4 = "HVAC 4";
	
	private String zoneId;
	private int zone;
	private HvacEntityCollection(String zoneId,int zone) {
		this.zoneId = zoneId;
		this.zone = zone;
	}
	
	public int getZone() {
		return zone;
	}
	/**
	 * Returns the zone whose name matches exactly; HVAC_ZONE_0 is never returned, and a null or
	 * unknown id yields null.
	 */
	public static HvacEntityCollection findEntityById(String id) {
		if(HVAC_ID_1.equals(id)){
			return HvacEntityCollection.HVAC_ZONE_1;
		}else if(HVAC_ID_2.equals(id)){
			return HvacEntityCollection.HVAC_ZONE_2;
		}else if(HVAC_ID_3.equals(id)){
			return HvacEntityCollection.HVAC_ZONE_3;
		}else if(HVAC_ID_4.equals(id)){
			return HvacEntityCollection.HVAC_ZONE_4;
		}
		return null;
	}
}
