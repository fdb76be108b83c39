package com.melvinex.connect;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks of BTControl. They run on BTControl's worker threads (connect, reader, writer) or on
 * the thread that delivers Bluetooth broadcasts, never on a caller's thread.
 */
public interface BTListener {
	/** Discovery has finished. */
	void Scaned();

	/** The link to the controller at address is up; BTControl.isConnected() is already true. */
	void Connected(String address);

	/** A connectDC attempt ended without a link. */
	void ConnectFailed();

	/** A link that was up has gone down, by disconnectDC or by the stream closing. */
	void Disconnected();

	/** A frame has been written to the controller. */
	void write(byte[] data);

	/** A whole frame has been read from the controller. */
	void read(byte[] data);

	void connectionProcess();

	/** Discovery found a controller, or a device's bond state changed. */
	void addDevice(BluetoothDevice device);
}
