/*
 * Bridges the app to a remote cloud service through one shared ApplicationServiceImpl. A singleton
 * logs in on a background thread, sends device commands as JSON and turns incoming cloud events
 * into ReceiveData for RVCanReceive. init must run before anything touches the service, because it
 * creates the service and registers the event listener and a connectivity receiver. Credentials
 * are kept in the "Setting" preferences of whichever activity SingleState reports as current, and
 * login results, timeouts and logout alerts are posted to that activity's UI thread. Floor plans
 * are fetched from the cloud, cut out of the response text and written to a file that EquipManager
 * then loads.
 */
package com.melvinex.connect;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melvinex.common.Equip;
import com.melvinex.common.Ncsp3NewCommand;
import com.melvinex.common.Ncsp3UpdateEvent;
import com.melvinex.common.Ncsp3UpdateReceive;
import com.melvinex.common.ReceiveData;
import com.melvinex.common.SendData;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.listener.LoginResultListener;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsalia.iot.remoteapp.EventDispatcher;
import com.elsalia.iot.remoteapp.EventListener;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.MobileVo;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class CloudControl {

    public static String defaultURL = "https://iot-cloud.example/rest/iov/";
    /**
     * connect passes this value to login, so reassigning it affects only logins started
     * afterwards.
     */
    public static String URL = defaultURL;
    private static String ACCOUNT = "Account";
    private static String PASSWORD = "Password";

    private static volatile CloudControl sThis = null;
    private static volatile ApplicationServiceImpl sCloudService = null;
    /**
     * True while a login thread is in flight. connect checks and sets it under a lock, and the
     * UI-thread callback clears it only after the listener has run.
     */
    private static Boolean sbCloudConnectingThread = false;

    private Activity mAct;
    private JsonObject mResultObject;
    private Gson gson = new Gson();
    /**
     * Tracks login attempts. On the first attempt it goes from 0 to 1. On each later attempt it is
     * above zero, so the old session is logged out, the count drops to 0 and then returns to 1.
     */
    private int loginCount;
    /**
     * Bound to the thread that constructs the instance; the login timeout is posted here and
     * removed from here.
     */
    private Handler mHandler = new Handler();

    private boolean enableCloudMenu = false;

    /**
     * Result codes for the public syncFloorPlan. The private overload it delegates to returns only
     * FAILED or SUCCESS.
     */
    public final int FLOORPLAN_SYNC_ALREADY = 1;
    public final int FLOORPLAN_SYNC_FAILED = 2;
    public final int FLOORPLAN_SYNC_SUCCESS = 3;

    public static CloudControl getInstance() {
        // Creates the shared instance the first time it finds none and returns that instance on
        // later calls.
        if (sThis == null)
            sThis = new CloudControl();

        return sThis;
    }

    /**
     * Must run before any method that touches sCloudService. The service and event listener are
     * created once per process. The receiver is registered on the application context, so it
     * outlives the activity passed here.
     */
    public void init(Activity activity) {
        mAct = activity;

        if (sCloudService == null) {
            sCloudService = new ApplicationServiceImpl();
            EventDispatcher.addEventListener(mEventListener);
        }

        registerConnectionReceiver(mAct);
    }

    /**
     * The receiver is also subscribed to the two wifi actions, but onReceive acts only on the
     * connectivity action.
     */
    public void registerConnectionReceiver(Activity activity) {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
        mIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        activity.getApplicationContext().registerReceiver(broadcastReceiver, mIntentFilter);
    }

    public ApplicationServiceImpl getCloudService() {
        return sCloudService;
    }

    /**
     * Depends on init having created sCloudService first.
     */
    public boolean isConnected() {
        return sCloudService.isConnected();
    }

    /**
     * Returns true at once; the real outcome reaches the listener later on the UI thread. If
     * another login is in flight or the service is already connected, the thread returns early and
     * the listener is never called.
     */
    public synchronized boolean connect(final LoginResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudControl cloud = CloudControl.getInstance();
                ApplicationServiceImpl cloudService = cloud.getCloudService();

                // The flag test and the flag set happen under one lock, so two threads cannot both
                // pass the check.
                synchronized (sbCloudConnectingThread) {
                    if (sbCloudConnectingThread || cloudService.isConnected())
                        return;

                    if (loginCount > 0) {
                        disconnect();
                        loginCount--;
                    }

                    loginCount++;
                    sbCloudConnectingThread = true;
                }

                // The login payload carries the stored account and password, the device ID from
                // getUUID, the OS name, manufacturer, model, the push token held by SingleState
                // and the app version.
                String appVersion = getAppVersion();
                final CustomerVo customerVo = new CustomerVo();
                final MobileVo mobileVo = new MobileVo();
                customerVo.setMail(cloud.getAccount());
                customerVo.setPassword(cloud.getPassword());
                mobileVo.setCustomer(customerVo);
                mobileVo.setAppID(cloud.getUUID());
                mobileVo.setMobileOS("Android");
                mobileVo.setMobileManufacturer(Build.MANUFACTURER);
                mobileVo.setMobileModel(Build.MODEL);
                SingleState state = SingleState.getInstance();
                mobileVo.setMobileToken(state.getToken());
                mobileVo.setAppVersion(appVersion);

                JsonObject jsonObject = null;
                try {
                    // If login blocks for more than 30 seconds, mTimeoutThread shows a timeout
                    // alert. The alert is cancelled only when the UI callback below runs, so a
                    // slow success can still be preceded by that alert.
                    mHandler.postDelayed(mTimeoutThread, 30*1000);
                    String result = cloudService.login(CloudControl.URL, mobileVo);
                    // On any failure, including a parse or cast error, jsonObject stays null, a
                    // logout is attempted and the listener receives null.
                    jsonObject = (JsonObject) new JsonParser().parse(result);

                } catch (Exception e) {
                    try {
                        cloudService.logout();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                final BaseActivity activity = state.getCurrentActivity();
                // Stored in a field so that the UI-thread runnable can read it.
                mResultObject = jsonObject;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mHandler.removeCallbacks(mTimeoutThread);
                        listener.loginResult(mResultObject);
                        sbCloudConnectingThread = false;
                    }
                });
            }
        }).start();

        return true;
    }

    /**
     * Returns the installed versionName, or "" when the package lookup fails.
     */
    public String getAppVersion() {
        PackageInfo info = null;

        try {
            PackageManager pm = mAct.getPackageManager();
            info = pm.getPackageInfo(mAct.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A package with no version name returns null here, not "".
        return  info != null ? info.versionName : "";
    }

    public void disconnect() {
        Log.i("debug", "Cloud disconnect --->");

        ApplicationServiceImpl cloudService = getCloudService();
        try {
            cloudService.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each numeric field is sent as its decimal string and the payload as hex, so data {0x01,
     * (byte)0xAB} becomes "01AB". The command is wrapped as the single entry of an Ncsp3NewCommand
     * and serialized with Gson.
     */
    public void send(SendData _send) {

        Ncsp3NewCommand.Cmd cmd = new Ncsp3NewCommand.Cmd();
        cmd.setType(String.valueOf(_send.type));
        cmd.setHostAddress(String.valueOf(_send.hostAddress));
        cmd.setIOAddress(String.valueOf(_send.ioAddress));
        cmd.setOpeator(String.valueOf(_send.operate));
        cmd.setData(getStringFromByte(_send.data));
        Ncsp3NewCommand ncsp3 = new Ncsp3NewCommand();
        ncsp3.init();
        ncsp3.addCmd(cmd);
        fireCommand(gson.toJson(ncsp3));
    }

    public void fireCommand(String jsonString) {
        // While disconnected the command is silently dropped; service errors are only printed.
        if (sCloudService.isConnected()) {
            try {
                sCloudService.fireIoVCommand(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getFloorPlanGUID() {
        // Returns "" when disconnected, which callers cannot tell apart from an empty GUID.
        if (!sCloudService.isConnected())
            return "";

        return sCloudService.getFloorPlanGUID();
    }

    public String getFloorPlan() {
        if (!sCloudService.isConnected())
            return "";

        String floorplan = "";
        try {
            floorplan = sCloudService.getLocalFloorPlan();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return floorplan;
    }

    /**
     * Below Android 10, when READ_PHONE_STATE is granted and the telephony device ID is non-null,
     * that ID is returned. Otherwise the secure ANDROID_ID is returned. The system services come
     * from the current activity, but the permission is checked against mAct.
     */
    public String getUUID() {
        final BaseActivity activity = SingleState.getInstance().getCurrentActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager manager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                String imei = manager.getDeviceId();
                if (imei != null)
                    return imei;
            }
        }

        return Settings.Secure.getString(activity.getContentResolver()
                , Settings.Secure.ANDROID_ID);
    }

    /**
     * Stored in plain text under the key "Account" through writeData.
     */
    public void setAccount(String account) {
        writeData(ACCOUNT, account);
    }

    public String getAccount() {

        return readData(ACCOUNT);
    }

    public void setPassword(String password) {
        writeData(PASSWORD, password);
    }

    public String getPassword() {

        return readData(PASSWORD);
    }

    /**
     * Widens the byte result of the private overload to int.
     */
    public int syncFloorPlan(String sdcardPath, SingleState state, EquipManager equipManager, boolean isAppInit) {

        // Only the path and the equipment manager are used
        return syncFloorPlan(sdcardPath, equipManager);
    }

    public void setEnableCloudMenu(boolean enable) {
        enableCloudMenu = enable;
    }

    /**
     * The connectivity receiver resets this to false whenever the network reports a state other
     * than connected.
     */
    public boolean isEnableCloudMenu() {
        return enableCloudMenu;
    }

    /**
     * Returns only FLOORPLAN_SYNC_FAILED or FLOORPLAN_SYNC_SUCCESS. FAILED means not connected, an
     * empty or malformed response, or a failed write; the stored file is then not loaded.
     */
    private byte syncFloorPlan(String sdcardPath, EquipManager equipManager) {

        String strFloorPlan = getFloorPlan();
        if ("".equals(strFloorPlan))
            return FLOORPLAN_SYNC_FAILED;

        // Extract the floor plan json from the response value
        String floorplan = "";
        try {
            JSONObject jObject;
            jObject = new JSONObject(strFloorPlan);
            String decodeFloorPlan = jObject.getString("ResponseValue");
            // The key "floorplanjsonstr" is 16 characters, so adding 19 skips the key and the
            // three characters after it. A missing key fails the sync.
            int keyIndex = decodeFloorPlan.indexOf("floorplanjsonstr");
            if (keyIndex < 0)
                return FLOORPLAN_SYNC_FAILED;
            String jsonString = decodeFloorPlan.substring(keyIndex + 19);
            // Drops the last two characters of the remainder. A remainder shorter than two throws,
            // which is caught and fails the sync.
            floorplan = jsonString.substring(0, jsonString.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
            return FLOORPLAN_SYNC_FAILED;
        }

        // The file is written to sdcardPath/DCFloorPlan.json, but loadFloorPlanFile is given only
        // the bare file name.
        String fileName = "DCFloorPlan.json";
        String strSDCardPath = sdcardPath + "/" + fileName;
        File file = new File(strSDCardPath);
        // The result of mkdirs is not checked; if the directory cannot be made, the write below
        // throws and the sync fails.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // Write floor plan json to file
        try (FileOutputStream stream = new FileOutputStream(strSDCardPath)) {
            // Encodes with the platform default charset.
            stream.write(floorplan.getBytes());
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return FLOORPLAN_SYNC_FAILED;
        }

        equipManager.loadFloorPlanFile(fileName);

        return FLOORPLAN_SYNC_SUCCESS;
    }

    /**
     * Uses the current activity from SingleState, so a current activity must be set. commit writes
     * synchronously and its boolean result is ignored.
     */
    private void writeData(String title, String data) {
        BaseActivity curActivity = SingleState.getInstance().getCurrentActivity();
        SharedPreferences settings = curActivity.getSharedPreferences(
                "Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(title, data);
        editor.commit();
    }

    private String readData(String title) {
        BaseActivity curActivity = SingleState.getInstance().getCurrentActivity();
        SharedPreferences settings = curActivity.getSharedPreferences("Setting",
                Context.MODE_PRIVATE);

        // A key that was never stored reads back as "".
        return settings.getString(title, "");
    }

    /**
     * Passes the appwaslogin message into the common cloud logout path.
     */
    private void applogout() {
        BaseActivity curActivity = SingleState.getInstance().getCurrentActivity();
        String errorString = curActivity.getResources().getString(R.string.appwaslogin);

        cloudlogout(errorString);
    }

    /**
     * On the UI thread this logs out, pushes a lost-connection ReceiveData with null data to
     * RVCanReceive and then shows the given message in an alert, in that order.
     */
    private void cloudlogout(final String errorString) {
        BaseActivity curActivity = SingleState.getInstance().getCurrentActivity();
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnect();

                ReceiveData rdata = new ReceiveData();
                rdata.type = Equip.DEVICE_TYPE_LOST_CONNECTION_MSG;
                rdata.data = null;
                RVCanReceive.getInstance().recive(rdata);

                BaseActivity.showBasicAlertDialog(errorString);
            }
        });
    }

    /**
     * Passes the dcoffline message into the common cloud logout path.
     */
    private void dclogout() {
        BaseActivity curActivity = SingleState.getInstance().getCurrentActivity();
        final String errorString = curActivity.getResources().getString(R.string.dcoffline);

        cloudlogout(errorString);
    }

    /**
     * Receives every event the EventDispatcher delivers from the cloud service, and is registered
     * once when init creates the service.
     */
    private EventListener mEventListener = new EventListener() {

        public void processSysEvent(String jsonString) {

            JsonParser jsonParser = new JsonParser();
            // The cast assumes the event text is a JSON object; any other JSON type throws a
            // ClassCastException out of this method.
            JsonObject jsonObject = (JsonObject) jsonParser.parse(jsonString);
            Log.d("Cloud", jsonString);
            // Events that carry a ResponseCode are system messages. "0125" leads to applogout,
            // "0126" leads to dclogout, and any other code is ignored.
            if (jsonObject.get("ResponseCode") != null) {

                final String responseCode = jsonObject.get("ResponseCode").getAsString();
                //雲端訊息
                if (responseCode.equals("0125")) {
                    applogout();
                }
                if (responseCode.equals("0126")) {
                    dclogout();
                }
            } else {
                // Otherwise the event is first read as an update list, and each item is converted
                // and dispatched in order. Short.valueOf and Byte.valueOf parse decimal strings,
                // and a non-numeric field throws out of the listener because nothing here catches
                // it.
                Ncsp3UpdateReceive _event = gson.fromJson(jsonString, Ncsp3UpdateReceive.class);
                if (_event != null && _event.getReceive() != null) {
                    for (int index = 0; index < _event.getItemCount(); index++) {
                        Ncsp3UpdateReceive.Receive _item = _event.getItem(index);
                        ReceiveData rdata = new ReceiveData();
                        rdata.type = Short.valueOf(_item.getType());
                        rdata.hostAddress = Short.valueOf(_item.getHostAddress());
                        rdata.ioAddress = Short.valueOf(_item.getIOAddress());
                        rdata.result = Byte.valueOf(_item.getResult());
                        rdata.data = getByteFromString(_item.getData());
                        RVCanReceive.getInstance().recive(rdata);
                    }
                } else {
                    // Fallback shape: only the first equipment, first category and first item are
                    // used, and hostAddress is left at its default. Any missing level throws, and
                    // the exception is caught and printed.
                    Ncsp3UpdateEvent _response = gson.fromJson(jsonString, Ncsp3UpdateEvent.class);
                    ReceiveData rdata = new ReceiveData();
                    try {
                        rdata.type = Short.valueOf(_response.getEquipment().get(0).getCategory().get(0).getId());
                        rdata.ioAddress = Short.valueOf(_response.getEquipment().get(0).getCategory().get(0).getItems().get(0).getAddress());
                        rdata.result = Byte.valueOf(_response.getEquipment().get(0).getCategory().get(0).getItems().get(0).getResult());
                        rdata.data = getByteFromString(_response.getEquipment().get(0).getCategory().get(0).getItems().get(0).getData());
                        RVCanReceive.getInstance().recive(rdata);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Emits two uppercase hex digits per byte, so {0x0F, (byte)0xA0} gives "0FA0". Negative bytes
     * are formatted as their unsigned value. null input gives "".
     */
    private String getStringFromByte(byte[] _data) {
        String s = "";
        if (_data == null)
            return s;

        for (int i = 0; i < _data.length; i++) {
            s += String.format("%02X", _data[i]);
        }

        return s;
    }

    /**
     * Inverse of getStringFromByte: "0FA0" gives {0x0F, (byte)0xA0}. An odd-length string drops
     * its last character, so "ABC" gives {(byte)0xAB}. null or "" gives null, and a non-hex pair
     * throws NumberFormatException.
     */
    private byte[] getByteFromString(String str) {

        if (str == null || str.equals(""))
            return null;

        int len = str.length();
        byte[] result = new byte[len / 2];
        for (int i = 0; i < len / 2; i++) {
            result[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
        }

        return result;
    }

    /**
     * Posted by connect and removed by its UI callback. When it fires, it looks up the current
     * activity again on the UI thread before reading the cloudtimeout string.
     */
    private Runnable mTimeoutThread = new Runnable() {
        @Override
        public void run() {
            SingleState state = SingleState.getInstance();
            final BaseActivity activity = state.getCurrentActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorstring = SingleState.getInstance().getCurrentActivity().getResources().getString(R.string.cloudtimeout);
                    BaseActivity.showBasicAlertDialog(errorstring);
                }
            });
        }
    };

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            SingleState state = SingleState.getInstance();
            BaseActivity activity = state.getCurrentActivity();

            // Only the connectivity action is handled; the wifi broadcasts fall through and do
            // nothing.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    // Activities of type 0 skip the reconnect prompt.
                    if (activity.getType() == 0)
                        return;

                    ConnectControl control = ConnectControl.getInstance();
                    // The connect dialog is offered only if a non-blank passcode is stored and
                    // ConnectControl is initialized, not connected and available to connect.
                    if (state.getPasscode().trim().length() > 0
                            && control.isInit()
                            && !control.isConnected()
                            && control.isConnectAvabile()) {
                        activity.showConnectDialog();
                    }

                } else {

                    // For any non-connected network state, a cloud session that has already
                    // dropped is logged out and a lost-connection message is pushed to
                    // RVCanReceive. The cloud menu is disabled whether or not the session is still
                    // up.
                    if (!isConnected()) {
                        disconnect();

                        ReceiveData rdata = new ReceiveData();
                        rdata.type = Equip.DEVICE_TYPE_LOST_CONNECTION_MSG;
                        rdata.data = null;
                        RVCanReceive.getInstance().recive(rdata);
                    }

                    enableCloudMenu = false;
                }
            }
        }
    };
}
