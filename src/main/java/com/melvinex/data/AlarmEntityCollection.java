/*
 * Maps four alarm display IDs to IO addresses 1 to 4, with each constant pairing an ID string and
 * its address. The ALARM_ID constants repeat the same strings so that findEntityById can turn an
 * ID back into its constant.
 */
package com.melvinex.data;

public enum AlarmEntityCollection {
    Alarm_1("Alarm 1", 1),
    Alarm_2("Alarm 2", 2),
    Alarm_3("Alarm 3", 3),
    Alarm_4("Alarm 4", 4);

    public static final String ALARM_ID_1 = "Alarm 1";
    public static final String ALARM_ID_2 = "Alarm 2";
    public static final String ALARM_ID_3 = "Alarm 3";
    public static final String ALARM_ID_4 = "Alarm 4";

    private String id;
    private int ioAddress;

    AlarmEntityCollection(String id, int ioAddress) {
        this.id = id;
        this.ioAddress = ioAddress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIoAddress() {
        return ioAddress;
    }

    public void setIoAddress(int ioAddress) {
        this.ioAddress = ioAddress;
    }

    /**
     * Matches exactly, case included, against the ALARM_ID strings rather than the settable id
     * field, so a value stored through setId is not found here. An unknown or null ID returns
     * null.
     */
    public static AlarmEntityCollection findEntityById(String id) {
        if (ALARM_ID_1.equals(id)) {
            return Alarm_1;
        }
        else if (ALARM_ID_2.equals(id)) {
            return Alarm_2;
        }
        else if (ALARM_ID_3.equals(id)) {
            return Alarm_3;
        }
        else if (ALARM_ID_4.equals(id)) {
            return Alarm_4;
        }

        return null;
    }
}
