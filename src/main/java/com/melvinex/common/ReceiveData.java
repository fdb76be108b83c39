/*
 * Parses and rebuilds a reply frame made of three big-endian 16-bit fields (type, host address, IO
 * address), a result byte at offset 6, and then any payload bytes. getTypeName and getState decode
 * a few device types from the parsed fields.
 */
package com.melvinex.common;

public class ReceiveData
{
    public short type;
    public short hostAddress;
    public short ioAddress;
    public byte result;
    public byte[] data;

    public ReceiveData(){}

    public void fromBytes(byte[] bytes)
    {
        // The input must hold at least 7 bytes or indexing throws. With exactly 7 bytes, data is
        // left null.
        this.type = getShort(bytes[0],bytes[1]);
        this.hostAddress = getShort(bytes[2],bytes[3]);
        this.ioAddress = getShort(bytes[4],bytes[5]);
        this.result = bytes[6];

        this.data = null;
        if(bytes.length>7)
        {
            this.data = new byte[bytes.length-7];
            System.arraycopy(bytes,7,this.data,0,this.data.length);
        }
    }

    public byte[] getByte()
    {
        byte[] bytes = new byte[7 + ((this.data!=null)?this.data.length:0)];

        bytes[0] = (byte)((type >> 8) & 0xFF);
        bytes[1] = (byte)(type & 0xFF);
        bytes[2] = (byte)((hostAddress >> 8) & 0xFF);
        bytes[3] = (byte)(hostAddress & 0xFF);
        bytes[4] = (byte)((ioAddress >> 8) & 0xFF);
        bytes[5] = (byte)(ioAddress& 0xFF);
        bytes[6] = result;

        if(this.data!=null)
            System.arraycopy(data,0,bytes,7,data.length);

        return bytes;
    }

    public byte[] getData(){return this.data;}

    public String getTypeName()
    {
        switch (this.type)
        {
        case Equip.DEVICE_TYPE_TANK:
            return "ID_BCM_CATEGORY_TANK_SENSOR";
        case Equip.DEVICE_TYPE_VOLTAGE:
            return "ID_BCM_CATEGORY_VOLTAGE_SENSOR";
        case Equip.DEVICE_TYPE_LIGHT:
            return "ID_BCM_CATEGORY_LIGHT_GROUP";
        }

        return "";
    }

    public int getAddress()
    {
        return this.ioAddress;
    }

    public void setType(int type)
    {
        this.type = (short)type;
    }

    public int getType(){return this.type;}

    public String getState()
    {
        switch (this.type)
        {
            case Equip.DEVICE_TYPE_LIGHT://light
                // Gives the first payload byte as a signed decimal, so 0xFF reads as -1. A light
                // reply with no payload throws here.
                return String.valueOf(this.data[0]);
        }

        return "";
    }

    public String getName()
    {
        return "";
    }

    private String getDeviceDataString(byte[] data)
    {
        if(data == null)
            return "";

        return "";
    }

    /**
     * Masking the low byte stops sign extension. For 0x12 and 0xF4 the sum is 0x1200 + 0xF4 =
     * 0x12F4, whereas the unmasked -12 would give 0x11F4.
     */
    private short getShort(byte b0, byte b1){ return (short)((b0 << 8) + (b1 & 0xFF));}
}
