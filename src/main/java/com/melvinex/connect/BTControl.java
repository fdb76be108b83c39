package com.melvinex.connect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.melvinex.common.ReceiveData;
import com.melvinex.ncsp3.BaseActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton for the Bluetooth link to the controller (DC): an RFCOMM serial-port socket to a
 * paired device. The serial stream has no framing of its own, so every frame, both ways, is
 * preceded by its size as a little-endian 16-bit value, the way RVCanReceiveDC reads the frames
 * packed in a state report. Connecting, reading and writing each run on their own thread, so no
 * call here blocks the UI thread.
 */
public class BTControl {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BTControl sThis;

	private Context mContext;
	private BluetoothAdapter mAdapter;
	private BTListener mListener;
	private BTListener mScanListener;
	private Handler mWriteHandler;

	/** The open link; both are null while disconnected. Guarded by this. */
	private BluetoothSocket mSocket;
	private OutputStream mOut;
	private volatile boolean mbConnected = false;
	private boolean mbConnecting = false;

	/**
	 * Writes run one at a time, in call order, on this handler thread.
	 */
	private BTControl() {
		HandlerThread ht = new HandlerThread("BTControl_Writer");
		ht.start();
		mWriteHandler = new Handler(ht.getLooper());
	}

	public static BTControl getInstance() {
		if (sThis == null) {
			synchronized (BTControl.class) {
				if (sThis == null) {
					sThis = new BTControl();
				}
			}
		}
		return sThis;
	}

	/**
	 * Only the first call takes effect. Discovery and bond broadcasts are received on the
	 * application context, so they outlive the activity passed here.
	 */
	public void init(Activity context) {
		if (mContext != null) {
			return;
		}
		mContext = context.getApplicationContext();
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void setListener(BTListener listener) {
		mListener = listener;
	}

	public boolean isConnected() {
		return mbConnected;
	}

	/**
	 * Never null and never throws: without an adapter, or when it refuses, the set is empty.
	 */
	public Set<BluetoothDevice> getPairDevice() {
		try {
			if (mAdapter != null) {
				Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
				if (devices != null) {
					return devices;
				}
			}
		} catch (Exception e) {
			Log.e("BT", "Can not read paired devices: " + e);
		}
		return new HashSet<BluetoothDevice>();
	}

	/**
	 * Opens the link to the paired device with this address on a new thread. Each attempt ends in
	 * exactly one of Connected or ConnectFailed. Does nothing while connected or connecting.
	 */
	public void connectDC(final String mac) {
		synchronized (this) {
			if (mbConnected || mbConnecting) {
				return;
			}
			mbConnecting = true;
		}
		new Thread(new Runnable() {
			public void run() {
				BluetoothSocket socket = null;
				DataInputStream in;
				try {
					BluetoothDevice device = null;
					for (BluetoothDevice paired : getPairDevice()) {
						if (paired.getAddress().equals(mac)) {
							device = paired;
						}
					}
					if (device == null) {
						throw new IOException("not paired: " + mac);
					}
					// discovery slows a connection down
					if (mAdapter.isDiscovering()) {
						mAdapter.cancelDiscovery();
					}
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					in = new DataInputStream(socket.getInputStream());
					synchronized (BTControl.this) {
						mOut = socket.getOutputStream();
						mSocket = socket;
						mbConnected = true;
						mbConnecting = false;
					}
				} catch (Exception e) {
					Log.e("BT", "Connect to " + mac + " failed: " + e);
					closeSocket(socket);
					synchronized (BTControl.this) {
						mbConnecting = false;
					}
					if (mListener != null) {
						mListener.ConnectFailed();
					}
					return;
				}
				if (mListener != null) {
					mListener.Connected(mac);
				}
				readFrames(socket, in);
			}
		}, "bt_connect").start();
	}

	/**
	 * Closes the link and fires Disconnected once. Nothing happens when no link is up. It does not
	 * wait for the reader, so it may be called from inside any callback.
	 */
	public void disconnectDC() {
		BluetoothSocket socket;
		synchronized (this) {
			socket = mSocket;
		}
		if (closeLink(socket) && mListener != null) {
			mListener.Disconnected();
		}
	}

	/**
	 * Queues one whole frame for the writer thread and returns at once. Nothing is sent while
	 * disconnected.
	 */
	public void write(final byte[] data) {
		if (!mbConnected || data == null) {
			return;
		}
		mWriteHandler.post(new Runnable() {
			public void run() {
				BluetoothSocket socket;
				OutputStream out;
				synchronized (BTControl.this) {
					socket = mSocket;
					out = mOut;
				}
				if (out == null) {
					return;
				}
				byte[] frame = new byte[data.length + 2];
				frame[0] = (byte) (data.length & 0xFF);
				frame[1] = (byte) ((data.length >> 8) & 0xFF);
				System.arraycopy(data, 0, frame, 2, data.length);
				try {
					out.write(frame);
					out.flush();
				} catch (IOException e) {
					Log.e("BT", "Write failed: " + e);
					if (closeLink(socket) && mListener != null) {
						mListener.Disconnected();
					}
					return;
				}
				if (mListener != null) {
					mListener.write(data);
				}
			}
		});
	}

	/**
	 * Reader loop of one link: cuts the stream into frames and hands each to the receive side
	 * until the stream ends or fails.
	 */
	private void readFrames(BluetoothSocket socket, DataInputStream in) {
		byte[] head = new byte[2];
		try {
			while (true) {
				in.readFully(head);
				byte[] frame = new byte[(head[0] & 0xFF) + ((head[1] & 0xFF) << 8)];
				in.readFully(frame);
				if (mListener != null) {
					mListener.read(frame);
				}
				// a frame shorter than the 7-byte header carries nothing to parse
				if (frame.length < 7) {
					continue;
				}
				ReceiveData receiveData = new ReceiveData();
				receiveData.fromBytes(frame);
				UIListener receiver = UIControl.getInstance().getListener();
				if (receiver != null) {
					receiver.recive(receiveData);
				}
			}
		} catch (IOException e) {
			Log.i("BT", "Link closed: " + e);
		}
		if (closeLink(socket) && mListener != null) {
			mListener.Disconnected();
		}
	}

	/**
	 * True only for the call that closed this link, so Disconnected fires once per link.
	 */
	private boolean closeLink(BluetoothSocket socket) {
		synchronized (this) {
			if (socket == null || socket != mSocket) {
				return false;
			}
			mSocket = null;
			mOut = null;
			mbConnected = false;
		}
		closeSocket(socket);
		return true;
	}

	private void closeSocket(BluetoothSocket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for controllers; each found one comes to listener.addDevice, and listener.Scaned comes
	 * when the search ends (at once when it can not start). A running search goes on.
	 */
	public void startScan(BTListener listener) {
		mScanListener = listener;
		boolean started = false;
		try {
			if (mAdapter != null) {
				started = mAdapter.isDiscovering() || mAdapter.startDiscovery();
			}
		} catch (Exception e) {
			Log.e("BT", "Can not scan: " + e);
		}
		if (!started && listener != null) {
			listener.Scaned();
		}
	}

	public void stopScan() {
		mScanListener = null;
		try {
			if (mAdapter != null && mAdapter.isDiscovering()) {
				mAdapter.cancelDiscovery();
			}
		} catch (Exception e) {
			Log.e("BT", "Can not stop scan: " + e);
		}
	}

	/**
	 * Starts pairing; the outcome comes as a bond change to the scan listener.
	 */
	public boolean pair(BluetoothDevice device) {
		try {
			if (mAdapter != null && mAdapter.isDiscovering()) {
				mAdapter.cancelDiscovery();
			}
			return device.createBond();
		} catch (Exception e) {
			Log.e("BT", "Can not pair " + device.getAddress() + ": " + e);
			return false;
		}
	}

	/**
	 * removeBond is not in the public API, so it is called by reflection.
	 */
	public boolean unpair(BluetoothDevice device) {
		try {
			Method removeBond = device.getClass().getMethod("removeBond");
			return (Boolean) removeBond.invoke(device);
		} catch (Exception e) {
			Log.e("BT", "Can not unpair " + device.getAddress() + ": " + e);
			return false;
		}
	}

	/**
	 * Discovery results and bond changes go to the scan listener only, while one is set. Found
	 * devices are passed on only when their name marks them as controllers.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BTListener listener = mScanListener;
			if (listener == null) {
				return;
			}
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				listener.Scaned();
				return;
			}
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null) {
				return;
			}
			String name = device.getName();
			if (BluetoothDevice.ACTION_FOUND.equals(action)
					&& (name == null || !name.contains(BaseActivity.PAIR_DC_ID))) {
				return;
			}
			listener.addDevice(device);
		}
	};
}
