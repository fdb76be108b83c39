/*
 * Main equipment screen that shows EquipManager's header list either as a drag grid or as a
 * drag-sort list, switching between them with a mode button and storing the choice in SingleState.
 * onCreate sets up the shared singletons, loads notifications and wires the views, while onResume
 * handles a pending passcode request, overlay and runtime permissions, a connect prompt, and a
 * data refresh before showing pending warnings. A long press on either view enters move mode so
 * items can be reordered; the save button, or a 30-second countdown restarted on each touch
 * release, leaves it. Tapping an enabled item opens the screen matching its view ID or launches an
 * external app.
 */
package com.melvinex.ncsp3;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.adapter.DragGridAdapter;
import com.melvinex.adapter.RVListAdapter;
import com.melvinex.adapter.RVListController;
import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.AppManager;
import com.melvinex.common.DragGridView;
import com.melvinex.common.LayoutManager;
import com.melvinex.connect.ConnectControl;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleDialog;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.main.AwningActivity;
import com.melvinex.ncsp3.main.FuelActivity;
import com.melvinex.ncsp3.main.GeneratorActivity;
import com.melvinex.ncsp3.main.HVACActivity;
import com.melvinex.ncsp3.main.HitchActivity;
import com.melvinex.ncsp3.main.InverterActivity;
import com.melvinex.ncsp3.main.JackActivity;
import com.melvinex.ncsp3.main.LightActivity;
import com.melvinex.ncsp3.main.SlideActivity;
import com.melvinex.ncsp3.main.TankActivity;
import com.melvinex.ncsp3.main.TriggerActivity;
import com.melvinex.ncsp3.main.VoltageActivity;
import com.melvinex.ncsp3.main.WaterActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class RVActivity extends BaseActivity {

    DragGridAdapter mGridAdapter;
    RVListAdapter mTableAdapter;

    /**
     * Set from outside through setShowPasscode; onResume uses it once, clearing it before showing
     * the passcode screen so the next resume takes the normal path.
     */
    private static boolean sShowPasscode = false;

    private DragGridView mGridView;

    private DragSortListView mListView;

    private Button mbtnMode;
    /**
     * True while the list is shown and false while the grid is shown; it decides which view move
     * mode, closeMoveMode and dispatchTouchEvent act on.
     */
    private boolean mbListMode;

    /**
     * Request code for the combined phone-state and location permission request made in onResume.
     */
    private static final int REQUEST_PERMISSION_STATE = 10;

    private Handler mHandler = new Handler();

    /**
     * 30000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish has an effect.
     */
    private final int COUNTDOWN_SECOND = 30000;
    private final int COUNTDOWN_INTERVAL = 1000;

    // Leaves move mode automatically once the countdown runs out without touches
    private CountDownTimer timer = new CountDownTimer(COUNTDOWN_SECOND, COUNTDOWN_INTERVAL) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // Clicking the save button in code reuses its handler, so the timer is cancelled and
            // move mode is closed exactly as for a user tap.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Button btnSave = (Button) findViewById(R.id.btnSave);
                    btnSave.callOnClick();
                }
            });
        }
    };

    /**
     * Request code used when opening the overlay-permission settings; onActivityResult checks the
     * overlay setting directly and does not compare this code.
     */
    private final int OVERLAY_PERMISSION_REQ = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setViewIndex(MAIN_VIEW);
        setContentView(LayoutManager.getRVLayout());

        // Registers this activity in SingleState before the managers are initialised and initUI
        // reads the header list from EquipManager.
        SingleState.getInstance().setBaseActivity(this);

        AppManager.getInstance().init(this);
        EquipManager.getInstance().init(this);
        ConnectControl.getInstance().init(this);
        UIControl.getInstance().init(this);

        NotificationsAgent agent = new NotificationsAgent();
        agent.loadNotifications(this, agent.generateEquipItemList(this));

        initUI();

        // The check applies only above API level O, so API 26 is excluded; without overlay
        // permission the dialog either opens the settings page or closes the app.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O && !Settings.canDrawOverlays(this)) {
            showDialog(getString(R.string.overlay_permission_msg));
        }

    }

    public synchronized void onResume() {

        super.onResume();

        // A pending passcode request takes priority over everything below, and the early return
        // skips permissions, connect prompt and refresh for this resume.
        if(sShowPasscode == true) {
            sShowPasscode = false;
            showPasscode();
            return;
        }

        // While overlay permission is still missing nothing else runs; the dialog from onCreate
        // and onActivityResult decide what happens next.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O && !Settings.canDrawOverlays(this)) {
            return;
        }

        int check1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int check2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // If either permission is missing, both are requested together.
        if(check1 != PackageManager.PERMISSION_GRANTED || check2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_STATE);
        }

        SingleState state = SingleState.getInstance();
        ConnectControl connect = ConnectControl.getInstance();

        // The connect dialog is offered only when the connection layer is initialised, not
        // connected and reports that a connection is possible.
        if(sShowPasscode == false && connect.isInit() && !connect.isConnected() && connect.isConnectAvabile()) {
            showConnectDialog();
        }

        // Both adapters get the current header list before any warning dialog is shown over the
        // screen.
        refreshData();

        // The travel-lock warning is shown once, then the flag is cleared so later resumes skip
        // it.
        if(isShowWarningDialog()) {
            SingleDialog.getInstance().showTravelLock();
            setShowWarningDialog(false);
        }
        // -1 means no low-power item; any other index shows the power warning on every resume for
        // as long as SingleState keeps it set.
        if(state.getLowPowerIndex() != -1) {
            SingleDialog.getInstance().showPowerWarning(state.getLowPowerIndex(), state.getLowPowerName());
        }
    }

    @Override
    protected void onStop() {
        // Move mode is closed before the grid receives a drop at 0,0, so the activity never stops
        // with reordering still active.
        closeMoveMode();
        mGridView.onDrop(0,0);
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed, so this screen cannot be left with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void setShowPasscode(boolean bShow) {
        sShowPasscode = bShow;
    }

    private void initUI() {

        // One listener serves both views: in list mode it installs a new RVListController as
        // float-view manager and touch listener, makes the adapter the drop listener and enables
        // dragging; in grid mode it enables the grid's touch handling. Both paths hide the mode
        // button and show save, so the view cannot be switched while move mode is on.
        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (mbListMode == true) {
                    SingleState.getInstance().setMoveMode(true);
                    mTableAdapter.notifyDataSetChanged();
                    RVListController dragController = new RVListController(mListView, mTableAdapter);
                    mListView.setFloatViewManager(dragController);
                    mListView.setOnTouchListener(dragController);
                    mListView.setDropListener(mTableAdapter);
                    mListView.setDragEnabled(true);
                }
                else {
                    SingleState.getInstance().setMoveMode(true);
                    mGridAdapter.notifyDataSetInvalidated();
                    mGridView.setDoTouch(true);
                }

                mbtnMode.setVisibility(View.GONE);
                findViewById(R.id.btnSave).setVisibility(View.VISIBLE);

                return true;
            }
        };

        mTableAdapter = new RVListAdapter(this);
        EquipManager manager = EquipManager.getInstance();
        mListView = (DragSortListView) findViewById(R.id.ListMain);
        mTableAdapter.setItem(manager.getHeader());
        mListView.setAdapter(mTableAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored while dragging is enabled, so reordering doesn't open a screen.
                if(mListView.isDragEnabled() == true)
                    return;
                EquipManager manager = EquipManager.getInstance();
                // The tap position indexes EquipManager's header list directly, so adapter order
                // must match that list.
                EquipHeader header = manager.getHeader().get(i);
                if(header.isEnable() == false)
                    return;
                pressActivity(i);
            }
        });
        mListView.setDragEnabled(false);
        mListView.setOnItemLongClickListener(longClickListener);

        mGridAdapter = new DragGridAdapter(this);
        mGridView = (DragGridView) findViewById(R.id.GridMain);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the list, the grid's tap handler does not check move mode; disabled
                // headers are skipped in both.
                EquipManager manager = EquipManager.getInstance();
                EquipHeader header = manager.getHeader().get(i);
                if(header.isEnable() == false)
                    return;
                pressActivity(i);
            }
        });
        mGridView.setOnItemLongClickListener(longClickListener);

        Button button = (Button) findViewById(R.id.btnSave);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(timer != null) {
                    timer.cancel();
                }
                closeMoveMode();
            }
        });

        mbtnMode = (Button) findViewById(R.id.btnTable);
        mbtnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between list and grid, refreshes the newly shown adapter and stores the
                // choice so initialStyle restores it next time.
                mbListMode = !mbListMode;

                if (mbListMode == true) {
                    mGridView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mbtnMode.setBackgroundResource(R.drawable.buttongrid);
                    mTableAdapter.notifyDataSetChanged();
                } else {
                    mGridView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mbtnMode.setBackgroundResource(R.drawable.buttonlist);
                    mGridAdapter.notifyDataSetChanged();
                }

                SingleState.getInstance().setRVStyle(mbListMode);
            }
        });


        setBackButtonState((Button) findViewById(R.id.btnBack));

        Button btnSetting = (Button) findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleState state = SingleState.getInstance();
                // Setup and info are blocked while items are being moved.
                if (state.getMoveMode() == true) {
                    return;
                }
                pressToSetup();
            }
        });

        Button btnInfo = (Button) findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleState state = SingleState.getInstance();
                if (state.getMoveMode() == true) {
                    return;
                }
                pressToInfo();
            }
        });

        Button botWarning = (Button) findViewById(R.id.btnWarningLight);
        setWarningLightButton(botWarning);
        decorateWarningButton(botWarning);

        // Must run after mGridView, mListView and mbtnMode are assigned, since it sets their
        // visibility from the stored style.
        initialStyle();
    }

    /**
     * Undoes the long-press setup, but only for the view selected by mbListMode; this holds
     * because the mode button stays hidden while move mode is on.
     */
    private void closeMoveMode() {
        SingleState.getInstance().setMoveMode(false);

        if (mbListMode == true) {
            mListView.setDragEnabled(false);
            mTableAdapter.notifyDataSetChanged();
        }
        else {
            mGridView.setDoTouch(false);
            mGridAdapter.notifyDataSetInvalidated();
        }

        findViewById(R.id.btnSave).setVisibility(View.GONE);
        mbtnMode.setVisibility(View.VISIBLE);
    }

    private void initialStyle() {
        mbListMode = SingleState.getInstance().getRVStyle();
        if (mbListMode == true) {
            mGridView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mbtnMode.setBackgroundResource(R.drawable.buttongrid);
        }
        else {
            mGridView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mbtnMode.setBackgroundResource(R.drawable.buttonlist);
        }
    }

    /**
     * Pushes the same header list to both adapters, then update refreshes the back button and both
     * adapters.
     */
    public void refreshData() {
        EquipManager manager = EquipManager.getInstance();

        mTableAdapter.setItem(manager.getHeader());
        mGridAdapter.setHeader(manager.getHeader());

        update();
    }

    @Override
    public void update() {
        super.update();

        setBackButtonState((Button) findViewById(R.id.btnBack));

        mTableAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the tapped header's view ID to its detail activity, opened without animation; unknown
     * IDs do nothing.
     */
    private void pressActivity(int i) {
        EquipManager mgr = EquipManager.getInstance();
        EquipHeader header =  mgr.getHeader().get(i);
        Intent intent = new Intent();
        switch (header.getViewID()) {
            case TANK_VIEW: {
                intent.setClass(this, TankActivity.class);
                break;
            }
            case FUEL_VIEW: {
                intent.setClass(this, FuelActivity.class);
                break;
            }
            case VOLTAGE_VIEW: {
                intent.setClass(this, VoltageActivity.class);
                break;
            }
            case LIGHT_VIEW: {
                intent.setClass(this, LightActivity.class);
                break;
            }
            case WATER_VIEW: {
                intent.setClass(this, WaterActivity.class);
                break;
            }
            case HVAC_VIEW: {
                intent.setClass(this, HVACActivity.class);
                break;
            }
            case AWNING_VIEW: {
                intent.setClass(this, AwningActivity.class);
                break;
            }
            case SLIDES_VIEW: {
                intent.setClass(this, SlideActivity.class);
                break;
            }
            case HITCH_VIEW: {
                intent.setClass(this, HitchActivity.class);
                break;
            }
            case JACK_VIEW: {
                intent.setClass(this, JackActivity.class);
                break;
            }
            case TRIGGER_VIEW: {
                intent.setClass(this, TriggerActivity.class);
                break;
            }
            case GENERATOR_VIEW: {
                intent.setClass(this, GeneratorActivity.class);
                break;
            }
            case INVERTER_VIEW: {
                intent.setClass(this, InverterActivity.class);
                break;
            }
            case VIEW_APP: {
                // External app entry: launch the configured package
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(header.getPackage());

                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, and then the tap does nothing.
                if( launchIntent != null ) {
                    startActivity(launchIntent);
                }
                return;
            }
            default: {
                return;
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    /**
     * While dragging is active, a finger down cancels the countdown and lifting restarts it from
     * 30 s. For example, release at 0 s, touch at 20 s (cancel), release at 25 s: move mode closes
     * at about 55 s.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mbListMode == true) {
            if (mListView.isDragEnabled() == true) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        timer.cancel();
                        break;
                    case MotionEvent.ACTION_UP:
                        timer.start();
                        break;
                }
            }
        }
        else {
            if (mGridView.isDoTouch() == true) {
                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        timer.cancel();
                        break;
                    case MotionEvent.ACTION_UP:
                        timer.start();
                        break;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds an untitled, non-cancelable dialog on SingleState's current activity, so the user
     * must choose: OK opens this app's overlay-permission settings, and dismiss closes the app's
     * task with finishAffinity.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showDialog(final String body) {

        Context curContext = SingleState.getInstance().getCurrentActivity();

        final Dialog dlgInfo = new Dialog(curContext);

        Window window = dlgInfo.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable with no colour is transparent, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable());

        dlgInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater layoutInflater = LayoutInflater.from(curContext);
        View dialogView = layoutInflater.inflate(R.layout.dialog_information, null);
        dlgInfo.setContentView(dialogView);
        dlgInfo.setCancelable(false);

        TextView textTitle = (TextView) dlgInfo.findViewById(R.id.textTitle);
        textTitle.setText(R.string.overlay_permission_title);

        TextView textText = (TextView) dlgInfo.findViewById(R.id.textText);
        textText.setText(body);

        Button btnYes = (Button)dlgInfo.findViewById(R.id.btnOK);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ);
                dlgInfo.dismiss();
            }
        });

        Button btnCancel = (Button)dlgInfo.findViewById(R.id.btnCancel);
        btnCancel.setText(getString(R.string.dismiss));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgInfo.dismiss();
                finishAffinity();
            }
        });

        dlgInfo.show();
    }

    /**
     * Gives both adapters the current header list; unlike refreshData it does not call update.
     */
    public void resetItem() {
        ArrayList<EquipHeader> arrList = EquipManager.getInstance().getHeader();
        mGridAdapter.setHeader(arrList);
        mTableAdapter.setItem(arrList);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity result re-checks overlay permission, and the app's task is
        // closed if it is still denied.
        if(Settings.canDrawOverlays(this) == false) {
            finishAffinity();
        }
    }
}
