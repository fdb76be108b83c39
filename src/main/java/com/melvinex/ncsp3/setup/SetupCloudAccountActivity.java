/*
 * Drives a screen where the user signs in to a cloud account or registers one for a DC. Login goes
 * through CloudControl.connect with this activity as listener, and loginResult may then sync the
 * floor plan on a worker thread before marking the account connected. Registration is a chain: the
 * confirm dialog asks the DC for its address, ToRegister sends the cloud request on a worker
 * thread, RegisterResult answers a success by sending the account to the DC, and updateCloud
 * passes each DC reply on to the next step, password and then login. The Login and Register
 * buttons are recomputed from the cloud and BTControl state and the two text fields after each
 * step, and the navigation buttons stay off while a request is pending.
 */
package com.melvinex.ncsp3.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinex.common.AppManager;
import com.melvinex.common.Equip;
import com.melvinex.common.LayoutManager;
import com.melvinex.common.ReceiveData;
import com.melvinex.common.SendData;
import com.melvinex.connect.BTControl;
import com.melvinex.connect.CloudControl;
import com.melvinex.connect.ConnectControl;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.listener.LoginResultListener;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.utility.FunctionUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DealerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.MobileVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the LoginResultListener passed to CloudControl.connect in pressLogin, so login replies
 * arrive in loginResult.
 */
public class SetupCloudAccountActivity extends BaseActivity implements LoginResultListener {
    private EditText medtAccount, medtPassword;
    private Button mbtLogin, mbtnRegister;
    /**
     * True from the moment ToRegister passes its guard until the request ends; while true, further
     * ToRegister calls return at once.
     */
    private boolean mbRegistering;
    /**
     * DC address of the last register request, kept so a "0103" reply can resend the request with
     * nUpdateDevice 1.
     */
    private String mstrAddress;
    /**
     * Created in onCreate, so it posts to the main thread; it carries the register timeout and the
     * steps the login worker hands back to the UI.
     */
    private Handler mHandler;
    /**
     * Posted 30 seconds after a register request returns and removed by RegisterResult and
     * loginResult; if it fires, it shows the timeout alert, turns the buttons back on, clears
     * mbRegistering so a new register can start, and resets the status line from the live cloud
     * state.
     */
    private Runnable mTimeoutThread = new Runnable() {

        @Override
        public void run() {
            SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBasicAlertDialog(getResources().getString(R.string.cloudtimeout));
                    recoverLogin();
                    mbRegistering = false;
                    TextView textView = (TextView) findViewById(R.id.txtConnectState);
                    CloudControl spreadTrumCloud = CloudControl.getInstance();
                    if(spreadTrumCloud.isConnected()){
                        textView.setText(getResources().getString(R.string.cloudconnected));
                    }else {
                        textView.setText(getResources().getString(R.string.clouddisconnected));
                    }
                }

            });
        }
    };
    /**
     * Hands the parsed register reply from the worker thread to the UI runnable; null when the
     * call threw or the reply was not a JSON object.
     */
    private JsonObject mResultObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewIndex(SETUP_CLOUD_ACCOUNT);
        setContentView(LayoutManager.getCloudAccountLayout());
        setTitle(getResources().getString(R.string.account2));
        mHandler = new Handler();

        initUI();
        initData();

        // btnBack2 goes back to the setup screen without the checkConnect step that home, back and
        // info run first.
        Button btnBack2 = (Button) findViewById(R.id.btnBack2);
        btnBack2.setBackgroundResource(R.drawable.buttonback);
        btnBack2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                pressToSetup();
            }

        });

        // The same button initUI wired to checkConnect and pressToSetup; its click listener is
        // removed here after setBackButtonState, so a tap on it runs no listener.
        Button btnSetBack = (Button) findViewById(R.id.btnBack);
        setBackButtonState(btnSetBack);
        btnSetBack.setOnClickListener(null);
    }

    /**
     * An overload taking String, not an override of Activity.setTitle; because String is the
     * closer match, the call in onCreate lands here and writes to the layout's own title view.
     */
    public void setTitle(String string) {
        TextView textView = (TextView) findViewById(R.id.textTitle);
        textView.setText(string);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        updatelogin();
        updateRegister();

        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initUI() {
        // Home, back and info each run checkConnect first, so leaving through them drops the cloud
        // session when both the cloud and BTControl links are up.
        Button btnHome = (Button) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkConnect();

                pressToHome();
            }
        });

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setBackgroundResource(R.drawable.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkConnect();

                pressToSetup();
            }
        });

        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkConnect();

                pressToInfo();
            }
        });

        Button btnWarningLight = (Button) findViewById(R.id.btnWarningLight);
        setWarningLightButton(btnWarningLight);
        decorateWarningButton(btnWarningLight);

        medtAccount = (EditText) findViewById(R.id.edtAccount);
        medtPassword = (EditText) findViewById(R.id.edtPassword);


        mbtLogin = (Button) findViewById(R.id.btnLogin);
        mbtLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In demo mode the button does nothing; otherwise it toggles, logging out when the
                // cloud is connected and logging in when it is not.
                SingleState singleState = SingleState.getInstance();
                if (singleState.isDemoMode()) {
                    return;
                }

                CloudControl spreadTrumCloud = CloudControl.getInstance();
                if(spreadTrumCloud.isConnected()){
                    pressLogout();
                }else {
                    pressLogin();
                }
            }
        });


        mbtnRegister = (Button) findViewById(R.id.btnRegister);
        mbtnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pressToRegister();
            }
        });
        // Both watchers recompute the buttons after every edit, so Login and Register turn on only
        // once the account looks like an email and the password is non-empty.
        medtAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updatelogin();
                updateRegister();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
        medtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updatelogin();
                updateRegister();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });
    }

    /**
     * initUI must run first: the fields and buttons it looks up are used here, and the setText
     * calls below already fire its watchers.
     */
    private void initData() {
        CloudControl spreadTrumCloud = CloudControl.getInstance();
        // Prefills the fields from the credentials CloudControl holds, which pressLogin and
        // ToRegister store there.
        medtAccount.setText(spreadTrumCloud.getAccount());
        medtPassword.setText(spreadTrumCloud.getPassword());

        TextView textView = (TextView) findViewById(R.id.txtConnectState);


        if(spreadTrumCloud.isConnected()){
            textView.setText(getResources().getString(R.string.cloudconnected));
        }else {
            textView.setText(getResources().getString(R.string.clouddisconnected));
        }

    }

    private void updatelogin(){
        CloudControl spreadTrumCloud = CloudControl.getInstance();
        if(spreadTrumCloud.isConnected()){
            mbtLogin.setText(getResources().getString(R.string.logout));
            mbtLogin.setEnabled(true);
        }else {
            String account = medtAccount.getText().toString();
            String password = medtPassword.getText().toString();

            if (isEmail(account) && !password.equals("")) {
                mbtLogin.setEnabled(true);
                mbtLogin.setTextColor(Color.WHITE);
            } else {
                mbtLogin.setEnabled(false);
                mbtLogin.setTextColor(Color.GRAY);
            }

            mbtLogin.setText(getResources().getString(R.string.login));
        }
    }

    /**
     * Register is enabled only when BTControl is connected, the cloud is not, and the same email
     * and password test as login passes; the colour and enable set first in that branch are
     * overwritten by the inner test.
     */
    private void updateRegister(){
        BTControl btControl = BTControl.getInstance();
        CloudControl spreadTrumCloud = CloudControl.getInstance();

        if(btControl.isConnected() && !spreadTrumCloud.isConnected()){
            mbtnRegister.setTextColor(Color.WHITE);
            mbtnRegister.setEnabled(true);
            String account = medtAccount.getText().toString();
            String password = medtPassword.getText().toString();

            if (isEmail(account) && !password.equals("")) {
                mbtnRegister.setEnabled(true);
                mbtnRegister.setTextColor(Color.WHITE);
            } else {
                mbtnRegister.setEnabled(false);
                mbtnRegister.setTextColor(Color.GRAY);
            }
        }else{
            mbtnRegister.setTextColor(Color.GRAY);
            mbtnRegister.setEnabled(false);
        }

        mbtnRegister.setText(getResources().getString(R.string.register));
    }

    /**
     * Disconnects and shows the disconnected state at once without waiting for any reply, then
     * recomputes both buttons so Login comes back.
     */
    private void pressLogout(){
        CloudControl spreadTrumCloud = CloudControl.getInstance();
        spreadTrumCloud.disconnect();
        TextView txtConnectState = (TextView) findViewById(R.id.txtConnectState);
        txtConnectState.setText(getResources().getString(R.string.clouddisconnected));

        updatelogin();
        updateRegister();
    }

    /**
     * Empty fields return with nothing changed.
     */
    private void pressLogin() {
        String account = medtAccount.getText().toString();
        String password = medtPassword.getText().toString();

        if (account.equals("") || password.equals("")) {
            return;
        }
        // Stored in CloudControl before connecting; initData reads them from there to prefill the
        // fields.
        CloudControl spreadTrumCloud = CloudControl.getInstance();
        spreadTrumCloud.setAccount(account);
        spreadTrumCloud.setPassword(password);

        // Locks Login, Register and the navigation buttons until loginResult or the timeout calls
        // recoverLogin.
        mbtLogin.setText(getResources().getString(R.string.login));
        mbtLogin.setEnabled(false);

        mbtnRegister.setTextColor(Color.GRAY);
        mbtnRegister.setEnabled(false);

        allButtonEnable(false);

        TextView txtConnectState = (TextView) findViewById(R.id.txtConnectState);
        txtConnectState.setText(getResources().getString(R.string.cloudconnecting));

        // The reply comes back through loginResult, since this activity is the listener.
        spreadTrumCloud.connect(this);
    }

    /**
     * Only the four top bar buttons; Login and Register are handled by updatelogin and
     * updateRegister.
     */
    private void allButtonEnable(boolean enabled) {
        Button btnHome = (Button) findViewById(R.id.btnHome);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        Button btnWarningLight = (Button) findViewById(R.id.btnWarningLight);

        btnHome.setEnabled(enabled);
        btnBack.setEnabled(enabled);
        btnInfo.setEnabled(enabled);
        btnWarningLight.setEnabled(enabled);
    }

    @Override
    public void loginResult(JsonObject jsonObject) {
        // The label is first set to disconnected; only the success path and the "0131" path set it
        // back to connected.
        final TextView txtConnectState = (TextView) findViewById(R.id.txtConnectState);
        txtConnectState.setText(getResources().getString(R.string.clouddisconnected));

        // Cancels any pending timeout, so a late timeout alert cannot follow this reply.
        mHandler.removeCallbacks(mTimeoutThread);

        // A missing, JSON null or code-less reply only restores the buttons, with no alert to the
        // user.
        if (jsonObject == null) {
            Log.e("Cloud", "Command doen't have result");
            recoverLogin();
            return;
        }

        if (jsonObject.isJsonNull()) {
            Log.e("Cloud", "Command result parser fail");
            recoverLogin();
            return;
        }

        // ResponseStatus may be absent or JSON null; either gives a null status, which the last
        // branch passes to the alert as is.
        String strResponseCode = jsonObject.get("ResponseCode") == null ? null
                : jsonObject.get("ResponseCode").getAsString();

        String strResponseStatus = jsonObject.get("ResponseStatus") == null || jsonObject.get("ResponseStatus").isJsonNull() ? null
                : jsonObject.get("ResponseStatus").getAsString();

        if (strResponseCode == null) {
            Log.e("Cloud", "Command result parser fail");
            recoverLogin();
            return;
        }

        // Both codes take the success path; the floor plan check runs on a new thread and every UI
        // change is posted back through mHandler. The method returns right after starting the
        // thread, so recoverLogin runs only at the end of the posted runnable.
        if (strResponseCode.equals("0121") || strResponseCode.equals("0124")) {
            Thread cthread = new Thread() {
                public void run() {
                    SingleState singleState = SingleState.getInstance();
                    EquipManager equipManager = EquipManager.getInstance();
                    CloudControl spreadTrumCloud = CloudControl.getInstance();

                    // The cloud menu is turned off during the check and set on again in the final
                    // runnable, which sets it on even when it was off to begin with.
                    boolean isEnableMenu = spreadTrumCloud.isEnableCloudMenu();
                    int nDelay = 0;
                    if (isEnableMenu) {
                        spreadTrumCloud.setEnableCloudMenu(false);
                    }

                    String floorPlanGUID = spreadTrumCloud.getFloorPlanGUID();
                    String localFloorPlanGUID = equipManager.getFloorPlanGUID();

                    // The cloud GUID arrives as a JSON string whose ResponseValue holds the GUID;
                    // if it cannot be parsed, the trace is printed and the default stays in place
                    // for the comparison.
                    String strFloorPlanGUID = "";
                    try {
                        JSONObject jsonResult = new JSONObject(floorPlanGUID);
                        strFloorPlanGUID = jsonResult.getString("ResponseValue");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only sync when the cloud floor plan differs from the local one
                    if (!localFloorPlanGUID.equals(strFloorPlanGUID)) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                showNotifyDialog(getResources().getString(R.string.syningfloorplan), false);
                            }
                        });
                        // Blocks this worker until the sync ends; the notify dialog shown just
                        // before is closed right after, whatever the result.
                        int nResult = spreadTrumCloud.syncFloorPlan(getFilesDir().getPath(), singleState, equipManager, true);
                        mHandler.post(new Runnable() {
                            public void run() {
                                closeSyncNotifyDialog();
                            }
                        });
                        // Only a result of 0x03 shows the done dialog, clears the selection and
                        // pushes the final step 500 ms later; any other result moves on with
                        // nDelay 0.
                        if (nResult == 0x03) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    showSyncDoneNotifyDialog(getResources().getString(R.string.syncfloorplandone), false);
                                }
                            });
                            AppManager.getInstance().resetSelected();
                            nDelay = 500;
                        }
                    }

                    // Runs on the main thread after nDelay ms, e.g. 0 when the GUIDs match and 500
                    // after a sync returning 0x03; it clears the sync flag, restores the menu,
                    // shows the passcode step, marks the label connected, queries state and
                    // recomputes the buttons.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            singleState.setSyncFloorPlan(false);
                            spreadTrumCloud.setEnableCloudMenu(true);

                            showPasscode();
                            txtConnectState.setText(getResources().getString(R.string.cloudconnected));

                            quaryStateCommand();

                            update();
                            recoverLogin();
                        }
                    }, nDelay);
                }
            };
            cthread.start();
            return;
        } else if (strResponseCode.equals("0122")) {
            // Account not found: with no BTControl link the user is told to connect to the DC;
            // with one, the information dialog offers registration, and its OK opens the register
            // confirm dialog.
            BTControl btControl = BTControl.getInstance();
            if (!btControl.isConnected()) {
                showBasicAlertDialog(getResources().getString(R.string.accountdoesntexistconnecttodc));
                recoverLogin();
                return;
            } else {
                showInformationDialog(getResources().getString(R.string.accountdoesntexistregister));
                txtConnectState.setText(getResources().getString(R.string.clouddisconnected));
            }
        } else if (strResponseCode.equals("0123")) {
            showBasicAlertDialog(getResources().getString(R.string.thepasswordisincorrect));
        } else if (strResponseCode.equals("0131")) {
            // The activity is finished before the label is set and the password screen is started;
            // finish only takes effect after this callback returns, so the calls after it still
            // run.
            this.finish();
            txtConnectState.setText(getResources().getString(R.string.cloudconnected));

            Intent intent = new Intent();
            intent.setClass(this, SetupCloudPasswordActivity.class);
            startActivity(intent);
        } else {
            // Any status that contains "dcoffline" once whitespace is removed and case is lowered
            // is replaced, e.g. "DC Offline" becomes "dcoffline" and the alert shows "RV
            // Offline.".
            if(strResponseStatus != null && strResponseStatus.replaceAll("\\s", "").toLowerCase().contains("dcoffline")){
                strResponseStatus = "RV Offline.";
            }
            showBasicAlertDialog(strResponseStatus);
        }
        // Reached by every branch except success, the not-found case without a BTControl link, and
        // the early returns above.
        recoverLogin();
    }


    /**
     * Recomputes Login from the current state, turns the navigation buttons back on, then
     * recomputes Register; used after replies, failures and the timeout.
     */
    private void recoverLogin() {
        updatelogin();
        allButtonEnable(true);

        updateRegister();
    }

    /**
     * Registration always starts with the user retyping the credentials.
     */
    private void pressToRegister() {
        showRegisterConfirmDialog();
    }

    /**
     * The register request runs on a worker thread, and its reply reaches RegisterResult on the UI
     * thread of the current activity. mbRegistering stops a second request from starting while one
     * is outstanding. It is set before the thread is started and cleared in RegisterResult, in the
     * timeout and when the worker finds a field empty. nUpdateDevice is 0 on the first try from
     * updateCloud and 1 on the retry after a "0103" reply.
     */
    private synchronized void ToRegister(final String strAddress, final int nUpdateDevice) {
        // The method is synchronized, so the test and set of mbRegistering cannot interleave
        // between two callers.
        if (mbRegistering) {
            return;
        }
        mbRegistering = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The fields are read again here, so a retry after "0103" sends whatever they hold
                // now.
                String account = medtAccount.getText().toString();
                String password = medtPassword.getText().toString();

                if (account.equals("") || password.equals("")) {
                    mbRegistering = false;
                    return;
                }
                CloudControl spreadTrumCloud = CloudControl.getInstance();
                spreadTrumCloud.setAccount(account);
                spreadTrumCloud.setPassword(password);
                // The dealer name is fixed, the account flag is 0, and the device flag is
                // nUpdateDevice.
                DealerVo dealerVo = new DealerVo();
                dealerVo.setName("FAE");
                CustomerVo customerVo = new CustomerVo();
                MobileVo mobilevo = new MobileVo();
                customerVo.setMail(spreadTrumCloud.getAccount());
                customerVo.setPassword(spreadTrumCloud.getPassword());
                customerVo.setUpdateAccountStatus(0);
                customerVo.setUpdateDeviceStatus(nUpdateDevice);
                mobilevo.setCustomer(customerVo);
                mobilevo.setAppID(spreadTrumCloud.getUUID());
                mobilevo.setMobileOS("Android");
                mobilevo.setMobileManufacturer(Build.MANUFACTURER);
                mobilevo.setMobileModel(Build.MODEL);
                SingleState singleState = SingleState.getInstance();
                mobilevo.setMobileToken(singleState.getToken());
                mobilevo.setAppVersion(spreadTrumCloud.getAppVersion());
                DeviceVo deviceVo = new DeviceVo();
                deviceVo.setDCID(strAddress);

                mstrAddress = strAddress;

                ApplicationServiceImpl appService = spreadTrumCloud.getCloudService();

                JsonObject jsonResultObject = null;
                try {
                    // The timeout is posted only once register returns; if register throws, no
                    // timeout is posted, the result stays null and RegisterResult restores the
                    // buttons.
                    String strJson = appService.register(CloudControl.URL, dealerVo, mobilevo, customerVo, deviceVo);
                    mHandler.postDelayed(mTimeoutThread, 30000);

                    JsonParser parser = new JsonParser();
                    // A reply that is not a JSON object fails the cast; the catch logs it and the
                    // result stays null.
                    jsonResultObject = (JsonObject) parser.parse(strJson);
                } catch (Exception ex) {
                    Log.e("Cloud", ex.toString());
                }
                // The result is delivered through whichever activity is current at this moment.
                Activity activity = singleState.getCurrentActivity();
                mResultObject = jsonResultObject;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        RegisterResult(mResultObject);
                    }
                });
            }
        }).start();
    }

    private void RegisterResult(JsonObject jsonObject) {
        // Removes the timeout and clears mbRegistering before anything else, so the "0103" retry
        // below can pass the guard in ToRegister.
        mHandler.removeCallbacks(mTimeoutThread);

        mbRegistering = false;

        if (jsonObject == null) {
            Log.e("Cloud", "Command doen't have result");
            recoverLogin();
            return;
        }

        if (jsonObject.isJsonNull()) {
            Log.e("Cloud", "Command result parser fail");
            recoverLogin();
            return;
        }
        String strResponseCode = jsonObject.get("ResponseCode") == null ? null
                : jsonObject.get("ResponseCode").getAsString();

        String strResponseStatus = jsonObject.get("ResponseStatus") == null || jsonObject.get("ResponseStatus").isJsonNull() ? null
                : jsonObject.get("ResponseStatus").getAsString();


        if (strResponseCode == null) {
            Log.e("Cloud", "Command result parser fail");
            recoverLogin();
            return;
        }

        // Success, "0101" or "005": the account is sent to the DC as bytes in the default charset;
        // the next step waits for the DC reply in updateCloud, so recoverLogin is not called here.
        if (strResponseCode.equals("0101") || strResponseCode.equals("005")) {
            SendData data = new SendData();
            data.type = Equip.DEVICE_TYPE_DC;
            data.operate = Equip.OPEATOR_DC_SETACCOUNT;
            data.data = CloudControl.getInstance().getAccount().getBytes();
            UIControl.getInstance().send(data);
        } else if (strResponseCode.equals("0102")) {
            showBasicAlertDialog(getResources().getString(R.string.dcwasregisted));

            recoverLogin();
        } else if (strResponseCode.equals("0103")) {
            // The retry reuses the address saved from the first try and sets the device flag to 1.
            ToRegister(mstrAddress, 1);
        } else if (strResponseCode.equals("0108")) {
            showBasicAlertDialog(getResources().getString(R.string.emailwasregisted));

            recoverLogin();
        }else {
            if(strResponseStatus != null && strResponseStatus.replaceAll("\\s", "").toLowerCase().contains("dcoffline")){
                strResponseStatus = "RV Offline.";
            }
            showBasicAlertDialog(strResponseStatus);
            recoverLogin();
        }
    }

    /**
     * Does nothing unless ConnectControl reports a link; then the cloud session is dropped only
     * when both the cloud and BTControl are connected.
     */
    private void checkConnect() {
        ConnectControl connectControl = ConnectControl.getInstance();
        if (!connectControl.isConnected()) {
            return;
        }
        BTControl btControl = BTControl.getInstance();
        CloudControl spreadTrumCloud = CloudControl.getInstance();
        if(spreadTrumCloud.isConnected() && btControl.isConnected()){
            spreadTrumCloud.disconnect();
        }
    }

    @Override
    public void updateCloud(ReceiveData data) {
        final byte[] result = data.getData();

        switch (data.result) {
            case Equip.OPEATOR_DC_GETMACADDRESS:
                // The address is decoded with the default charset and sent as the DCID with device
                // flag 0.
                String strAddress = new String(result);

                ToRegister(strAddress, 0);
                break;

            case Equip.OPEATOR_DC_SETACCOUNT:
                SendData sendToken = new SendData();
                sendToken.type = Equip.DEVICE_TYPE_DC;
                sendToken.operate = Equip.OPEATOR_DC_PASSWORD;
                sendToken.data = CloudControl.getInstance().getPassword().getBytes();
                UIControl.getInstance().send(sendToken);
                break;

            case Equip.OPEATOR_DC_PASSWORD:
                // Moved to the UI thread because it touches the buttons and shows a dialog.
                SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SendData data = new SendData();
                        data.type = Equip.DEVICE_TYPE_DC;
                        data.operate = Equip.OPEATOR_DC_LOGIN;
                        UIControl.getInstance().send(data);
                        recoverLogin();
                        showNotifiyDialog(getResources().getString(R.string.registersuccess));
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * The user retypes account and password here, and OK compares them exactly, case included,
     * with the main fields.
     */
    private void showRegisterConfirmDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        window.setBackgroundDrawable(new ColorDrawable());
        // requestFeature must run before setContentView below, or the window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        FunctionUtility.setOverlayDialog(getApplicationContext(), window);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        // Not cancelable, so only Cancel and OK close it.
        dialog.setCancelable(false);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText edtAccount = (EditText) dialog.findViewById(R.id.edtAccount);
                EditText edtPassword = (EditText) dialog.findViewById(R.id.edtPassword);
                String strAccount = edtAccount.getText().toString();
                String strPassword = edtPassword.getText().toString();

                String strConfirmAccount = medtAccount.getText().toString();
                String strConfirmPassword = medtPassword.getText().toString();

                TextView textView = (TextView) dialog.findViewById(R.id.textWarning);
                // A mismatch shows a warning and returns with the dialog still open, so the user
                // can correct it.
                if(!strAccount.equals(strConfirmAccount)){
                    textView.setText(getResources().getString(R.string.accountmismatch));
                    return;
                }
                if(!strPassword.equals(strConfirmPassword)){
                    textView.setText(getResources().getString(R.string.passcodemismatch));
                    return;
                }

                dialog.dismiss();

                // The register chain starts by asking the DC for its address; the reply arrives in
                // updateCloud.
                SendData senddata = new SendData();
                senddata.type = Equip.DEVICE_TYPE_DC;
                senddata.operate = Equip.OPEATOR_DC_GETMACADDRESS;
                UIControl.getInstance().send(senddata);

                // Register stays disabled until recoverLogin or a text edit recomputes it.
                mbtnRegister.setText(getResources().getString(R.string.register));
                mbtnRegister.setEnabled(false);
            }
        });

        dialog.show();
    }

    /**
     * Shown for an unknown account while BTControl is connected; OK leads straight to the register
     * confirm dialog, Cancel only closes it.
     */
    private void showInformationDialog(String message) {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);
        FunctionUtility.setOverlayDialog(getApplicationContext(), window);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_information, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        TextView textView = (TextView) dialog.findViewById(R.id.textText);
        textView.setText(message);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                pressToRegister();
            }
        });

        dialog.show();
    }

    public boolean isEmail(String strEmail) {
        if (strEmail == null || "".equals(strEmail))
            return false;
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }
}
