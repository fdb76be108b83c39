/*
 * Holds the client-side state of one climate unit: a thermostat mode, a fan setting kept per mode,
 * cooling and heating setpoints, a heat source, a separate vent's mode, fan, flow and reading, and
 * a schedule number. Temperatures are stored as integer quantities, counted in 1/32 degree Celsius
 * up from -273, and the static converters translate them to and from Fahrenheit. Call setHeat
 * before init, because init reads the heat description to choose the heat source. Set the mode
 * before using the fan accessors, because they pick their slot from the current mode and source.
 */
package com.melvinex.data;

public class HVACItem extends EquipItem {

    public static final int DEFAULT_COOLER_TEMPERATURE = 78;
    public static final int DEFAULT_HEATER_TEMPERATURE = 78;
    /**
     * MAX_TEMPERATURE and MIN_TEMPERATURE are whole Fahrenheit degrees; HVACSchdule clamps
     * schedule temperatures to this range when they are read.
     */
    public static final int MAX_TEMPERATURE = 90;
    public static final int MIN_TEMPERATURE = 55;
    /**
     * Bounds in quantity units used to clamp the setpoints: 9120 * 0.03125 - 273 gives 12 C, about
     * 53.6 F, and 9760 gives 32 C, about 89.6 F.
     */
    public static final int MAX_TEMPERATURE_QUALITY = 9760;
    public static final int MIN_TEMPERATURE_QUALITY = 9120;

    public static final int HEATER_SOURCE_ELECTRIC = 4;
    public static final int HEATER_SOURCE_GAS = 1;

    public static final int VENT_OFF = 1;
    public static final int VENT_ON = 2;

    /**
     * Each mode value is a single bit and also serves as an index into mFanMode.
     */
    public static final int DEVICE_THERMOSTAT_FAN_MODE = 0x2;
    public static final int DEVICE_THERMOSTAT_COOLER_MODE = 0x4;
    public static final int DEVICE_THERMOSTAT_HEATER_MODE = 0x8;
    public static final int DEVICE_THERMOSTAT_AUTO_MODE = 0x10;
    public static final int DEVICE_THERMOSTAT_OFF_MODE = 0x1;
    public static final int DEVICE_THERMOSTAT_FAN_LOW = 1;
    public static final int DEVICE_THERMOSTAT_FAN_HIGH = 3;
    public static final int DEVICE_THERMOSTAT_FAN_AUTO = 4;
    public static final int DEVICE_THERMOSTAT_FAN_OFF = 0;
    public static final int DEVICE_THERMOSTAT_VENT_FAN_OFF = 0;
    public static final int DEVICE_THERMOSTAT_VENT_FAN_LOW = 0x32;
    public static final int DEVICE_THERMOSTAT_VENT_FAN_MEDIUM = 0x64;
    public static final int DEVICE_THERMOSTAT_VENT_FAN_HIGH = 0xC8;

    public static final int OPERATE_THERMOSTAT_FAN = 14;
    public static final int OPERATE_THERMOSTAT_COOL_ON = 11;
    public static final int OPERATE_THERMOSTAT_HEAT_ON = 12;
    public static final int OPERATE_THERMOSTAT_AUTO_ON = 13;
    public static final int OPERATE_THERMOSTAT_AUTO_ON_2 = 20;
    public static final int OPERATE_THERMOSTAT_AUX_HEAT = 15;

    public static final int FLOW_IN = 1;
    public static final int FLOW_OUT = 2;
    public static final float TEMPERATURE_SCALE_MAX = 1735;
    public static final float TEMPERATURE_SCALE_MIN = -273;
    /**
     * One quantity step is 1/32 degree, matching the multiply by 0x20 in
     * getQuantityFromTemperture.
     */
    public static final float TEMPERATURE_SCALE_UNIT = 0.03125f;

    private String mHeat;


    private int mEnvTempQuantity;
    private int mMode;
    // fan mode per thermostat mode; heater mode is indexed by mode + heater source
    private int[] mFanMode = new int[64];
    /**
     * Setpoints in quantity units, kept within MIN_TEMPERATURE_QUALITY..MAX_TEMPERATURE_QUALITY by
     * their setters; init sets both from 78 F, which converts to 9553.
     */
    private int mCoolTempQuantity, mHeatTempQuantity;
    /**
     * Heat source, HEATER_SOURCE_GAS or HEATER_SOURCE_ELECTRIC, which is added to the heater mode
     * to choose its fan slot; it is -1 when the heat description is null or empty.
     */
    private int mSource;

    //AC VENT control
    private int mVentMode;
    private int mVentFan;
    private int mVentFlow;
    private int mVentEnvTempQuantity;

    private boolean mbVentEnable;
    private boolean mbVentFlowEnable;

    private int mSchedule;

    /**
     * Only stored and read here; nothing in this class consults it.
     */
    private boolean sendingCommand;


    /**
     * Resets the mode to off and fills the fan slots with defaults: slot 1 gets off, slot 2 gets
     * low, and slots 4, 16, 9 and 12 get auto, where 9 and 12 are heater mode 8 plus gas 1 or
     * electric 4.
     */
    public void init() {

        mMode = DEVICE_THERMOSTAT_OFF_MODE;
        mFanMode[DEVICE_THERMOSTAT_OFF_MODE] = DEVICE_THERMOSTAT_FAN_OFF;
        mFanMode[DEVICE_THERMOSTAT_FAN_MODE] = DEVICE_THERMOSTAT_FAN_LOW;
        mFanMode[DEVICE_THERMOSTAT_COOLER_MODE] = DEVICE_THERMOSTAT_FAN_AUTO;
        mFanMode[DEVICE_THERMOSTAT_AUTO_MODE] = DEVICE_THERMOSTAT_FAN_AUTO;
        mFanMode[DEVICE_THERMOSTAT_HEATER_MODE + HEATER_SOURCE_GAS] = DEVICE_THERMOSTAT_FAN_AUTO;
        mFanMode[DEVICE_THERMOSTAT_HEATER_MODE + HEATER_SOURCE_ELECTRIC] = DEVICE_THERMOSTAT_FAN_AUTO;
        mCoolTempQuantity = getQuantityFromTemperture(DEFAULT_COOLER_TEMPERATURE);
        mHeatTempQuantity = getQuantityFromTemperture(DEFAULT_HEATER_TEMPERATURE);
        mSchedule = 0;
        // The source comes from substrings of the heat description; if the description contains
        // neither "Gas" nor "Electric", mSource keeps whatever value it already had.
        if ((mHeat == null) || mHeat.equals(""))
            mSource = -1;
        else if (mHeat.indexOf("Gas") >= 0)
            mSource = HEATER_SOURCE_GAS;
        else if (mHeat.indexOf("Electric") >= 0)
            mSource = HEATER_SOURCE_ELECTRIC;

        mVentMode = VENT_OFF;
        mVentFan = DEVICE_THERMOSTAT_VENT_FAN_LOW;
        mVentFlow = FLOW_OUT;

    }

    public void setHeat(String heat) {
        mHeat = heat;
    }

    public String getHeat() {
        return mHeat;
    }

    public void setEnvTempQuantity(int temp) {
        mEnvTempQuantity = temp;
    }

    public int getEnvTempQuantity() {
        return mEnvTempQuantity;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * In heater mode the slot is offset by the source, so gas and electric heat keep separate fan
     * settings, e.g. 8 + 4 = 12 for electric; other modes use the mode value itself as the index.
     */
    public void setFanMode(int mode) {
        if (mMode != DEVICE_THERMOSTAT_HEATER_MODE)
            mFanMode[mMode] = mode;
        else
            mFanMode[mMode + mSource] = mode;
    }

    public int getFanMode() {
        if (mMode != DEVICE_THERMOSTAT_HEATER_MODE)
            return mFanMode[mMode];
        else
            return mFanMode[mMode + mSource];
    }

    public void setCoolTempQuantity(int temp) {
        // Clamps into the quantity range, e.g. 10000 is stored as 9760 and 9000 as 9120.
        if (temp < MIN_TEMPERATURE_QUALITY)
            temp = MIN_TEMPERATURE_QUALITY;
        mCoolTempQuantity = temp > MAX_TEMPERATURE_QUALITY ? MAX_TEMPERATURE_QUALITY : temp;
    }

    public int getCoolTempQuantity() {
        return mCoolTempQuantity;
    }

    public void setHeaterTempQuantity(int temp) {
        // Same clamp as the cooling setpoint.
        if (temp < MIN_TEMPERATURE_QUALITY)
            temp = MIN_TEMPERATURE_QUALITY;
        mHeatTempQuantity = temp > MAX_TEMPERATURE_QUALITY ? MAX_TEMPERATURE_QUALITY : temp;
    }

    public int getHeaterTempQuantity() {
        return mHeatTempQuantity;
    }

    public void setSource(int s) {
        mSource = s;
    }

    public int getSource() {
        return mSource;
    }

    public void setVentMode(int mode) {
        mVentMode = mode;
    }

    public int getVentMode() {
        return mVentMode;
    }

    public void setVentFan(int fan) {
        mVentFan = fan;
    }

    public int getVentFan() {
        return mVentFan;
    }

    public void setVentFlow(int flow) {
        mVentFlow = flow;
    }

    public int getVentFlow() {
        return mVentFlow;
    }

    public void setVentEnvTempQuantity(int temp) {
        mVentEnvTempQuantity = temp;
    }

    public int getVentEnvTempQuantity() {
        return mVentEnvTempQuantity;
    }

    public void setSchedule(int schedule) {
        mSchedule = schedule;
    }

    public int getSchedule() {
        return mSchedule;
    }

    public void setVentEnable(boolean b) {
        mbVentEnable = b;
    }

    public boolean getVentEnable() {
        return mbVentEnable;
    }

    public void setVentFlowEnable(boolean b) {
        mbVentFlowEnable = b;
    }

    public boolean getVentFlowEnabled() {
        return mbVentFlowEnable;
    }

    /**
     * Converts Fahrenheit to a quantity: 78 F is 25.56 C, adding 273 gives 298.56, times 32 gives
     * 9553.8, which the cast truncates to 9553.
     */
    public static int getQuantityFromTemperture(float temp) {
        return (int) ((CelisusFromFahrenheit(temp) - HVACItem.TEMPERATURE_SCALE_MIN) * 0x20);
    }

    /**
     * Reverses getQuantityFromTemperture, though not exactly because of that truncation: 9553
     * gives 25.53 C, about 77.96 F.
     */
    public static float getTempertureFromQuantity(int quanity) {
        return FahrenheitFromCelsius(HVACItem.TEMPERATURE_SCALE_MIN + quanity * HVACItem.TEMPERATURE_SCALE_UNIT);
    }

    public void setSendingCommand(boolean b) {
        sendingCommand = b;
    }

    public boolean isSendingCommand() {
        return sendingCommand;
    }

    private static float CelisusFromFahrenheit(float temp) {
        return (temp - 32) * 5 / 9;
    }

    private static float FahrenheitFromCelsius(float temp) {
        return temp * 9 / 5 + 32;
    }
}
