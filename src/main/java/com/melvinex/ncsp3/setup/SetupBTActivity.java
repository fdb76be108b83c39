/*
 * Keeps two lists in step with BTControl: update rebuilds the paired list from the bonded devices
 * and the found list from what the scan listener gathered, then refreshes both adapters. Taps go
 * to pressDevice, which either pairs or connects. Scan and bond results arrive on mScanListener
 * and reach the views through runOnUiThread. Link state comes in through noticeConnected and
 * lostConnection, and both end in update. onPause stops the scan and resets its button.
 */
package com.melvinex.ncsp3.setup;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.common.ReceiveData;
import com.melvinex.connect.BTControl;
import com.melvinex.connect.BTListener;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

/**
 * Bluetooth setup: lists the paired controllers (names containing NCSPDC) and, apart, those a
 * scan found. Tapping a found one pairs it; tapping a paired one makes it the default controller
 * and connects to it; a long press on a paired one offers to unpair it.
 */
public class SetupBTActivity extends BaseActivity {
	private DeviceAdapter mPairedAdapter;
	private DeviceAdapter mFoundAdapter;
	private TextView mtxtConnectState;
	private Button mbtnScan;

	/** Paired controllers, and those a scan found that are not paired yet. */
	private ArrayList<BluetoothDevice> mPaired = new ArrayList<BluetoothDevice>();
	private ArrayList<BluetoothDevice> mFoundUnpaired = new ArrayList<BluetoothDevice>();
	/**
	 * Every device the scan listener has reported, paired or not, at most one per address; devices
	 * reported by a bond change enter here whatever their name.
	 */
	private ArrayList<BluetoothDevice> mFound = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewIndex(SETUP_BT_VIEW);
		setContentView(LayoutManager.getBTLayout());

		TextView txtTitle = (TextView) findViewById(R.id.textTitle);
		txtTitle.setText(getResources().getString(R.string.Bluetooth));

		initUI();

		Button btnBack2 = (Button) findViewById(R.id.btnBack2);
		btnBack2.setBackgroundResource(R.drawable.buttonback);
		btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToSetup();
			}
		});

		Button btnBack = (Button) findViewById(R.id.btnBack);
		setBackButtonState(btnBack);
		// The top back button is left with no click handler; leaving goes through btnBack2 to the
		// setup screen.
		btnBack.setOnClickListener(null);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		// Rebuilds the lists on every return to the screen, so pairs made or removed elsewhere in
		// the meantime are shown.
		update();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stopScan drops this screen's listener before cancelling discovery, so Scaned never
		// arrives to re-enable the button; recoverScan does that here instead.
		BTControl.getInstance().stopScan();
		recoverScan();
	}

	private void initUI() {
		Button btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToHome();
			}
		});

		Button btnSetting = (Button) findViewById(R.id.btnSetting);
		btnSetting.setBackgroundResource(R.drawable.setting_highlight);

		Button btnInfo = (Button) findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToInfo();
			}
		});

		Button btnWarning = (Button) findViewById(R.id.btnWarningLight);
		setWarningLightButton(btnWarning);
		decorateWarningButton(btnWarning);

		mtxtConnectState = (TextView) findViewById(R.id.txtConnectState);

		mbtnScan = (Button) findViewById(R.id.btnScan);
		mbtnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressScan();
			}
		});

		// The adapters hold these very list objects, so update must clear and refill them in
		// place; assigning new lists would leave the adapters showing stale ones.
		mPairedAdapter = new DeviceAdapter(mPaired);
		ListView listPaired = (ListView) findViewById(R.id.ListEquip);
		listPaired.setAdapter(mPairedAdapter);
		listPaired.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pressDevice(mPaired.get(position));
			}
		});
		listPaired.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showUnpairDialog(mPaired.get(position));
				return true;
			}
		});

		mFoundAdapter = new DeviceAdapter(mFoundUnpaired);
		ListView listFound = (ListView) findViewById(R.id.ListScan);
		listFound.setAdapter(mFoundAdapter);
		listFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pressDevice(mFoundUnpaired.get(position));
			}
		});
	}

	@Override
	public void update() {
		super.update();
		Button btnBack = (Button) findViewById(R.id.btnBack);
		setBackButtonState(btnBack);

		BTControl bt = BTControl.getInstance();
		mtxtConnectState.setText(getResources().getString(bt.isConnected() ? R.string.btconnected : R.string.btdisconnected));

		// The name check keeps other paired devices, such as headsets, out of this list.
		mPaired.clear();
		for (BluetoothDevice device : bt.getPairDevice()) {
			if (device.getName() != null && device.getName().contains(PAIR_DC_ID))
				mPaired.add(device);
		}
		// A found device drops out once it is bonded: after pairing it moves to the paired list,
		// provided its name contains PAIR_DC_ID.
		mFoundUnpaired.clear();
		for (BluetoothDevice device : mFound) {
			if (device.getBondState() != BluetoothDevice.BOND_BONDED)
				mFoundUnpaired.add(device);
		}
		mPairedAdapter.notifyDataSetChanged();
		mFoundAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by ConnectControl on the Bluetooth thread once the link is up.
	 */
	public void noticeConnected() {
		// Views may only be touched on the UI thread, so the refresh is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	/**
	 * BaseActivity leaves this screen as it is when the link drops or a connect fails, so the
	 * shown state is refreshed here.
	 */
	@Override
	public void lostConnection(ReceiveData recieveData) {
		super.lostConnection(recieveData);
		noticeConnected();
	}

	private void pressScan() {
		mbtnScan.setText(getResources().getString(R.string.scanning));
		// The button stays disabled until Scaned calls recoverScan. When discovery cannot start,
		// startScan calls Scaned at once on this thread, and runOnUiThread then runs recoverScan
		// immediately.
		mbtnScan.setEnabled(false);
		BTControl.getInstance().startScan(mScanListener);
	}

	private void recoverScan() {
		mbtnScan.setText(getResources().getString(R.string.scan));
		mbtnScan.setEnabled(true);
	}

	/**
	 * A found device is paired. A paired one becomes the default controller and is connected,
	 * dropping the link to another controller first.
	 */
	private void pressDevice(BluetoothDevice device) {
		BTControl bt = BTControl.getInstance();
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			// This only starts the bond. Its outcome reaches addDevice as a bond change while this
			// screen's scan listener is set, and update then moves the device.
			bt.pair(device);
			return;
		}

		SingleState state = SingleState.getInstance();
		String address = device.getAddress();
		// When a link is up and this device is already the default, nothing happens.
		if (bt.isConnected() && address.equals(state.getDefaultDC()))
			return;

		state.setDefautDC(address);
		// disconnectDC clears the connected flag before it returns, so connectDC below is not
		// turned away by its own already-connected check.
		if (bt.isConnected())
			bt.disconnectDC();
		// Shown until noticeConnected or lostConnection calls update with the real link state.
		mtxtConnectState.setText(getResources().getString(R.string.btconnecting));
		bt.connectDC(address);
		// Moves the check mark to the new default at once.
		mPairedAdapter.notifyDataSetChanged();
	}

	/**
	 * Unpairing the default controller also drops its link and clears the default.
	 */
	private void showUnpairDialog(final BluetoothDevice device) {
		final Dialog dialog = showCustomDialog(LayoutManager.getBTUnPairLayout());

		TextView message = (TextView) dialog.findViewById(R.id.textText);
		message.setText(message.getText() + "\n" + device.getName());

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				BTControl bt = BTControl.getInstance();
				SingleState state = SingleState.getInstance();
				if (device.getAddress().equals(state.getDefaultDC())) {
					bt.disconnectDC();
					// An empty address matches no device, so no row keeps its check mark.
					state.setDefautDC("");
				}
				bt.unpair(device);
				// The bond removal may finish later; its broadcast refreshes the list again only
				// while this screen's scan listener is set in BTControl.
				update();
			}
		});
		dialog.show();
	}

	/**
	 * Receives scan results and bond changes while a scan was started from this screen.
	 */
	private BTListener mScanListener = new BTListener() {
		// Only Scaned and addDevice act. BTControl sends link callbacks such as Connected to its
		// separate mListener, not to this scan listener.
		public void Scaned() {
			runOnUiThread(new Runnable() {
				public void run() {
					recoverScan();
				}
			});
		}

		public void addDevice(final BluetoothDevice device) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Replaces any entry with the same address, so repeated discovery hits and
					// bond changes keep one row per device with its latest object. Breaking right
					// after remove avoids a ConcurrentModificationException from the loop.
					for (BluetoothDevice found : mFound) {
						if (found.getAddress().equals(device.getAddress())) {
							mFound.remove(found);
							break;
						}
					}
					mFound.add(device);
					update();
				}
			});
		}

		public void Connected(String address) {
		}

		public void ConnectFailed() {
		}

		public void Disconnected() {
		}

		public void write(byte[] data) {
		}

		public void read(byte[] data) {
		}

		public void connectionProcess() {
		}
	};

	/**
	 * One row a device: its name, white when paired and grey when not, and a check mark on the
	 * default controller.
	 */
	private class DeviceAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> mDevices;

		DeviceAdapter(ArrayList<BluetoothDevice> devices) {
			mDevices = devices;
		}

		public int getCount() {
			return mDevices.size();
		}

		public Object getItem(int position) {
			return mDevices.get(position);
		}

		public long getItemId(int position) {
			// Rows are identified by position; every id is 0, and no handler here reads it.
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.adapter_twice_button, null);
			BluetoothDevice device = mDevices.get(position);
			boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;

			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			txtName.setText(device.getName() != null ? device.getName() : device.getAddress());
			txtName.setTextColor(bonded ? Color.WHITE : Color.GRAY);

			view.findViewById(R.id.txtDrag).setVisibility(View.GONE);
			ImageButton btnSelect = (ImageButton) view.findViewById(R.id.btnSelect);
			// the row handles the taps
			btnSelect.setFocusable(false);
			btnSelect.setClickable(false);
			// INVISIBLE keeps the slot, so names stay aligned between bonded and unbonded rows.
			btnSelect.setVisibility(bonded ? View.VISIBLE : View.INVISIBLE);
			// Compared against the stored default address, not the live link, so the mark shows
			// even while disconnected.
			boolean selected = device.getAddress().equals(SingleState.getInstance().getDefaultDC());
			btnSelect.setBackgroundResource(selected ? R.drawable.switch_selected : R.drawable.switch_empty);
			return view;
		}
	}
}
