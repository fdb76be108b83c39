/*
 * Keeps a link from the app to a controller, over Bluetooth or through a cloud login, and reports
 * each outcome as a ReceiveData message passed to RVCanReceive. The single lazily created instance
 * must have init called first, because init registers mListener with BTControl and sets up
 * CloudControl. connect runs a polling thread that tries paired devices and then falls back to the
 * cloud, and tryToBT runs a slower loop that retries the saved default address. The two threads
 * share plain boolean flags with the Bluetooth callbacks in mListener, and those callbacks end the
 * threads by setting or clearing the flags.
 */
package com.melvinex.connect;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.melvinex.common.Equip;
import com.melvinex.common.ReceiveData;
import com.melvinex.data.SingleState;
import com.melvinex.listener.LoginResultListener;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.setup.SetupBTActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Set;

public class ConnectControl {
    public static final String RVOFFLINE = "RV Offline.";
    public static final String DCOFFLINE = "dcoffline";

    private static ConnectControl sThis;

    /**
     * Runs on its own HandlerThread, so runChangeConnected and the delayed tasks never run on the
     * caller's thread.
     */
    private Handler mHandler;

    private boolean mInit = false;
    /**
     * Set only by Connected and cleared by ConnectFailed and Disconnected; the connect loop exits
     * once it is true.
     */
    private boolean mbBTConnected = false;
    /**
     * Keeps the connect loop from issuing another connectDC every 3 seconds while an attempt still
     * waits for its callback.
     */
    private boolean mbBTConnecting = false;
    /**
     * Allows only one connect polling thread at a time; each exit path of that thread clears it.
     */
    private boolean mbConnectRunning = false;
    /**
     * True while the tryToBT loop is wanted; while true, the connect loop skips its own Bluetooth
     * attempts and Connected takes the retry path.
     */
    private boolean mbTryBTRunning = false;
    /**
     * Set by runChangeConnected after a successful retry, so the tryToBT thread stops at its next
     * check.
     */
    private boolean mbEndTryBT = false;
    private boolean enableBtMenu = false;

    private ConnectControl() {
        HandlerThread ht = new HandlerThread("ConnectControl_Handler");
        ht.start();
        mHandler = new Handler(ht.getLooper());
    }

    public static ConnectControl getInstance() {
        if (sThis == null) {
            synchronized (ConnectControl.class) {
                if (sThis == null) {
                    sThis = new ConnectControl();
                }
            }
        }
        return sThis;
    }

    /**
     * Returns false and does nothing on later calls, so the listener and cloud are set up only
     * once.
     */
    public boolean init(Activity context) {
        if (mInit) {
            return false;
        }
        //connect init
        BTControl bt = BTControl.getInstance();
        bt.init(context);
        bt.setListener(mListener);
        CloudControl cloud = CloudControl.getInstance();
        cloud.init(context);
        mInit = true;

        return true;
    }

    public boolean isInit() {
        return mInit;
    }

    public boolean isConnected() {
        BTControl bt = BTControl.getInstance();
        CloudControl cloud = CloudControl.getInstance();

        return bt.isConnected() || cloud.isConnected();
    }

    public boolean isConnectAvabile() {
        // DC Connect available.
        SingleState savedValues = SingleState.getInstance();
        // Needs at least one paired device whose name contains "NCSPDC" and a non-blank saved
        // default, but does not check that the default is one of those devices.
        boolean bPair = getPairDevice().isEmpty() == false && savedValues.getDefaultDC().trim().length() > 0;

        // Cloud Service available.
        CloudControl cloud = CloudControl.getInstance();
        // getCurrentActivity must return non-null here, or this line throws NullPointerException.
        NetworkInfo ni = (((ConnectivityManager) savedValues.getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());

        // The cloud counts only with both account and password non-empty and an active network
        // that reports itself available.
        boolean bCloud = !(cloud.getAccount().equals("") || cloud.getPassword().equals(""))
                && ni != null
                && ni.isAvailable();
        return bPair || bCloud;
    }

    /**
     * A second call while the polling thread runs returns at once without starting another.
     */
    public void connect() {
        if (mbConnectRunning) {
            return;
        }
        Log.i("debug", "Auto Sync [BT/Cloud - start to connect]: " + System.currentTimeMillis());
        mbConnectRunning = true;
        new Thread(new Runnable() {
            public void run() {
                final SingleState savedValues = SingleState.getInstance();
                while (true) {
                    // The retry thread issues its own connectDC calls, so this loop leaves
                    // Bluetooth to it while it runs.
                    if (mbTryBTRunning == false) { //not running try BT
                        BTControl bt = BTControl.getInstance();
                        ArrayList<BluetoothDevice> al = getPairDevice();
                        if (!al.isEmpty() && !mbBTConnecting) {
                            String sDefault = savedValues.getDefaultDC();
                            boolean bConnect = false;

                            for (int i = 0; i < al.size(); i++) {
                                if (sDefault.equals(al.get(i).getAddress())) {
                                    mbBTConnecting = true;
                                    bt.connectDC(sDefault);
                                    bConnect = true;
                                    break;
                                }
                            }

                            // a single paired controller becomes the default one
                            if (!bConnect && al.size() == 1) {
                                savedValues.setDefautDC(al.get(0).getAddress());
                                sDefault = savedValues.getDefaultDC();
                                mbBTConnecting = true;
                                bt.connectDC(sDefault);
                            }
                        }
                    }
                    try {
                        // The 3 second wait gives the Connected callback time to set mbBTConnected
                        // before the cloud is considered.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mbBTConnected) {
                        mbBTConnecting = false;
                        mbConnectRunning = false;
                        return;
                    }
                    NetworkInfo ni = (((ConnectivityManager) savedValues
                            .getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());

                    CloudControl cloud = CloudControl.getInstance();
                    // The login is only started here; the loop ends whatever the result, which
                    // arrives later in loginResultListener.
                    if (ni != null && ni.isAvailable() == true
                            && !(cloud.getAccount().equals("") || cloud.getPassword()
                            .equals(""))) {
                        cloud.connect(loginResultListener);
                        mbConnectRunning = false;
                        return;
                    } else {
                        if (cloud.isConnected()) {
                            mbConnectRunning = false;
                            return;
                        }
                    }
                    // Without demo mode, a cloud connection or a Bluetooth connection, the loop
                    // keeps polling every 3 seconds with no limit.
                    if (savedValues.isDemoMode()) {
                        if (savedValues.isDemoMode()) {
                            mbConnectRunning = false;
                            return;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Turns the cloud login reply into a popup message; in demo mode it drops the cloud link and
     * reports a lost connection instead.
     */
    private LoginResultListener loginResultListener = new LoginResultListener() {
        @Override
        public void loginResult(JsonObject JsonResult) {
            if (SingleState.getInstance().isDemoMode() == true) {
                Log.e("Cloud", "Demo mode is turn on");
                CloudControl.getInstance().disconnect();
                ReceiveData rd = new ReceiveData();
                rd.type = Equip.DEVICE_TYPE_LOST_CONNECTION_MSG;
                rd.data = null;
                RVCanReceive.getInstance().recive(rd);
                return;
            }

            // rd serves as a failure marker: it becomes non-null when the reply is null, is JSON
            // null, or lacks ResponseCode, and every such case ends with popup result 10.
            ReceiveData rd = null;
            String Response_code = "";
            if (JsonResult == null) {
                Log.e("Cloud", "Command doen't have result");
                rd = new ReceiveData();
            }
            if(JsonResult != null && !JsonResult.isJsonNull()) {
                if(JsonResult.get("ResponseCode") == null) {
                    Response_code = null;
                } else {
                    Response_code = JsonResult.get("ResponseCode").getAsString();
                }
                if (Response_code == null) {
                    Log.e("Cloud", "Command result parser fail");
                    rd = new ReceiveData();
                }
            } else if (JsonResult != null) {
                Log.e("Cloud", "Command result parser fail");
                rd = new ReceiveData();
            }
            if (rd != null) {
                // A fresh object replaces the marker so that only the fields set below are filled
                // in.
                rd = new ReceiveData();
                rd.type = Equip.DEVICE_TYPE_POPUP_MSG;
                rd.data = null;
                rd.result = 10;
                RVCanReceive.getInstance().recive(rd);
                return;
            }

            // Reaching here means ResponseCode was present, so Response_code is non-null for the
            // comparisons below.
            rd = new ReceiveData();
            rd.type = Equip.DEVICE_TYPE_POPUP_MSG;
            rd.data = null;

            // Mapping: "0121" or "0124" gives 20, "0122" gives 30, "0123" gives 40, and any other
            // code gives 50 with the ResponseStatus text attached.
            if (Response_code.equals("0121") || Response_code.equals("0124")) {
                rd.result = 20;
            } else if (Response_code.equals("0122")) {
                rd.result = 30;
            } else if (Response_code.equals("0123")) {
                rd.result = 40;
            } else {
                rd.result = 50;
                String sMessage = null;
                if(JsonResult.get("ResponseStatus") != null && !JsonResult.get("ResponseStatus").isJsonNull()) sMessage = JsonResult.get("ResponseStatus").getAsString();
                // getBytes uses the platform default charset; a missing or JSON-null
                // ResponseStatus leaves data null.
                rd.data = (sMessage != null) ? sMessage.getBytes() : null;
            }

            RVCanReceive.getInstance().recive(rd);
        }
    };

    public BTListener getListener() {
        return mListener;
    }

    public void tryToBT() {
        if (mbTryBTRunning) {
            return;
        }
        mbTryBTRunning = true;
        new Thread(new Runnable() {
            public void run() {
                final SingleState savedValues = SingleState.getInstance();
                // Each pass waits 20 s, tries the default address if one is saved, then waits 10
                // s, so a stop request may take up to about 30 s to be noticed. Demo mode ends the
                // thread at the top of a pass.
                while (mbTryBTRunning) {
                    if (savedValues.isDemoMode()) {
                        return;
                    }
                    try {
                        Thread.sleep(20000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BTControl bt = BTControl.getInstance();
                    String sDefault = savedValues.getDefaultDC();
                    if (!sDefault.equals("")) {
                        bt.connectDC(sDefault);
                    }
                    try {
                        Thread.sleep(10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mbEndTryBT) {
                        // Reset so that a later tryToBT run is not stopped by a leftover request.
                        mbEndTryBT = false;
                        return;
                    }
                }
            }
        }, "try_bt").start();
    }

    public boolean isBTConnected() {
        return mbBTConnected;
    }

    /**
     * Sends popup result 60 and asks the retry thread to end. ConnectFailed and Disconnected
     * remove it, so a pending one is not delivered after the link drops.
     */
    private Runnable runChangeConnected = new Runnable() {
        public void run() {
            ReceiveData rd = new ReceiveData();
            rd.type = Equip.DEVICE_TYPE_POPUP_MSG;
            rd.result = 60;
            rd.data = null;
            RVCanReceive.getInstance().recive(rd);

            mbEndTryBT = true;
        }
    };

    private BTListener mListener = new BTListener() {
        public void Scaned() {
        }

        // Demo mode drops the new link at once and skips the flag updates and the setup screen
        // notice.
        public void Connected(String address) {
            enableBtMenu = false;
            SingleState savedValues = SingleState.getInstance();
            if (savedValues.isDemoMode() == true) {
                BTControl.getInstance().disconnectDC();
                return;
            } else {
                if (mbTryBTRunning == false) {
                    mbBTConnected = true;
                    mbBTConnecting = false;
                    UIControl.getInstance().getFloorPlanGUID();
                } else {
                    mbBTConnected = true;
                    mbBTConnecting = false;
                    savedValues.getCurrentActivity().sendBTCommand();
                    mHandler.postDelayed(runChangeConnected, 0L);
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            UIControl.getInstance().getFloorPlanGUID();
                        }
                    }, 500);
                }
            }
            // The setup screen is told of the connection and the connected address is saved.
            BaseActivity ba = savedValues.getCurrentActivity();
            if (ba != null && ba instanceof SetupBTActivity) {
                savedValues.setBtMac(address);
                ((SetupBTActivity) ba).noticeConnected();
            }
        }

        // Clears both flags so the connect loop may issue a new connectDC on its next pass; the
        // retry loop keeps running.
        public void ConnectFailed() {
            mbBTConnected = false;
            mbBTConnecting = false;

            mHandler.removeCallbacks(runChangeConnected);
            ReceiveData rd = new ReceiveData();
            rd.type = Equip.DEVICE_TYPE_LOST_CONNECTION_MSG;
            rd.data = null;
            RVCanReceive.getInstance().recive(rd);
        }

        // Also stops the retry loop, which ends at its next flag check, and turns the Bluetooth
        // menu off.
        public void Disconnected() {
            enableBtMenu = false;
            mbBTConnected = false;
            mbBTConnecting = false;
            mbTryBTRunning = false;

            mHandler.removeCallbacks(runChangeConnected);
            ReceiveData rd = new ReceiveData();
            rd.type = Equip.DEVICE_TYPE_LOST_CONNECTION_MSG;
            rd.data = null;
            RVCanReceive.getInstance().recive(rd);
        }

        public void write(byte[] data) {
        }

        public void read(byte[] data) {
        }

        // Reports popup result 70 and stops the retry loop.
        public void connectionProcess() {
            mbTryBTRunning = false;
            ReceiveData rd = new ReceiveData();
            rd.type = Equip.DEVICE_TYPE_POPUP_MSG;
            rd.result = 70;
            // Example: menu still disabled gives data {0}; already enabled gives {1}.
            rd.data = (enableBtMenu == false) ? new byte[]{0} : new byte[]{1};
            RVCanReceive.getInstance().recive(rd);
            // the BT menu becomes available one second after the connection process
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if(enableBtMenu) {
                        return;
                    }
                    // Connected and Disconnected set it back to false.
                    enableBtMenu = true;
                }
            }, 1000);
        }

        public void addDevice(BluetoothDevice device) {

        }
    };

    /**
     * Here only the cloud side sends the lost-connection message; the retry loop is stopped in
     * either case.
     */
    public void disconnect() {
        BTControl bt = BTControl.getInstance();
        if (bt.isConnected()) {
            bt.disconnectDC();
        }

        CloudControl cloud = CloudControl.getInstance();
        if (cloud.isConnected()) {
            cloud.disconnect();

            ReceiveData rd = new ReceiveData();
            rd.type = Equip.DEVICE_TYPE_LOST_CONNECTION_MSG;
            rd.data = null;
            RVCanReceive.getInstance().recive(rd);
        }
        mbTryBTRunning = false;
    }

    /**
     * Keeps bonded devices whose name contains "NCSPDC" and skips unnamed ones; a null set gives
     * an empty list, so callers never get null.
     */
    private ArrayList<BluetoothDevice> getPairDevice() {
        BTControl bt = BTControl.getInstance();
        Set<BluetoothDevice> pairedDevices = bt.getPairDevice();
        ArrayList<BluetoothDevice> al = new ArrayList<BluetoothDevice>();

        if (pairedDevices != null) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName() != null) {
                    if (device.getName().contains("NCSPDC")) {
                        al.add(device);
                    }
                }
            }
        }
        return al;
    }

    public boolean isEnableBtMenu() {
        return enableBtMenu;
    }
}
