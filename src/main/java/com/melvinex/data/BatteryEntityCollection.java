/*
 * Maps two battery voltage display IDs to IO addresses 1 and 2. value() returns the same number as
 * getIoAddress.
 */
package com.melvinex.data;

public enum BatteryEntityCollection {

    Battery_1("Battery Voltage 1", 1),
    Battery_2("Battery Voltage 2", 2),;

    public static final String BATTERY_ID_1 = "Battery Voltage 1";
    public static final String BATTERY_ID_2 = "Battery Voltage 2";

    private String id;
    private int ioAddress;

    BatteryEntityCollection(String id, int ioAddress) {
        this.id = id;
        this.ioAddress = ioAddress;
    }

    public int getIoAddress() {
        return ioAddress;
    }

    public void setIoAddress(int ioAddress) {
        this.ioAddress = ioAddress;
    }

    public int value() {
        return ioAddress;
    }

    /**
     * Matches exactly, case included, against the BATTERY_ID strings. Any other ID, null included,
     * returns null; for example "Battery Voltage 3" gives null.
     */
    public static BatteryEntityCollection findEntityById(String id) {
        if (BATTERY_ID_1.equals(id)) {
            return Battery_1;
        }
        else if (BATTERY_ID_2.equals(id)) {
            return Battery_2;
        }

        return null;
    }
}
