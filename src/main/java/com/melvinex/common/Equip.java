/*
 * Integer codes for the fields of the seven-byte frames handled by SendData and ReceiveData,
 * grouped as operation codes, device type codes, DC operator codes and small IO address numbers.
 * The OPERATE_ codes fit the one-byte operate field, while type codes go in a 16-bit field.
 * ReceiveData switches on some of the type codes to name and decode incoming frames. Values are
 * unique only within a group: 0x03 is DEVICE_TYPE_LIGHT as a type but OPERATE_IN as an operation.
 * Read each code by the field it came from.
 */
package com.melvinex.common;

/*
消息constant
type : 装置定义
hostAddress: 地址
ioAddress : IO address
data : data

 */
public class Equip
{
    /**
     * Zero is used by no other constant in this class, so a field left at its default value reads
     * as unknown.
     */
    public static final int Unknown = 0x00;

    /**
     * Operation codes 1 to 6 each fit in the single operate byte that SendData writes at offset 6.
     */
    public static final int OPERATE_ON = 0x01;
    public static final int OPERATE_OFF = 0x02;
    public static final int OPERATE_IN = 0x03;
    public static final int OPERATE_OUT = 0x04;
    public static final int OPERATE_PLAY = 0x05;
    public static final int OPERATE_STOP = 0x06;

    /**
     * ReceiveData compares its short type field against these codes, so each must fit in 16 bits.
     * The list is not in numeric order, so scan all of it before picking a new value.
     */
    public static final int DEVICE_TYPE_LIGHT = 0x03;
    public static final int DEVICE_TYPE_SLIDE = 0x04;
    public static final int DEVICE_TYPE_TANK = 0x05;
    public static final int DEVICE_TYPE_VOLTAGE = 0x06;
    public static final int DEVICE_TYPE_AWNING = 0x07;
    public static final int DEVICE_TYPE_HITCH = 0x08;
    public static final int DEVICE_TYPE_WATER_PUMP = 0x09;
    public static final int DEVICE_TYPE_WATER_HEATER = 0x0A;
    public static final int DEVICE_TYPE_DIGITAL_INPUT = 0x0C;
    public static final int DEVICE_TYPE_TRIGGER = 0x0B;
    public static final int DEVICE_TYPE_DATE_TIME = 0x0D;
    public static final int DEVICE_TYPE_GENERATOR = 0x0E;
    public static final int DEVICE_TYPE_MESSAGE = 0x0F;
    public static final int DEVICE_TYPE_BCM_VERSION = 0x10;
    public static final int DEVICE_TYPE_GENERATOR_HOURMETER = 0x14;
    public final static int DEVICE_TYPE_JACK = 0x41;//ASCII A
    public final static int DEVICE_TYPE_ALARM = 0x42;//ASCII B
    public final static int DEVICE_TYPE_HVAC = 0x44;//ASCII D
    public static final int DEVICE_TYPE_LIGHT_SHORTCUT = 0x43;//ASCII C

// Fan
    public final static int DEVICE_TYPE_ROOF_FAN = 0x13;
    /**
     * Shares 0x1D with DEVICE_TYPE_BCM_FUNCTION. A switch on the type field cannot carry both as
     * case labels, and a 0x1D type cannot be told apart by its value alone.
     */
    public static final int DEVICE_TYPE_DC_ALARM = 0x1D;
    public static final int DEVICE_TYPE_DM_RV = 0x1C;
    public static final int DEVICE_TYPE_THERMOSTAT = 0x11;
    public static final int DEVICE_TYPE_THERMOSTAT_AMBIENT = 0x12;
    public static final int DEVICE_TYPE_DIMMER = 0x19;
    public static final int DEVICE_TYPE_TANK_HEATER = 0x29;
    public static final int DEVICE_TYPE_BCM_NOTIFICATIONS = 0x1F;
    public static final int DEVICE_TYPE_BCM_FUNCTION = 0x1D;
    public static final int DEVICE_TYPE_BCM_GENERATOR = 0x1E;
    public static final int DEVICE_TYPE_BCM_TRIGGER_CONFIGURATION = 0x21;
    public static final int DEVICE_TYPE_DOWNLOAD = 0x16;
    public static final int DEVICE_TYPE_RESET = 0x17;
    public static final int DEVICE_TYPE_ACK = 0x18;
    public static final int DEVICE_TYPE_GET_STATUS = 0x1A;
    public static final int DEVICE_TYPE_GET_BCM_STATUS = 0x1B;

// AC power
    public static final int DEVICE_TYPE_ATS_AC = 0x23;
    public static final int DEVICE_TYPE_INVERTER_AC = 0x24;
    public static final int DEVICE_TYPE_CHARGER_AC = 0x25;
    public static final int DEVICE_TYPE_CHARGER_BATTERY = 0x26;
// Event type
    public final static int DEVICE_TYPE_POPUP_MSG = 0xF0;
    public final static int DEVICE_TYPE_LOST_CONNECTION_MSG = 0xF1;


    //for DC
    public final static int DEVICE_TYPE_DC = 0x1000;
    public final static int DEVICE_TYPE_DC_ACK = 0x1001;

    /**
     * Several operator codes reuse values from other groups (0x01 here equals OPERATE_ON), so read
     * them only alongside a DC type code.
     */
    public final static int OPEATOR_DC_GETMACADDRESS = 0x01;
    public final static int OPEATOR_DC_SETACCOUNT = 0x02;
    public final static int OPEATOR_DC_PASSWORD = 0x03;
    public final static int OPEATOR_DC_LOGIN = 0x04;

    public final static int OPEATOR_DC_GET_GENERATOR_SCHDULE = 0x10;
    public final static int OPEATOR_DC_SET_GENERATOR_SCHDULE = 0x11;
    public final static int OPEATOR_DC_UPDATE_GENERATOR_SCHDULE = 0x12;
    public final static int OPEATOR_DC_GET_HVAC_SCHDULE = 0x14;
    public final static int OPEATOR_DC_SET_HVAC_SCHDULE = 0x15;
    public final static int OPEATOR_DC_UPDATE_HVAC_SCHDULE = 0x16;

    public final static int OPEATOR_DC_HUGH_DATA = 0x30;
    public final static int OPEATOR_DC_HUGH_DATA_ACK = 0x31;
    public final static int OPEATOR_DC_SET_DIMMER_LIGHT = 0x33;
    public final static int OPEATOR_DC_ACK = 0x60;

    public final static int OPEATOR_DC_GET_FLOORPLAN = 0x21;//request floorplan
    public final static int OPEATOR_DC_GET_FLOORPLAN_GUID = 0x20;//request floorplan
    public final static int OPEATOR_DC_GET_DIMMER_STATE = 0x32;

    public final static int OPEATOR_DC_HVAC_UPDATE_NOTIFICATION = 0x50;//request hvac update
    public final static int OPERATOR_DC_GET_SETTINGS_NOTIFICATIONS = 0x70;
    public final static int OPERATOR_DC_UPDATE_SETTINGS_NOTIFICATIONS = 0x71;
    public final static int OPERATOR_HVAC_CURRENT_DM_RV_ERROR = 0x76;
    public final static int OPEATOR_DC_CONFIRM_CONNECTION = 0x09;
    public final static int OPEATOR_DC_GET_CURRENT_STATE = 0x40;// request current state.

    /**
     * IO numbers repeat across devices (1 is DEVICE_IO_AWNING_1, DEVICE_IO_DC_1 and
     * DEVICE_IO_DIGITAL_INPUT_ALARM), so each only has meaning together with its device type.
     */
    public static final int DEVICE_IO_LIGHT_INTERIOR = 5;
    public static final int DEVICE_IO_GENERATOR_ACTIVE_TYPE = 9;
    public static final int DEVICE_IO_SET_GENERATOR_ACTIVE_TYPE = 10;

    public final static int DEVICE_IO_AWNING_1 = 1;
    public final static int DEVICE_IO_AWNING_2 = 2;

    /**
     * Written in decimal: 21 is 0x15, right after DEVICE_TYPE_GENERATOR_HOURMETER (0x14), and no
     * other type code uses it.
     */
    public static final int DEVICE_TYPE_GENERATOR_ACTIVE_TYPE = 21;

    public final static int DEVICE_WATERHEATER_STATE_KNOWN = 6;
    public final static int DEVICE_WATERHEATER_STATE_GAS = 7;
    public final static int DEVICE_WATERHEATER_STATE_ELECTRIC = 8;
    public final static int DEVICE_WATERHEATER_STATE_BOTH = 9;

    public final static int DEVICE_IO_DIGITAL_INPUT_ALARM = 1;
    public final static int DEVICE_IO_ALARM_TO_OCP = 13;

    public final static int DEVICE_IO_GENERATOR_FAULT_FIRST_CODE = 5;
    public final static int DEVICE_IO_GENERATOR_FAULT_SECOND_CODE = 6;
    public final static int DEVICE_IO_GENERATOR_HOURMETER_TIME = 7;
    public final static int DEVICE_IO_SET_GENERATOR_HOURMETER_TIME = 8;

    public final static int DEVICE_IO_DC_1 = 1;
    public final static int DEVICE_IO_DC_2 = 2;
    public final static int DEVICE_IO_DC_3 = 3;

    public final static int DEVICE_IO_TRAVEL_LOCK_STATUS = 22;
    public final static int DEVICE_IO_TRAVEL_LOCK = 23;
    public final static int DEVICE_IO_TANK_HEATER_1 = 34;
    public final static int DEVICE_IO_TANK_HEATER_2 = 35;


    public final static int DEVICE_IO_GET_BCM_STATUS = 16;
}
