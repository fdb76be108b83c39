/*
 * Builds and parses a command frame laid out as in ReceiveData, with an operation byte at offset 6
 * in place of the result.
 */
package com.melvinex.common;

public class SendData
{
    public short type;
    public short hostAddress;
    public short ioAddress;
    public byte operate;
    public byte[] data;

    public SendData(){}

    public byte[] getByte()
    {
        // Example: type 0x03, host 1, IO 5, operate 0x01 and no data give 00 03 00 01 00 05 01. A
        // null data array adds nothing after the header.
        byte[] bytes = new byte[7 + ((this.data!=null)?this.data.length:0)];

        bytes[0] = (byte)((type >> 8) & 0xFF);
        bytes[1] = (byte)(type & 0xFF);
        bytes[2] = (byte)((hostAddress >> 8) & 0xFF);
        bytes[3] = (byte)(hostAddress & 0xFF);
        bytes[4] = (byte)((ioAddress >> 8) & 0xFF);
        bytes[5] = (byte)(ioAddress & 0xFF);
        bytes[6] = operate;

        if(this.data!=null)
            System.arraycopy(data, 0, bytes, 7, data.length);

        return bytes;
    }

    public void fromBytes(byte[] bytes)
    {
        this.type = getShort(bytes[0],bytes[1]);
        this.hostAddress = getShort(bytes[2],bytes[3]);
        this.ioAddress = getShort(bytes[4],bytes[5]);

        this.operate = bytes[6];

        this.data = null;
        // Only bytes past the 7-byte header become payload, so a frame of exactly 7 bytes leaves
        // data null.
        if(bytes.length>7)
        {
            this.data = new byte[bytes.length-7];
            System.arraycopy(bytes,7,this.data,0,this.data.length);
        }
    }

    private String getDeviceDataString(byte[] data)
    {
        if(data == null)
            return "";

        return "";
    }


    private short getShort(byte b0, byte b1){ return (short)((b0 << 8) + (b1 & 0xFF));}
}
