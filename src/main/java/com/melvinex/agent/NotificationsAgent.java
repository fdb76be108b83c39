/*
 * Keeps per-item notification settings for alarms, voltage items, tanks and one shared HVAC entry.
 * loadNotifications reads them from the "Notifications" SharedPreferences file into the static
 * notificationsMap, the getters and setters read and change that map, and storeNotifications
 * writes it back under the same keys. Settings also travel to the device as a byte stream of
 * length-prefixed records: saveNotificationSettings_v01 decodes such a stream straight into
 * preferences, and syncNotificationSettings_v01 encodes the stored preferences and sends them
 * through UIControl. Every key is a prefix plus an item ID, so map and preferences match only when
 * both use the same IDs.
 */
package com.melvinex.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvinex.common.Equip;
import com.melvinex.common.ReceiveData;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationsAgent {

    /**
     * SharedPreferences file holding every setting; each key is one of the three prefixes below
     * followed by an item ID, e.g. "status_Alarm 1".
     */
    public static final String PREFERENCE_NAME = "Notifications";
    private final String NOTIFICATIONS_STATUS = "status_";
    private final String NOTIFICATIONS_OPTION = "option_";
    /**
     * Prefix for thresholds, which are read and written with getFloat and putFloat.
     */
    private final String NOTIFICATIONS_INFO_INTEGER = "info_int_";

    protected static ReceiveData hvacWarningStatus;
    protected static ConcurrentHashMap<Integer, ReceiveData> tankWarningStatus = new ConcurrentHashMap<Integer, ReceiveData>();

    /**
     * Static, so every agent instance, including NotificationsEditAgent, shares one map; keyed by
     * item ID, with the HVAC entry held as an ExtendNotifications.
     */
    protected static ConcurrentHashMap<String, Notifications> notificationsMap = new ConcurrentHashMap<String, Notifications>();

    public static final byte TYPE_GENERAL_ITEM = 1;
    /**
     * Type given to the section header items that collectListData inserts.
     */
    public static final byte TYPE_HEADER = 2;
    public static final byte TYPE_HVAC_ITEM = 3;

    /**
     * Returns false for an ID with no entry yet, e.g. before loadNotifications has run; the other
     * getters likewise fall back to false or 0.
     */
    public boolean getNotificationStatusById(String id){
        return notificationsMap.get(id) != null ? notificationsMap.get(id).status : false;
    }

    /**
     * The cast needs the entry to be an ExtendNotifications, which only the HVAC branch of
     * loadNotifications creates; any other entry throws ClassCastException.
     */
    public boolean getNotificationExtendStatusById(String id){
        return notificationsMap.get(id) != null ? ((ExtendNotifications)notificationsMap.get(id)).extendStatus : false;
    }


    public float getNotificationValueById(String id){
        return notificationsMap.get(id) != null ? notificationsMap.get(id).value : 0;
    }

    public float getNotificationExtendValueById(String id){
        return notificationsMap.get(id) != null ? ((ExtendNotifications)notificationsMap.get(id)).extendValue : 0;
    }

    public int getNotificationOptionById(String id){
        return notificationsMap.get(id) != null ? notificationsMap.get(id).option : 0;
    }


    /**
     * The ID must already be in the map: get returns null for an unknown ID and the assignment
     * then throws NullPointerException. The same holds for the other setters.
     */
    public void setNotificationsStatus(String id, boolean status){
        notificationsMap.get(id).status = status;
    }

    public void setNotificationsExtendStatus(String id, boolean extendStatus){
        ((ExtendNotifications)notificationsMap.get(id)).extendStatus = extendStatus;
    }

    public void seteNotificationsOption(String id, int option){
        notificationsMap.get(id).option = option;
    }

    public void setNotificationsValue(String id, float value){
        Log.i("debug", "id::::: " + id);
        notificationsMap.get(id).value = value;
    }

    public void setNotificationsExtendValue(String id, float extendValue){
        ((ExtendNotifications)notificationsMap.get(id)).extendValue = extendValue;
    }

    /**
     * Rebuilds map entries for the given items from preferences, choosing fields by item type;
     * items of any other type are skipped. For HVAC, value holds the high threshold and
     * extendValue the low one.
     */
    public void loadNotifications(Context context, List<EquipItem> itemsList){
        for(EquipItem item : itemsList){
            String id = item.getID();
            // Default false applies to alarms, tanks and most voltage items.
            boolean status = loadNotificationsStatus(context, id, false);

            if(item.getType() == Equip.DEVICE_TYPE_ALARM){
                setNotification(id, status, 0, 0);
            } else  if(item.getType() == Equip.DEVICE_TYPE_VOLTAGE) {
                // Threshold defaults to 11.9 when nothing is stored yet.
                float value = loadNotificationsInfoFloat(context, id, 11.9f);

                // The voltage item at IO address 1 uses other defaults: enabled, threshold 10.8.
                // Re-reading changes the result only when nothing is stored, since a stored value
                // wins over either default.
                if (1 == item.getIOAddress()) {
                    status = loadNotificationsStatus(context, id, true);
                    value = loadNotificationsInfoFloat(context, id, 10.8f);
                }

                Log.i("debug", "sp4-voltage: " + item.getIOAddress() + ", " + status);
                setNotification(id, status, 0, value);
            } else if(item.getType() == Equip.DEVICE_TYPE_TANK){
                int option = loadNotificationsTankOption(context, id, 0);

                setNotification(id, status, option, 0);
            } else if(item.getType() == Equip.DEVICE_TYPE_HVAC){
                // The stored option picks which high/low pair to read: with option 2 and ID
                // "hvac_item" the keys end in "hvac_item2_high" and "hvac_item2_low", so each
                // option keeps its own thresholds and enable flags.
                int option = loadNotificationsHvacOption(context, id, 0);
                String keptID = id + option;

                // Defaults are 75 for the high threshold and 60 for the low one.
                float highValue = loadNotificationsInfoFloat(context, keptID + "_high", 75);
                float lowValue = loadNotificationsInfoFloat(context, keptID + "_low", 60);

                setExtendNotification(id, loadNotificationsStatus(context, keptID + "_high", false), option, highValue,
                        loadNotificationsStatus(context, keptID + "_low", false), lowValue);
            }
        }

    }


    /**
     * Builds the editable list in section order alarms, batteries, tanks, temperatures; each
     * non-empty section starts with a TYPE_HEADER item named from string resources.
     */
    public List<EquipItem> generateEquipItemList(Context context){
        List<EquipItem> itemsList = new ArrayList<EquipItem>();
        List<EquipItem> alarmsList = EquipManager.getInstance().findAlarmEquipItems();
        List<EquipItem> batteriesList = EquipManager.getInstance().getItemsFromViewID(BaseActivity.VOLTAGE_VIEW);
        List<EquipItem> tanksList = EquipManager.getInstance().getTankItemsWithoutHeaters(BaseActivity.TANK_VIEW);
        EquipItem fuelEquip = EquipManager.getInstance().getEquipFormID("Generator Fuel");
        // The generator fuel item, when present, is appended to the tank section.
        if(fuelEquip != null){
            tanksList.add(fuelEquip);
        }
        List<EquipItem> hvacList = EquipManager.getInstance().getItemsFromViewID(BaseActivity.HVAC_VIEW);

        if(alarmsList != null && alarmsList.size() > 0){
            collectListData(itemsList, alarmsList, EquipItem.NOTIFICATIONS_HEADER_ALARM_ID, TYPE_HEADER, context.getString(R.string.notifications_alarms));
        }

        if(batteriesList != null && batteriesList.size() > 0){
            collectListData(itemsList, batteriesList, EquipItem.NOTIFICATIONS_HEADER_BATTERY_ID, TYPE_HEADER, context.getString(R.string.notifications_batteries));
        }

        if(tanksList != null && tanksList.size() > 0){
            collectListData(itemsList, tanksList, EquipItem.NOTIFICATIONS_HEADER_TANK_ID, TYPE_HEADER, context.getString(R.string.notifications_tanks));
        }

        // HVAC gets a header with no sublist plus one synthetic item, so all HVAC units share a
        // single notification entry under NOTIFICATIONS_ITEM_HVAC_ID.
        if(hvacList != null && hvacList.size() > 0){
            collectListData(itemsList, null, EquipItem.NOTIFICATIONS_HEADER_HVAC_ID, TYPE_HEADER, context.getString(R.string.notifications_temperatures));
            EquipItem hvacItem = new EquipItem();
            hvacItem.setID(EquipItem.NOTIFICATIONS_ITEM_HVAC_ID);
            hvacItem.setType(Equip.DEVICE_TYPE_HVAC);
            itemsList.add(hvacItem);
        }

        return itemsList;
    }


    /**
     * Writes the map back under the keys loadNotifications reads; every item of a handled type
     * needs a map entry, or the lookup returns null and throws NullPointerException. Edits held in
     * NotificationsEditAgent's copy reach preferences only after copyToOrigin, since this reads
     * notificationsMap.
     */
    public void storeNotifications(Context context, List<EquipItem> itemsList){
        for(EquipItem item : itemsList){
            String id = item.getID();

            if(item.getType() == Equip.DEVICE_TYPE_ALARM){
                saveNotificationsStatus(context, id, notificationsMap.get(id).status);
            } else if(item.getType() == Equip.DEVICE_TYPE_VOLTAGE){
                saveNotificationsStatus(context, id, notificationsMap.get(id).status);
                saveNotificationsInfoFloat(context, id, notificationsMap.get(id).value);
            } else if(item.getType() == Equip.DEVICE_TYPE_TANK){
                saveNotificationsStatus(context, id, notificationsMap.get(id).status);
                saveNotificationsTankOption(context, id, notificationsMap.get(id).option);
            } else if(item.getType() == Equip.DEVICE_TYPE_HVAC){
                // Option is saved and used in keptID, so the next load reads the same threshold
                // pair.
                saveNotificationsHvacOption(context, id, notificationsMap.get(id).option);

                String keptID = id + notificationsMap.get(id).option;
                saveNotificationsInfoFloat(context, keptID + "_high", notificationsMap.get(id).value);
                saveNotificationsInfoFloat(context, keptID + "_low", ((ExtendNotifications)notificationsMap.get(id)).extendValue);
                saveNotificationsStatus(context, keptID + "_high", notificationsMap.get(id).status);
                saveNotificationsStatus(context, keptID + "_low", ((ExtendNotifications)notificationsMap.get(id)).extendStatus);
            }
        }
    }

    /**
     * Decodes a settings stream and writes each recognised record straight into preferences
     * without touching notificationsMap, which changes only when loadNotifications runs again.
     * Byte 0 is skipped and records start at byte 1.
     */
    public void saveNotificationSettings_v01(Context context, byte[] data){
        if(data.length > 0){
            int datalength = data[0];
            int pos = 1;
            // Each record is a length byte followed by that many bytes; the first two bytes form the command
            for(int i = pos; i < data.length;){
                int infolength = data[i];
                ++i;
                // A length under 2 cannot hold the command and one past the end would overrun the
                // array; either stops decoding, keeping records already applied.
                if(infolength < 2 || infolength > data.length - i){
                    break;
                }
                byte[] cmd_data = Arrays.copyOfRange(data, i, i + infolength);
                // Big-endian command from two signed bytes, e.g. 0x00 0x1D gives 29.
                int cmd = ((cmd_data[0] << 8) + cmd_data[1]);

                // Alarm record: bits 0 to 3 of the fourth byte enable Alarm 1 to Alarm 4, e.g. 5
                // (binary 0101) enables Alarm 1 and Alarm 3 and disables the others.
                if(29 == cmd && cmd_data.length > 3){
                    int status = cmd_data[3];

                    saveNotificationsStatus(context, "Alarm 1", (status & 1) == 1);
                    saveNotificationsStatus(context, "Alarm 2", (status & 2) == 2);
                    saveNotificationsStatus(context, "Alarm 3", (status & 4) == 4);
                    saveNotificationsStatus(context, "Alarm 4", (status & 8) == 8);
                } else if(6 == cmd && cmd_data.length > 3){
                    // Voltage record: the third byte is the IO address and the fourth the
                    // threshold in tenths, read unsigned.
                    int ioAddress = cmd_data[2];
                    // E.g. byte 119 gives 11.9; the multiply, round and divide keep one decimal
                    // place.
                    float threshold = Math.round(((short)(cmd_data[3] & 0xff)/ 10.0f) * 10) / 10.0f;

                    EquipItem item = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_VOLTAGE, ioAddress);
                    if(item != null){
                        String id = item.getID();


                        Log.i("debug", "update-voltage:" + threshold);

                        if(id != null) {
                            // Zero disables the alert and leaves the stored threshold unchanged.
                            if (threshold > 0) {
                                saveNotificationsStatus(context, id, true);
                                saveNotificationsInfoFloat(context, id, threshold);
                            } else {
                                saveNotificationsStatus(context, id, false);
                            }
                        }
                    }
                } else if(5 == cmd && cmd_data.length > 3){
                    int ioAddress = cmd_data[2];
                    int option = cmd_data[3];

                    EquipItem item = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_TANK, ioAddress);
                    if(item != null){
                        String id = item.getID();
                        if(id != null) {
                            saveNotificationsTankOption(context, id, option);

                            if (option > 0) {
                                saveNotificationsStatus(context, id, true);
                            } else {
                                saveNotificationsStatus(context, id, false);
                            }
                        }
                    }
                } else if(17 == cmd && cmd_data.length > 4){
                    int option = cmd_data[2];
                    int highValue = cmd_data[3];
                    int lowValue = cmd_data[4];

                    saveNotificationsHvacOption(context, "hvac_item", option);

                    if(highValue > 0 || lowValue > 0){
                        if(highValue > 0) {
                            saveNotificationsInfoFloat(context, "hvac_item" + option + "_high", highValue);
                            saveNotificationsStatus(context, "hvac_item" + option + "_high", true);
                        } else{
                            saveNotificationsStatus(context, "hvac_item" + option + "_high", false);
                        }

                        if(lowValue > 0){
                            saveNotificationsInfoFloat(context, "hvac_item" + option + "_low", lowValue);
                            saveNotificationsStatus(context, "hvac_item" + option + "_low", true);
                        } else {
                            saveNotificationsStatus(context, "hvac_item" + option + "_low", false);
                        }
                    } else {
                        saveNotificationsStatus(context, "hvac_item" + option + "_high", false);
                        saveNotificationsStatus(context, "hvac_item" + option + "_low", false);
                    }
                }

                i += infolength;
            }
        }
    }

    /**
     * Encodes the stored preferences, not notificationsMap, in the format
     * saveNotificationSettings_v01 decodes, and sends it from a new thread so the preference reads
     * and the send stay off the caller's thread. Each record is a length byte, a zero high command
     * byte, the command, then its arguments.
     */
    public void syncNotificationSettings_v01(final Context ctx){
        new Thread(){
            @Override
            public void run() {
                byte alarmStatus = 0;
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                // Leading byte, skipped by the decoder as byte 0.
                byteStream.write(1);

                List<EquipItem> alarmList = EquipManager.getInstance().findAlarmEquipItems();
                Log.i("debug", "alarmList-size : " + alarmList.size());
                if(alarmList.size() > 0){
                    for(EquipItem item: alarmList){
                        if(loadNotificationsStatus(ctx, item.getID(), false)){
                            // Maps the four alarm IDs to bits 0 to 3; any other enabled alarm ID
                            // adds no bit.
                            alarmStatus = (byte)(alarmStatus | ("Alarm 1".equals(item.getID()) ? (1 << 0) : ("Alarm 2".equals(item.getID()) ? (1 << 1) : ("Alarm 3".equals(item.getID()) ? (1 << 2) : ("Alarm 4".equals(item.getID()) ? (1 << 3) : 0)))));
                        }
                    }

                    // Length 4: two command bytes, a zero byte the decoder ignores for alarms,
                    // then the mask.
                    byteStream.write(4);
                    byteStream.write(0);
                    byteStream.write(29);
                    byteStream.write(0);
                    byteStream.write(alarmStatus);
                }

                List<EquipItem> batteryList = EquipManager.getInstance().getItemsFromViewID(BaseActivity.VOLTAGE_VIEW);
                Log.i("debug", "batteryList-size : " + batteryList.size());
                if(batteryList.size() > 0){
                    for(EquipItem item: batteryList){
                        byte btyAddress = (byte)item.getIOAddress();
                        byte batteryThreshold = 0;
                        byte hasComplete = 0;

                        // Same defaults as loadNotifications.
                        if(loadNotificationsStatus(ctx, item.getID(), 1 == item.getIOAddress())){
                            // Threshold sent in tenths, e.g. 10.8 becomes about 108 after the byte
                            // cast; a disabled item sends 0, which the decoder reads as disabled.
                            batteryThreshold = (byte)(loadNotificationsInfoFloat(ctx, item.getID(), 1 == item.getIOAddress() ? 10.8f : 11.9f) * 10);
                        }

                        byteStream.write(4);
                        byteStream.write(hasComplete);
                        byteStream.write(6);
                        byteStream.write(btyAddress);
                        byteStream.write(batteryThreshold);
                    }
                }

                // The tanks the screen lists, heaters left out (they share the tanks' IO addresses), in
                // a new list so that adding the fuel item does not change the manager's list.
                List<EquipItem> tankList = EquipManager.getInstance().getTankItemsWithoutHeaters(BaseActivity.TANK_VIEW);
                EquipItem fuelEquip = EquipManager.getInstance().getEquipFormID("Generator Fuel");
                if(fuelEquip != null){
                    tankList.add(fuelEquip);
                }

                Log.i("debug", "tankList-size : " + tankList.size());
                if(tankList.size() > 0){
                    for(EquipItem item: tankList){
                        byte tankAddress = (byte)item.getIOAddress();
                        // Only the option is sent; the decoder derives the enabled flag from it
                        // being positive.
                        byte tankOption = (byte)loadNotificationsTankOption(ctx, item.getID(), 0);

                        byteStream.write(4);
                        byteStream.write(0);
                        byteStream.write(5);
                        byteStream.write(tankAddress);
                        byteStream.write(tankOption);
                    }
                }


                List<EquipItem> hvacList = EquipManager.getInstance().getItemsFromViewID(BaseActivity.HVAC_VIEW);
                if(hvacList != null && hvacList.size() > 0){
                    // Reads the shared HVAC entry under the literal "hvac_item" key, matching the
                    // decoder.
                    int hvacTag = loadNotificationsHvacOption(ctx, "hvac_item", 0);
                    byte hvacTagAlert = (byte)hvacTag;
                    byte tempHighThreshold = 0;
                    byte tempLowThreshold = 0;

                    // With option 0 or a disabled side, that threshold goes out as 0, which the
                    // decoder treats as disabled.
                    if(hvacTag > 0){
                        if(loadNotificationsStatus(ctx, "hvac_item" + hvacTag + "_high", false)){
                            tempHighThreshold  = (byte)loadNotificationsInfoFloat(ctx, "hvac_item" + hvacTag + "_high", 75);
                        }

                        if(loadNotificationsStatus(ctx, "hvac_item" + hvacTag + "_low", false)){
                            tempLowThreshold = (byte)loadNotificationsInfoFloat(ctx, "hvac_item" + hvacTag + "_low", 60);
                        }
                    }

                    // Length 5: two command bytes, option, high, low; sent once however many HVAC
                    // items exist.
                    byteStream.write(5);
                    byteStream.write(0);
                    byteStream.write(17);
                    byteStream.write(hvacTagAlert);
                    byteStream.write(tempHighThreshold);
                    byteStream.write(tempLowThreshold);
                }

                try {
                    byteStream.flush();
                    // Sends even when no section was added, leaving only the leading byte.
                    syncNotificationSettings(byteStream.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        byteStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();


    }

    /**
     * Wraps the payload in a settings-update command of the DC device type and hands it to
     * UIControl.
     */
    public void syncNotificationSettings(byte[] data){
        SendData sd = new SendData();
        sd.type = Equip.DEVICE_TYPE_DC;
        sd.operate = Equip.OPERATOR_DC_UPDATE_SETTINGS_NOTIFICATIONS;
        sd.data = data;
        UIControl control = UIControl.getInstance();
        if ( sd != null )
        {
            control.sendSingle(sd);
        }
    }

    /**
     * Appends a header item built from name, ID and type, then the section's items when subList is
     * not null.
     */
    public void collectListData(List<EquipItem> list, List<EquipItem> subList, String ID, int type, String Name){
        EquipItem item = new EquipItem();
        item.setName(Name);
        item.setID(ID);
        item.setType(type);

        list.add(item);
        if(subList != null) {
            list.addAll(subList);
        }
    }

    /**
     * Clears the low-power state: motors are no longer forbidden, low-power info is set to -1 and
     * empty text, and the voltage items at IO addresses 1 and 2, when they exist, get last state
     * -1.
     */
    public void compelResetLowPower(){
        SingleState state = SingleState.getInstance();
        state.forbidMotor(false);
        state.setLowPowerInfo(-1,"");

        EquipItem item = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_VOLTAGE, 1);
        if ( item != null )
            item.setMfLastState(-1.0f);
        item = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_VOLTAGE, 2);
        if ( item != null )
            item.setMfLastState(-1.0f);
    }

    /**
     * Each helper opens the private preference file by name; the savers use commit, which writes
     * synchronously, so a load right after sees the value.
     */
    private boolean loadNotificationsStatus(Context context, String itemID, boolean defValue){
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
        return preference.getBoolean(NOTIFICATIONS_STATUS + itemID, defValue);
    }

    private void saveNotificationsStatus(Context context, String itemID, boolean status){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFICATIONS_STATUS + itemID, status);
        editor.commit();
    }

    private int loadNotificationsTankOption(Context context, String itemID, int defValue){
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
        return preference.getInt(NOTIFICATIONS_OPTION + itemID, defValue);
    }

    private void saveNotificationsTankOption(Context context, String itemID, int value){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE).edit();
        editor.putInt(NOTIFICATIONS_OPTION + itemID, value);
        editor.commit();
    }

    /**
     * HVAC options share the "option_" key prefix with tanks; only the item ID keeps them apart.
     */
    private int loadNotificationsHvacOption(Context context, String itemID, int defValue){
        return loadNotificationsTankOption(context, itemID, defValue);
    }

    private void saveNotificationsHvacOption(Context context, String itemID, int value){
        saveNotificationsTankOption(context, itemID, value);
    }

    private float loadNotificationsInfoFloat(Context context, String itemID, float defValue){
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
        return preference.getFloat(NOTIFICATIONS_INFO_INTEGER + itemID, defValue);
    }

    private void saveNotificationsInfoFloat(Context context, String itemID, float value){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE).edit();
        editor.putFloat(NOTIFICATIONS_INFO_INTEGER + itemID, value);
        editor.commit();
    }


    /**
     * Updates an existing entry in place rather than replacing it, so objects already fetched from
     * the map see the new values.
     */
    private void setNotification(String id, boolean status, int option, float value){
        if(notificationsMap.containsKey(id)){
            notificationsMap.get(id).status = status;
            notificationsMap.get(id).option = option;
            notificationsMap.get(id).value = value;
        } else{
            notificationsMap.put(id, new Notifications(status, option, value));
        }
    }

    /**
     * The cast assumes any existing entry under this ID is an ExtendNotifications, as this method
     * creates.
     */
    private void setExtendNotification(String id, boolean status, int option, float value, boolean extendStatus, float extendValue){
        if(notificationsMap.containsKey(id)){
            notificationsMap.get(id).status = status;
            notificationsMap.get(id).option = option;
            notificationsMap.get(id).value = value;

            ((ExtendNotifications)notificationsMap.get(id)).extendStatus = extendStatus;
            ((ExtendNotifications)notificationsMap.get(id)).extendValue = extendValue;
        } else{
            notificationsMap.put(id, new ExtendNotifications(status, option, value, extendStatus, extendValue));
        }
    }

    /**
     * Settings for one item: status is the enable flag, option the tank or HVAC choice, value the
     * threshold; fields a type does not use stay 0.
     */
    protected class Notifications implements Cloneable{
        protected boolean status;
        protected int option;
        protected float value;

        public Notifications(boolean status, int option, float value){
            this.status = status;
            this.option = option;
            this.value = value;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone copies every field; as all are primitives, the copy shares no state
            // with the source, which the copy maps in NotificationsEditAgent depend on.
            Notifications newlyCreated = (Notifications)super.clone();
            newlyCreated.status = this.status;
            newlyCreated.option = this.option;
            newlyCreated.value = this.value;
            return newlyCreated;
        }
    }


    /**
     * HVAC entry: the base fields hold the high side and these fields the low side.
     */
    protected class ExtendNotifications extends Notifications {
        protected boolean extendStatus;
        protected float extendValue;

        public ExtendNotifications(boolean status, int option, float value, boolean extendStatus, float extendValue){
            super(status, option, value);

            this.extendStatus = extendStatus;
            this.extendValue = extendValue;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            ExtendNotifications newlyCreated = (ExtendNotifications)super.clone();
            newlyCreated.extendStatus = this.extendStatus;
            newlyCreated.extendValue = this.extendValue;
            return newlyCreated;
        }
    }

    /**
     * Asks the device for its notification settings; only the request is sent here.
     */
    public void queryNotifications(){
        Log.i("debug", "quaryStateCommand-OPERATOR_DC_GET_SETTINGS_NOTIFICATIONS");

        SendData commandData = new SendData();
        commandData.type = Equip.DEVICE_TYPE_DC;
        commandData.operate = Equip.OPERATOR_DC_GET_SETTINGS_NOTIFICATIONS;
        UIControl.getInstance().sendSingle(commandData);
    }

    /**
     * Sends the HVAC error-status query of the DC device type.
     */
    public void queryHvacErrorStatus(){
        SendData commandData = new SendData();
        commandData.type = Equip.DEVICE_TYPE_DC;
        commandData.operate = Equip.OPERATOR_HVAC_CURRENT_DM_RV_ERROR;
        UIControl.getInstance().sendSingle(commandData);
    }
}
