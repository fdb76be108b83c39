/*
 * Base screen for the app's activities. On create and resume it registers itself as the current
 * activity in the shared SingleState, locks orientation by device type and pins the font scale to
 * the default. It gives subclasses helpers to bring the home, setup and info screens forward,
 * toggle and repaint the warning light, and build untitled, blurred dialogs that can't be
 * cancelled. loginResult and lostConnection receive connection events, switch to the UI thread and
 * act on a result code. One path runs a floor-plan check on a background thread and posts its UI
 * steps back through mHandler. The sync-done dialog and the warning-dialog flag are static, so
 * every instance shares them.
 */
package com.melvinex.ncsp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.AppManager;
import com.melvinex.common.Equip;
import com.melvinex.common.LayoutManager;
import com.melvinex.common.ReceiveData;
import com.melvinex.common.SendData;
import com.melvinex.connect.BTControl;
import com.melvinex.connect.CloudControl;
import com.melvinex.connect.ConnectControl;
import com.melvinex.connect.RVCanReceive;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleDialog;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.main.TankActivity;
import com.melvinex.ncsp3.setup.SetupActivity;
import com.melvinex.utility.FunctionUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity 
{

	/**
	 * View index values that subclasses pass to setViewIndex. lostConnection treats any index
	 * above MAIN_VIEW and below SETUP_VIEW (2 to 29) as a detail screen to close when the
	 * connection drops.
	 */
	public static final int DASHBOARD_VIEW =0;
	public static final int MAIN_VIEW =1;
	public static final int TANK_VIEW =2;
	public static final int FUEL_VIEW =3;
	public static final int VOLTAGE_VIEW =4;
	public static final int LIGHT_VIEW =5;
	public static final int WATER_VIEW =6;
	public static final int HVAC_VIEW =7;
	public static final int AWNING_VIEW =8;
	public static final int SLIDES_VIEW =9;
	public static final int HITCH_VIEW =10;
	public static final int JACK_VIEW =11;
	public static final int TRIGGER_VIEW =12;
	public static final int GENERATOR_VIEW =13;
	public static final int INVERTER_VIEW = 14;
	public static final int GENERATOR_SCHDULE = 15;
	public static final int HVAC_SCHDULE = 16;
	
	/**
	 * Setup-area indexes start at 30, so SETUP_VIEW is also the exclusive upper bound of the
	 * detail-screen range.
	 */
	public static final int SETUP_VIEW =30;
	public static final int SETUP_BT_VIEW =31;
	public static final int SETUP_CLOUD_VIEW =32;
	public static final int SETUP_FLOORPLAN_VIEW =33;
	
	public static final int SETUP_EDIT_VIEW = 34;
	
	public static final int SETUP_CLOUD_ACCOUNT =36;
	public static final int SETUP_CLOUD_PASSWORD =37;
	
	public static final int SETUP_EDIT_ALARM_VIEW =38;
	public static final int SETUP_EDIT_AWNING_VIEW = 39;
	public static final int SETUP_EDIT_GENERATOR_VIEW = 40;
	public static final int SETUP_EDIT_LIGHT_VIEW = 41;
	public static final int SETUP_EDIT_SLIDE_VIEW = 42;
	public static final int SETUP_EDIT_TRIGGER_VIEW = 43;
	public static final int SETUP_RENAME_VIEW = 44;	
	public static final int PASSCODE_VIEW = 45;
	public static final int SETUP_APPS=46;
	public static final int SETUP_NOTIFICATIONS=48;
	
	public static final int VIEW_APP=99;
	
	/**
	 * Per-activity notice dialog. While it is non-null, showNotifyDialog ignores new requests, so
	 * only one notice is up at a time.
	 */
	protected Dialog mSyncNoticeDialog;
	/**
	 * Static, so one sync-done dialog is shared by all activities. showSyncDoneNotifyDialog
	 * dismisses any earlier one before building the next.
	 */
	protected static Dialog mSyncDoneDialog;
	/**
	 * Non-null only while a connect progress dialog exists. Every path that dismisses it also
	 * nulls it.
	 */
	private Dialog mConnectDialog;	
	
	public final static long	COMMAND_DELAY = 500;	
	
	static public final String PAIR_DC_ID = "NCSPDC"; 
	static public final int	DEBUG_MODE		= 0;

	
	/**
	 * Set by subclasses through setViewIndex. It stays 0 (DASHBOARD_VIEW) if never set, and
	 * showPasscode and lostConnection branch on it.
	 */
	private int mViewIndex ;
	
	private SingleState singleState;
	/**
	 * Class name recorded in onStop. onStart compares it with the class of SingleState's current
	 * activity to decide whether to turn demo mode off.
	 */
	private String stopActivity;

	/**
	 * Static flag, so a value set through any instance is seen by all of them.
	 */
	private static boolean sbShow;
	
	/**
	 * Created in onCreate, so it posts to the thread that created the activity. The background
	 * sync thread in loginResult uses it for all of its UI work.
	 */
	private Handler mHandler;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler();
				
		singleState = SingleState.getInstance();
		// Registered here as well as in onResume, so navigation helpers that read the current
		// activity work before the first resume.
		singleState.setCurrentActivity(this);
	
		if (LayoutManager.isPhone())
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);				    			    			    
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// If this activity was stopped and the current activity is still of the same class (no
		// other screen took over), demo mode is switched off.
		if (singleState.getCurrentActivity()!=null)
			if (singleState.getCurrentActivity().getClass().getName().equals(stopActivity))
				singleState.setDemoMode(false);
	}

	/**
	 * Takes back the current-activity slot, which another activity may have claimed while this one
	 * was paused.
	 */
	@Override
	public synchronized void onResume()
	{
		super.onResume();
		singleState.setCurrentActivity(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopActivity = this.getClass().getName();

	}

	/**
	 * Whenever the system font scale is not 1 (for example 1.3), the resources are updated in
	 * place with a default configuration, whose font scale is 1. This keeps system font-size
	 * settings from enlarging the fixed layouts.
	 */
	@Override
	public Resources getResources() 
	{
	    Resources res = super.getResources();
	    if (res.getConfiguration().fontScale != 1)
	    {
	        Configuration config = new Configuration(); 
	        config.setToDefaults();

	        res.updateConfiguration(config, res.getDisplayMetrics());
	    }
	    return res;
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    // getResources runs before super, so the font-scale reset is applied before the base class
	    // handles the new configuration.
	    if (newConfig.fontScale != 1)
	        getResources();
	    
		super.onConfigurationChanged(newConfig);
	}
		
	protected void setViewIndex(int index)
	{
		mViewIndex = index;
	}

	
    public int getType()
    {
        return mViewIndex;
    }

	/**
	 * Registers the button that updateWarningState repaints. Until this is called, update()
	 * changes nothing on screen.
	 */
	protected void setWarningLightButton(Button button)
	{
		mbtnWarningLight = button;
	}
    	

	/**
	 * SINGLE_TOP with REORDER_TO_FRONT brings an existing RVActivity instance forward instead of
	 * stacking a new one. The (0,0) transition removes the animation. pressToSetup and pressToInfo
	 * follow the same pattern.
	 */
	protected void pressToHome()
	{
		Intent intent = new Intent();
		intent.setClass(singleState.getCurrentActivity(), RVActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		startActivity(intent);
		overridePendingTransition(0,0);	
	}
	

	protected void pressToSetup()
	{
		Intent intent = new Intent();
		intent.setClass(singleState.getCurrentActivity(), SetupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		

		startActivity(intent);
		overridePendingTransition(0,0);	
	}

	protected void pressToInfo()
	{
		Intent intent = new Intent();
		intent.setClass(singleState.getCurrentActivity(), InfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		

		startActivity(intent);
		overridePendingTransition(0,0);	
	}

	/**
	 * Does nothing when disconnected, in move mode, or when no item has the ID "Warning Light".
	 * State 0 counts as off and any other value as on, so a state of 1 becomes 0 and sends
	 * OPERATE_OFF.
	 */
	protected void pressToWarningLight()
	{
		EquipItem item;
		boolean enable;

		if (!ConnectControl.getInstance().isConnected())
			return;

		if (singleState.getMoveMode())
			return;

		item = EquipManager.getInstance().getEquipFormID("Warning Light");
		if (item==null)
			return;

		// toggle the warning light
		enable = (item.getState()==0);
		// The local state is changed before the command is sent, so the update() at the end
		// repaints the button without waiting for the device to report back.
		item.setState(enable ? 1 : 0);
		singleState.setWarningLight(enable);

		SendData data = new SendData();
		data.type = Equip.DEVICE_TYPE_LIGHT;
		data.hostAddress = (short)item.getHostAddress();
		data.ioAddress = (short)item.getIOAddress();
		data.operate = enable ? (byte)Equip.OPERATE_ON : (byte)Equip.OPERATE_OFF;
		UIControl.getInstance().sendSingle(data);

		update();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back is consumed, so the back key never finishes these screens. All other keys go to the
	    // base class.
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * The base refresh only repaints the warning-light button. Commands and connection events call
	 * it after changing state.
	 */
	public void update()
	{
		updateWarningState();
	}
	
	public void setShowWarningDialog(boolean sbshow) {
		sbShow = sbshow;
	}
	
	public boolean isShowWarningDialog() {
		return sbShow;
	}	
	
	/**
	 * Finishes this screen and then brings RVActivity forward. The intent's context is
	 * SingleState's current activity, which may be this activity itself.
	 */
	public void closeView() {
		finish();
		overridePendingTransition(0,0);
        Intent intent = new Intent();
        intent.setClass(singleState.getCurrentActivity(), RVActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
        startActivity(intent);
	}	
	
	/**
	 * Bluetooth is checked first, so its icon wins when both links are up. The cloud icon shows
	 * only without Bluetooth. With neither link the button is INVISIBLE, which keeps its layout
	 * space.
	 */
	public void setBackButtonState(Button btnBack)
	{
		BTControl btControl         = BTControl.getInstance();
        CloudControl cloudControl   = CloudControl.getInstance();
        
        if (btControl.isConnected()) 
        {
	       	btnBack.setVisibility(View.VISIBLE);	       	
	        if (LayoutManager.isPhone())
	        	btnBack.setBackgroundResource((R.drawable.iconbt));
	        else
	        	btnBack.setBackgroundResource((R.drawable.iconbt));
        } else 
        {
        	if (cloudControl.isConnected()) 
            {
        		btnBack.setVisibility(View.VISIBLE);
    	        if (LayoutManager.isPhone())
    	        	btnBack.setBackgroundResource((R.drawable.icongc));
    	        else
    	        	btnBack.setBackgroundResource((R.drawable.icongc));
            } 
        	else	btnBack.setVisibility(View.INVISIBLE);
        }	
	}

	
	private Button mbtnWarningLight;
	
	/**
	 * A non-zero state shows panic_enable and zero shows panic_standard. The method returns early
	 * when no button is registered or no warning-light item exists.
	 */
	private void updateWarningState()
	{
	    EquipItem item;
	    boolean enable;
	    int resID;
	    float state;

	    if (mbtnWarningLight == null)
	    	return;
	    
	    item = EquipManager.getInstance().getEquipFormID("Warning Light");
	    if (item==null)
	    	return;
	     
	    state = item.getState();
	    enable = !(state==0);

	    if (enable)
			resID = R.drawable.panic_enable;
		else
			resID = R.drawable.panic_standard;		
	    
	    mbtnWarningLight.setBackgroundResource(resID);	
	}	
	
	
	/**
	 * Nulling the field lets the next showNotifyDialog call build a fresh dialog.
	 */
	public void closeSyncNotifyDialog()
	{
		if (mSyncNoticeDialog!=null)
		{
			mSyncNoticeDialog.dismiss();
			mSyncNoticeDialog =null;
		}		
	}

	

	/**
	 * If a notice already exists, the call is ignored and its text is not replaced. With showOK
	 * false the dismiss button is hidden, and because the dialog can't be cancelled only
	 * closeSyncNotifyDialog removes it.
	 */
	public void showNotifyDialog(String text, boolean showOK) {
		if (mSyncNoticeDialog == null)
		{
			mSyncNoticeDialog = showCustomDialog(R.layout.dialog_notice);

			TextView message = (TextView) mSyncNoticeDialog.findViewById(R.id.textText);
			message.setText(text);

		    Button   btnOk = (Button)mSyncNoticeDialog.findViewById(R.id.btnDismiss);
		    
		    if (showOK) {
			    btnOk.setOnClickListener(new OnClickListener() 
			    {								
					public void onClick(View v) 
					{
						mSyncNoticeDialog.dismiss();
						mSyncNoticeDialog = null;
					}
				});		    	
		    }else {
		    	mSyncNoticeDialog.findViewById(R.id.btnDismiss).setVisibility(View.INVISIBLE);
		    }
		    
			mSyncNoticeDialog.show();
		}	
	}	

	
	public void closeSyncDoneNotifyDialog()
	{
		if (mSyncDoneDialog!=null)
		{
			mSyncDoneDialog.dismiss();
			mSyncDoneDialog =null;
		}		
	}

	
	/**
	 * Always replaces any open sync-done dialog. With showOK false only closeSyncDoneNotifyDialog
	 * removes it, which loginResult calls on result 70 when no floor-plan sync is flagged.
	 */
	public void showSyncDoneNotifyDialog(String text, boolean showOK) {
		
		if (mSyncDoneDialog != null) {
			mSyncDoneDialog.dismiss();
			mSyncDoneDialog = null;
		}
		mSyncDoneDialog = showCustomDialog(R.layout.dialog_notice);
		TextView message = (TextView) mSyncDoneDialog.findViewById(R.id.textText);
		message.setText(text);
			Button btnOk = (Button) mSyncDoneDialog.findViewById(R.id.btnDismiss);

			if (showOK) {
				btnOk.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mSyncDoneDialog.dismiss();
						mSyncDoneDialog = null;
						
					}
				});
			} else {
				mSyncDoneDialog.findViewById(R.id.btnDismiss).setVisibility(View.INVISIBLE);
			}

		mSyncDoneDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});	
		mSyncDoneDialog.show();
	}		
	
	/**
	 * A new, untracked dialog is created on every call. Its OK button both dismisses it and
	 * disconnects the cloud link. loginResult uses it for result 60.
	 */
	public void showNotifyDialog2(String text)
	{
		final Dialog mNoticeDialog = showCustomDialog(R.layout.dialog_notice);
			
	    TextView message = (TextView) mNoticeDialog.findViewById(R.id.textText);						
	    message.setText(text);

	    Button   btnOk = (Button)mNoticeDialog.findViewById(R.id.btnDismiss);								
		btnOk.setOnClickListener(new OnClickListener() 
		{								
			public void onClick(View v) 
			{
				mNoticeDialog.dismiss();
				CloudControl.getInstance().disconnect();
			}
		});		    
			
	    mNoticeDialog.setOnDismissListener(new OnDismissListener()
	    {					
			public void onDismiss(DialogInterface dialog) 
			{
			}
		});		    
								
	    mNoticeDialog.show();
	}
	
	/**
	 * Returns without connecting in demo mode. Otherwise a progress dialog appears only if none
	 * exists and the link is down, but the passcode state is reset and connect() is called every
	 * time.
	 */
	public void showConnectDialog() 
	{
		if (singleState.isDemoMode())
			return;
		
		ConnectControl  conn	= ConnectControl.getInstance();

		try 
		{
			if (mConnectDialog == null && !conn.isConnected()) 
			{
				mConnectDialog = showCustomDialog(R.layout.dialog_progress);

				TextView message = (TextView) mConnectDialog.findViewById(R.id.textText);
				message.setText(getResources().getString(R.string.ConnectToDC));

				Button btnOk = (Button) mConnectDialog.findViewById(R.id.btnDismiss);
				btnOk.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mConnectDialog.dismiss();
						mConnectDialog = null;
					}
				});
				mConnectDialog.show();
			}
		}
		catch (BadTokenException e)
		{
			// The window can't be added, for example when the activity is no longer running, so
			// the field is cleared and a later call can try again.
			e.printStackTrace();
			mConnectDialog = null;
		}		
		
		singleState.passcodeIdentified(false);
		conn.connect();
	}
	
	
	/**
	 * Returns true only when a showing dialog was dismissed. A dialog that exists but isn't
	 * showing stays in the field.
	 */
	public boolean closeConnectDialog() 
	{
		if (mConnectDialog != null && mConnectDialog.isShowing()) 
		{
			mConnectDialog.dismiss();
			mConnectDialog = null;
			
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Skipped on the passcode screen itself, so it never stacks a second copy. The "Mode" extra is
	 * "new" when the stored passcode is null or empty, and "input" otherwise.
	 */
	public void showPasscode()
	{
		String passcode;
		String mode;
		Intent intent;	
		
		if (getType() == BaseActivity.PASSCODE_VIEW)
			return;		
		
		passcode = singleState.getPasscode();
		if ((passcode==null) || passcode.equals(""))
			mode = "new";
		else
			mode = "input";
		
		
        intent = new Intent();
        intent.setClass(singleState.getCurrentActivity(), PasscodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		 
        intent.putExtra("Mode", mode);
		
		startActivity(intent);	
	}
		
	
	/**
	 * Sends the DC current-state request through UIControl after calling setFristSend(true).
	 * loginResult calls it once a connection succeeds.
	 */
	public void quaryStateCommand()
	{
			SendData data = new SendData();

			data.type = Equip.DEVICE_TYPE_DC;
			data.operate = Equip.OPEATOR_DC_GET_CURRENT_STATE;
			
			UIControl  ui =	UIControl.getInstance();
			ui.setFristSend(true);
			ui.sendSingle(data);
	}	
	
	/**
	 * Same request as quaryStateCommand, but written as raw bytes straight to BTControl, bypassing
	 * UIControl.
	 */
	public void sendBTCommand()
	{
			SendData data = new SendData();

			data.type = Equip.DEVICE_TYPE_DC;
			data.operate = Equip.OPEATOR_DC_GET_CURRENT_STATE;
			
			BTControl.getInstance().write(data.getByte());
	}	

		
	
	
	/**
	 * Static, so it can run without an instance. It builds on SingleState's current activity with
	 * the dialog_warning layout, and because it can't be cancelled only OK closes it.
	 */
	public static void showBasicAlertDialog(String text )
	{
		SingleState state = SingleState.getInstance();
		Dialog builder = new Dialog(state.getCurrentActivity()); 
		Window window = builder.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		// requestFeature must come before setContentView, since Android rejects feature requests
		// once content has been added.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		
		FunctionUtility.setOverlayDialog(state.getCurrentActivity().getApplicationContext(), window);
		
		LayoutInflater inflater = LayoutInflater.from(state.getCurrentActivity());

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setContentView(inflater.inflate(R.layout.dialog_warning, null));
		builder.setCancelable(false);
		
		TextView message = (TextView) builder.findViewById(R.id.textText);
		message.setText(text);

		Button btnOk = (Button) builder.findViewById(R.id.btnDismiss);
		btnOk.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();		
	}
	
	/**
	 * Same construction as showBasicAlertDialog, but uses the dialog_notice layout.
	 */
	public static void showNotifiyDialog(String text )
	{
		SingleState state = SingleState.getInstance();
		Dialog builder = new Dialog(state.getCurrentActivity()); 
		Window window = builder.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		window.requestFeature(Window.FEATURE_NO_TITLE);
		FunctionUtility.setOverlayDialog(state.getCurrentActivity().getApplicationContext(), window);
		
		
		LayoutInflater inflater = LayoutInflater.from(state.getCurrentActivity());

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setContentView(inflater.inflate(R.layout.dialog_notice, null));
		builder.setCancelable(false);
		
		TextView message = (TextView) builder.findViewById(R.id.textText);
		message.setText(text);

		Button btnOk = (Button) builder.findViewById(R.id.btnDismiss);
		btnOk.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				builder.dismiss();
			}
		});
		builder.show();		
	}	
	
	
	/**
	 * Returns the dialog without showing it, so callers can fill in views and then call show().
	 * Because it can't be cancelled, back and outside taps do nothing, and each caller must give
	 * it its own way to dismiss.
	 */
	protected Dialog showCustomDialog(int layoutId) 
	{
		Dialog builder = new Dialog(this);
		Window window = builder.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		window.requestFeature(Window.FEATURE_NO_TITLE);
		FunctionUtility.setOverlayDialog(getApplicationContext(),window);

		
		LayoutInflater inflater = LayoutInflater.from(this);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setContentView(inflater.inflate(layoutId, null));
		builder.setCancelable(false);
		
		return builder;
	}
	
	
	
	protected void decorateWarningButton(View v)
	{
		// Only ACTION_DOWN does anything. Returning true for every event consumes the gesture, so
		// click listeners on the view never fire.
		v.setOnTouchListener(new OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
	
					case MotionEvent.ACTION_DOWN:
						touchDownWarningLight();
						break;
	
					case MotionEvent.ACTION_MOVE:
						break;
	
					case MotionEvent.ACTION_OUTSIDE:
						break;
	
					case MotionEvent.ACTION_UP:
						break;
				}

				return true;
			}
		});
	}

	
	/**
	 * Posted to mHandler by touchDownWarningLight. Unlike pressToWarningLight it doesn't check
	 * move mode. Turning the light on goes through a confirmation dialog when needPanicPopup() is
	 * true, while turning it off never does.
	 */
	private Runnable mWarningable			= new Runnable()
	{

		public void run()
		{
		    EquipItem item;
		    boolean enable;
		    
			if (!ConnectControl.getInstance().isConnected())						
	    			return;
	    	
		    item = EquipManager.getInstance().getEquipFormID("Warning Light");
		    if (item==null)
		    	return;

		    enable = !(item.getState()==0);
		    
	    	if (!enable && singleState.needPanicPopup()) 
	    	{
	    			final Dialog dialog = showCustomDialog(R.layout.dialog_warning_light);
		    		
		    		final Window window = dialog.getWindow();
		    		WindowManager.LayoutParams attr = window.getAttributes();
		    		window.setGravity(Gravity.CENTER);
		    		
		    		final Configuration config = getResources().getConfiguration();
		    		// Width in pixels, with integer division before the factor. On a phone with
		    		// smallestScreenWidthDp 360 and densityDpi 480: 360*480/160 = 1080, times 0.8
		    		// gives 864. Tablets use half of screenWidthDp instead.
		    		if (LayoutManager.isPhone())
		    			attr.width  = (int) (config.smallestScreenWidthDp * config.densityDpi / DisplayMetrics.DENSITY_DEFAULT * 0.8);
		    		else
		    			attr.width  = (int) (config.screenWidthDp * config.densityDpi / DisplayMetrics.DENSITY_DEFAULT * 0.5);
					
		    		attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		    		
		    		window.setAttributes(attr);

		    		// Tablets get the wider dialog, so line breaks in the message are replaced
		    		// with spaces.
		    		if (!LayoutManager.isPhone()) {
		    			TextView tv = (TextView)dialog.findViewById(R.id.message);
		    			String str = tv.getText().toString();
		    			tv.setText(str.replace("\n", " "));
		    		}
		    		dialog.show();
		    		
					CheckBox checkbox = (CheckBox)dialog.findViewById(R.id.checkbox);
		    		
		    		final EquipItem panicIteml = item;
					// This branch runs only when the state is 0, so bState is false and OK turns
					// the light on (state 1, OPERATE_ON).
					final boolean bState = (panicIteml.getState() != 0.0f);
					
					// Tapping the message text toggles the checkbox, so the whole row responds to
					// a tap.
					dialog.findViewById(R.id.check_msg).setOnClickListener(new OnClickListener()
		    		{

						@Override
						public void onClick(View v)
						{
							CheckBox ch = (CheckBox)dialog.findViewById(R.id.checkbox);
							ch.setChecked(!ch.isChecked());
						}
		    		});
		    		
		    		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener()
		    		{
		    			
		    			@Override
		    			public void onClick(View v)
		    			{
		    				dialog.dismiss();
		    			}
		    		});
		    		
					dialog.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener()
		    		{
		    			
		    			@Override
		    			public void onClick(View v)
		    			{
		    				// A checked box turns the panic popup setting off before the command
		    				// is sent.
		    				if (checkbox.isChecked()) 
		    				{
		    					singleState.setPanicPopup(false);
							}
		    				
		    				panicIteml.setState(bState ? 0 : 1);
    					singleState.setWarningLight(!bState);
    			    		
    					doCommandTask(panicIteml, !bState, singleState.getCurrentActivity());
		    				dialog.dismiss();
		    			}
		    		});
			}	
	        else
	        {
				// Runs when the light is on or no popup is needed: toggles at once. For example,
				// state 1 gives enable true, so the state is set to 0 and OPERATE_OFF is sent.
				item.setState(enable?0:1);
				singleState.setWarningLight(!enable);
	        	
				doCommandTask(item, !enable, singleState.getCurrentActivity());		       			
	        }
		}


		// The activity passed in only supplies the thread. update() resolves to the enclosing
		// BaseActivity, not to the one passed in.
		private void doCommandTask(EquipItem item, boolean enable, BaseActivity recall)
		{
		    SendData data;

			data = new SendData();
    			data.type = Equip.DEVICE_TYPE_LIGHT;

    			data.hostAddress = (short)item.getHostAddress();
    			data.ioAddress = (short)item.getIOAddress();

			data.operate = enable ? (byte)Equip.OPERATE_ON : (byte)Equip.OPERATE_OFF;
    			
			UIControl.getInstance().sendSingle(data);			        			
    		
			recall.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					update();
				}
			});
		}		
	};	
	
	
	private void touchDownWarningLight()
	{	
		// Posting instead of calling lets the touch handler return first, so the dialog or command
		// runs on a later pass of the handler's looper.
		mHandler.post(mWarningable);
	}
	

	/**
	 * Dispatches on the login result code on the UI thread. Codes 70, 30, 40, 50, 20, 60 and 10
	 * each have a branch. Any other code only turns the cloud menu off.
	 */
	public void loginResult(final ReceiveData recieveData) {
		
		
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				
				
				final CloudControl  cloud		= CloudControl.getInstance();
				// The cloud menu is turned off at the start of every result. Only the code 20 path
				// turns it back on, after its background work ends.
				if (cloud.isEnableCloudMenu())
					cloud.setEnableCloudMenu(false);
				switch (recieveData.result) 
				{
				
				case 70:
					// Already on the UI thread here, so runOnUiThread runs this block at once
					// rather than queueing it.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (BaseActivity.this instanceof TankActivity)
							    ((TankActivity)BaseActivity.this).resetItem();
							
							if (BaseActivity.this instanceof RVActivity)
							    ((RVActivity)BaseActivity.this).resetItem();
			
							closeConnectDialog();
							update();
							
								UIControl.getInstance();
			
					    NotificationsAgent notificationsAgent = new NotificationsAgent();
					    List<EquipItem> itemList = notificationsAgent.generateEquipItemList(BaseActivity.this);
					    notificationsAgent.loadNotifications(BaseActivity.this, itemList);
					    notificationsAgent.queryNotifications();
					    notificationsAgent.queryHvacErrorStatus();
							quaryStateCommand();
			
							// The sync-done dialog is closed only when no floor-plan sync is
							// flagged. The flag is cleared in either case.
							if (SingleState.getInstance().isSyncFloorPlan() == false)
								closeSyncDoneNotifyDialog();					
							
							SingleState.getInstance().setSyncFloorPlan(false);  
			
							// A first data byte of 0 opens the passcode screen, and any other
							// value skips it.
							if (recieveData.data[0]==0)					
								showPasscode();
						}
					});
					break;
					
				case 30:
					//Notify user login fail
					closeConnectDialog();
					update();					
					showNotifiyDialog(getResources().getString(R.string.accountdoesntexist));
					break;
					
				case 40:					
					//Notify password wrong
					closeConnectDialog();
					update();
					showBasicAlertDialog(getResources().getString(R.string.passwordisincorrect));
					break;
					
				case 50:
					closeConnectDialog();						
					update();					
					
					String	msg = "";
					
					// Data bytes are decoded with the platform default charset. Null data leaves
					// the message empty.
					if (recieveData.data != null)
						msg = new String (recieveData.data);
					
					// Case-insensitive match, so "DC Offline" also maps to the localized string.
					if ("dc offline".equalsIgnoreCase(msg))
						msg = getString(R.string.dcoffline);
					
					showBasicAlertDialog(msg);
					break;
				case 20:
					
					ConnectControl.getInstance().tryToBT();
					
					Log.i("debug", "Auto Sync [Cloud - try bt] : "+System.currentTimeMillis());
				// syncFloorPlan returns its result code synchronously, so this work runs off the
				// UI thread. Each UI change is posted back to mHandler.
				new Thread()
				{
					public void run()
					{
						String cloudFP = cloud.getFloorPlanGUID();
						String fixedFP = EquipManager.getInstance().getFloorPlanGUID();
						String cvrtFP = "";
						
						try {
								// The cloud GUID arrives as JSON with a ResponseValue field. If
								// parsing fails, cvrtFP stays empty, so any non-empty local GUID
								// counts as a mismatch and triggers a sync.
								JSONObject jsonRespond = new JSONObject(cloudFP);
								cvrtFP = jsonRespond.getString("ResponseValue");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						SingleState singleState = SingleState.getInstance();
						
						int syncResult = 0;
						
						
						int delay = 0;
						// If floor plan are not match, sync once
						if (!fixedFP.equals(cvrtFP))
						{
							// The notice is shown without an OK button and stays until the posted
							// closeSyncNotifyDialog after the sync.
							mHandler.post(new Runnable()
							{
								
								@Override
								public void run()
								{
									showNotifyDialog(getResources().getString(R.string.syningfloorplan), false);							
								}
							});
							
							Log.i("debug", "Auto Sync [Cloud - start to sync] : "+System.currentTimeMillis());							
						
							syncResult = cloud.syncFloorPlan(getFilesDir().getPath(), singleState, EquipManager.getInstance(), true);
							
							mHandler.post(new Runnable()
							{									
								@Override
								public void run()
								{
									closeSyncNotifyDialog();
								}
							});							
							
							// Only result 3 shows the done dialog and resets app selection. It
							// also sets a 500 ms delay for the final UI step. Other results leave
							// the delay at 0.
							if (syncResult == 3) 
							{
								Log.i("debug", "Auto Sync [Cloud - [*]manual sync finish]: "+System.currentTimeMillis());
								delay = 500;							
						        
								mHandler.post(new Runnable()
								{	
									@Override
									public void run()
									{	
										showSyncDoneNotifyDialog(getResources().getString(R.string.syncfloorplandone), false);										
									}
								});
								
								AppManager.getInstance().resetSelected();
							}							
						}
						
						singleState.setSyncFloorPlan(false);
						
						UIControl.getInstance();
						
				    NotificationsAgent notificationsAgent = new NotificationsAgent();
				    List<EquipItem> itemList = notificationsAgent.generateEquipItemList(BaseActivity.this);
				    notificationsAgent.loadNotifications(BaseActivity.this, itemList);
				    notificationsAgent.queryNotifications();
				    notificationsAgent.queryHvacErrorStatus();
						quaryStateCommand();

						cloud.setEnableCloudMenu(true);
						
						// The final step always opens the passcode screen. In contrast, result 70
						// opens it only when the first data byte is 0.
						mHandler.postDelayed(new Runnable()
						{							
							@Override
							public void run()
							{
								update();
								closeConnectDialog();
								showPasscode();
							}
						}, delay);						
					}					
				}.start();
					
					break;

				case 60:
					// Uses SingleState's current activity instead of this one, so the dialog
					// appears on whichever screen is in front.
					BaseActivity current = SingleState.getInstance().getCurrentActivity();
					current.showNotifyDialog2(current.getResources().getString(R.string.changeBT));
					break;
					
				case 10:
					closeConnectDialog();
					break;
				}
			}
		});
	}	
	
	/**
	 * On the UI thread: resets floor-plan sync state, marks the passcode unidentified if the link
	 * is down, and closes the shared progress dialog. The Bluetooth setup, cloud account and
	 * passcode screens stop there. Other screens refresh and may try to reconnect.
	 */
	public void lostConnection(final ReceiveData recieveData) {
		runOnUiThread(new Runnable(){
		    public void run()
		    {
				RVCanReceive.getInstance().resetFloorPlanSync();
				
				ConnectControl	conn = ConnectControl.getInstance();
				SingleState     singleState = SingleState.getInstance();
				
				singleState.setSyncFloorPlan(false);
				
				if (!conn.isConnected())
					singleState.passcodeIdentified(false);
				
				SingleDialog.getInstance().closeProgressDlg();
				
				if (getType() != BaseActivity.SETUP_BT_VIEW && 
					getType() != BaseActivity.SETUP_CLOUD_ACCOUNT &&
					getType() != BaseActivity.PASSCODE_VIEW)
				{
				    update();
				        				        
				    // Reconnection is attempted only when a passcode is stored, the connection
				    // layer is initialized, the link is down and a connection is available.
				    if ((singleState.getPasscode().trim().length()>0) && (conn.isInit())) {
						if(!conn.isConnected()) {
							if (conn.isConnectAvabile()){                   
						
						    	// For example, TANK_VIEW (2) and SETUP_NOTIFICATIONS (48) close
						    	// back to home. DASHBOARD_VIEW (0) and MAIN_VIEW (1) stay, and
						    	// SETUP_VIEW (30) refreshes its list by casting this activity to
						    	// SetupActivity.
						    	if ((getType() == BaseActivity.SETUP_NOTIFICATIONS)||
						    		((getType() >MAIN_VIEW)&&(getType()<SETUP_VIEW)))
						    		closeView();
						    	else
									if (getType() == BaseActivity.SETUP_VIEW)
						   				((SetupActivity)BaseActivity.this).notifyDataSetChanged();
							
						    	showConnectDialog();	    	
						    }
						}
				    }
				}		
		    }
		});
	}
	
	public void updateCloud(final ReceiveData recieveData) {
		
	}	
}
