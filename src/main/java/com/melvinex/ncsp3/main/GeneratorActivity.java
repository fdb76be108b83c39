/*
 * Drives the generator control screen. It reads the "Generator" item from the shared EquipManager
 * to draw the run button, the auto/manual button, the fuel bar, the hour meter and the schedule,
 * and it sends commands through UIControl. The base class calls update() to redraw everything,
 * except during a hold on the state button, when mbNotUpdate blocks redraws. The state button
 * works by press and hold: a Runnable delayed by 100 ms sends start or stop, and the release
 * decides whether anything more is sent. On resume outside demo mode, the screen asks the device
 * for the schedule and shows a spinner until closeProgress removes it.
 */
package com.melvinex.ncsp3.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.Equip;
import com.melvinex.common.LayoutManager;
import com.melvinex.common.SendData;
import com.melvinex.connect.BTControl;
import com.melvinex.connect.CloudControl;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.GeneratorItem;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.utility.FunctionUtility;

import java.util.Locale;

public class GeneratorActivity extends BaseActivity {

	/**
	 * The prime and state buttons are kept in fields because their backgrounds and texts change
	 * after creation.
	 */
	private Button					mbtnPrime;
	private Button					mbtnState;
	/**
	 * Indeterminate spinner attached to the window's decor view while the schedule request is
	 * pending. It is null when no spinner is shown.
	 */
	private ProgressBar				mProgress;
	
	/**
	 * Handler created on the activity's thread. It is used only to delay mRunState after a press
	 * on the state button.
	 */
	private Handler            		mHandler	= new Handler();

	/**
	 * Becomes true only once mRunState has run. pressStateUp uses it to tell a hold of at least
	 * 100 ms from a quick tap.
	 */
	private boolean					mbStateRun;
	/**
	 * True from the moment the hold command fires until the state button is released. update()
	 * returns early during that time, so the blue pressed look is not overwritten.
	 */
	private boolean					mbNotUpdate	= false;
	/**
	 * Operate value the last hold sent or prepared: 1 when the generator was not in state 1, and 2
	 * otherwise. pressStateUp reads it on release.
	 */
	private int						lastCommand;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViewIndex(GENERATOR_VIEW);

		setContentView(LayoutManager.getGeneratorLayout());

		((Button) findViewById(R.id.btnHome)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressToHome();
			}
		});
		setBackButtonState((Button) findViewById(R.id.btnBack));

		((Button) findViewById(R.id.btnInfo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressToInfo();
			}
		});

		((Button) findViewById(R.id.btnSetting)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressToSetup();
			}
		});

		Button btnWarning = findViewById(R.id.btnWarningLight);
		setWarningLightButton(btnWarning);
		decorateWarningButton(btnWarning);

		EquipManager equipManager = EquipManager.getInstance();

		EquipHeader equipHeader = equipManager.getHeaderFromViewID(GENERATOR_VIEW);
		if( equipHeader != null ) {
			((TextView) findViewById(R.id.textTitle)).setText(equipHeader.getName());
		}

		// The item is cast and used without a null check, so EquipManager must hold a
		// GeneratorItem under "Generator" before this screen opens.
		GeneratorItem equipItem = (GeneratorItem) equipManager.getEquipFormID("Generator");
		// With the "Propane" setting, the fuel label and bar are hidden and updateGeneratorFuel
		// leaves them alone. Any other setting gets the normal bar drawable.
		if (equipItem.getSetting().equals("Propane")) {

			TextView fuel = findViewById(R.id.txtFuel);
			fuel.setVisibility(View.INVISIBLE);

			ProgressBar prgBar = findViewById(R.id.prgValue);
			prgBar.setVisibility(View.INVISIBLE);

		} else {
			ProgressBar prgBar = findViewById(R.id.prgValue);
			prgBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.custom_progress_bar_horizontal_2 ));
		}
		

		InitButton();

		// Only the auto button is drawn here; the other sections wait for the first update() call.
		updateGeneratorAutoState();

	}
	
	private void InitButton() {
		mbtnPrime	= (Button) findViewById(R.id.btnPrime);
		// Prime is a hold action. Down sends the prime-on operate; up, outside or cancel sends
		// operate 2 and restores the empty background. Returning true keeps the gesture, so the
		// later up event arrives here.
		mbtnPrime.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					pressPrimeDown();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					pressPrimeUp();
					break;
				}
				return true;
			}
		});
		// The prime button is hidden while the cloud connection is up.
		if (CloudControl.getInstance().isConnected())
			mbtnPrime.setVisibility(View.INVISIBLE);

		mbtnState	= (Button) findViewById(R.id.btnState);
		// The state button also takes the whole gesture; pressStateDown and pressStateUp handle
		// the hold timing.
		mbtnState.setOnTouchListener(new Button.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					pressStateDown();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					pressStateUp();
					break;
				}
				return true;
			}
		});

		((Button) findViewById(R.id.btnAuto)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressAuto();
			}
		});

		((Button) findViewById(R.id.btnScheduleOn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pressSchdule();
			}
		});

		((Button) findViewById(R.id.btnSchedule)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GeneratorActivity.this, GeneratorSchduleActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		// In demo mode, no schedule request is sent and no spinner appears.
		if (!SingleState.getInstance().isDemoMode())
			queryScheduleState();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on the UI thread and pushes a synthetic ACTION_UP at (0,0) through the activity, so a
	 * held button can get its release handling without the user lifting the finger.
	 */
	public void stopStarting(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
				dispatchTouchEvent(upEvent);
			}
		});
	}
    @Override
    public void update() {
        // The whole refresh is skipped during a state-button hold; pressStateUp clears the flag
        // and calls update() itself.
        if (mbNotUpdate)
            return;

        super.update();

        setBackButtonState((Button) findViewById(R.id.btnBack));

        updateGeneratorState();
        updateGeneratorAutoState();
        updateGeneratorFuel();
        updateGeneratorHourMeter();
        updateGeneratorSchdule();
    }

    private void queryScheduleState() {
        SendData sendData = new SendData();
        sendData.type = Equip.DEVICE_TYPE_DC;
        sendData.operate = Equip.OPEATOR_DC_GET_GENERATOR_SCHDULE;
        UIControl.getInstance().send(sendData);

        // Any earlier spinner is removed first, so repeated resumes do not stack several spinners
        // on the decor view.
        closeProgress();
        mProgress = new ProgressBar(this);
        mProgress.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((FrameLayout.LayoutParams) mProgress.getLayoutParams()).gravity = Gravity.CENTER;
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.VISIBLE);
        ((ViewGroup) getWindow().getDecorView()).addView(mProgress);
    }

    public void closeProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
            ((ViewGroup) this.getWindow().getDecorView()).removeView(mProgress);
            mProgress = null;
        }
    }
	
	private void updateGeneratorState() {
		GeneratorItem equipItem	= (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");

		String sName;
		int nID;
		// The state is a float compared after an int cast, so only a value that truncates to 1
		// counts as running and shows Stop on red. Any other value shows Start on green.
		if (((int) equipItem.getState()) != 1) {
			sName	= getResources().getString(R.string.start);
			nID		= R.drawable.button_green;

		} else {
			sName	= getResources().getString(R.string.stop);
			nID		= R.drawable.button_red;

		}
		mbtnState.setText(sName);
		mbtnState.setBackgroundResource(nID);

	}
		
	private void updateGeneratorAutoState() {
		GeneratorItem equipItem	= (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
		Boolean bAuto	= equipItem.getAutoMode();

		String sName;
		int nID;
		// bAuto is unboxed here, so getAutoMode must return a non-null value.
		if (bAuto) {
			sName	= getResources().getString(R.string.auto);
			nID		= R.drawable.button_blue;

		} else {
			sName	= getResources().getString(R.string.manual);
			nID		= R.drawable.circle_empty;

		}
		Button btnAuto = (Button) findViewById(R.id.btnAuto);
		btnAuto.setText(sName);
		btnAuto.setBackgroundResource(nID);

	}
	
	private void updateGeneratorFuel() {
		EquipManager equipManager	= EquipManager.getInstance();
		GeneratorItem equipItem	= (GeneratorItem) equipManager.getEquipFormID("Generator");
		if (equipItem.getSetting().equals("Propane")) {


		} else {

			EquipItem equipFuel = equipManager.getEquipFormID("Generator Fuel");
			if (equipFuel != null) {

				float fValue	= equipFuel.getState();
				// Values above 0.99 are shown as full: 0.995 gives 100 instead of 99, while 0.5
				// gives 50.
				if( fValue > 0.99 )
					fValue = 1;

				ProgressBar prgBar = (ProgressBar) findViewById(R.id.prgValue);
				prgBar.setProgress((int) (fValue * 100));

				// The bar switches to the alarm drawable only when notifications are on for this
				// fuel item and FunctionUtility.abnormalTankLevel judges the percentage against
				// the stored option level.
				NotificationsAgent agent = new NotificationsAgent();
				boolean isEnable = agent.getNotificationStatusById(equipFuel.getID());
				int level = agent.getNotificationOptionById(equipFuel.getID());
				if (isEnable && FunctionUtility.abnormalTankLevel(fValue * 100, level)) {
					prgBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.custom_progress_bar_horizontal));
				} else {
					prgBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.custom_progress_bar_horizontal_2));
				}

			}
		}

	}
	
	private void updateGeneratorHourMeter() {
		GeneratorItem equipItem	= (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
		float fValue				= equipItem.getHourMeter();
		// The value is zero-padded to seven characters with one decimal; for example, 12.3 becomes
		// "00012.3".
		String sValue	= String.format(Locale.getDefault(), "%07.1f", fValue);
		TextView textHourMeter = (TextView) findViewById(R.id.txtHourMeter);
		textHourMeter.setText(sValue);

	}
	
	private void updateGeneratorSchdule() {
		GeneratorItem equipItem = (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
		boolean state = equipItem.getSchduleMode();
		Button btnSchedule = (Button) findViewById(R.id.btnScheduleOn);
		TextView txtStart = findViewById(R.id.txtStart);
		TextView txtStop = findViewById(R.id.txtStop);
		TextView txtStartTime = findViewById(R.id.txtStartTime);
		TextView txtEndTime = findViewById(R.id.txtEndTime);
		// When scheduling is off, the labels are hidden with INVISIBLE rather than GONE, so the
		// layout keeps their space.
		if (state) {
			btnSchedule.setBackgroundResource(R.drawable.c_switch_on);
			String startTime = getSchduleTimeToString(equipItem.getSchduleStartTime());
			String endTime = getSchduleTimeToString(equipItem.getSchduleEndTime());
			txtStartTime.setText(startTime);
			txtEndTime.setText(endTime);
			txtStart.setVisibility(View.VISIBLE);
			txtStop.setVisibility(View.VISIBLE);
			txtStartTime.setVisibility(View.VISIBLE);
			txtEndTime.setVisibility(View.VISIBLE);
		} else {
			btnSchedule.setBackgroundResource(R.drawable.c_switch_off);
			txtStart.setVisibility(View.INVISIBLE);
			txtStop.setVisibility(View.INVISIBLE);
			txtStartTime.setVisibility(View.INVISIBLE);
			txtEndTime.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Converts minutes after midnight to a 12-hour clock. For example, 0 gives "12:00 AM", 720
	 * gives "12:00 PM", and 810 gives hour 13, minute 30, so "01:30 PM".
	 */
	private String getSchduleTimeToString(int time) {
		int hour = time / 60;
		String strAmPm;
		int min = time % 60;
		if (hour < 12) {
			strAmPm = "AM";
		} else {
			strAmPm = "PM";
			hour -= 12;
		}
		// Hour 0 is shown as 12 in both the AM and PM halves.
		if (hour == 0)
			hour = 12;
		return String.format(Locale.getDefault(), "%02d:%02d %s", hour, min, strAmPm);
	}

	private void pressStateDown() {
		mbStateRun		= false;
		// The command fires only if the finger stays down for 100 ms. mbStateRun is reset first,
		// so each new press starts out as a tap.
		mHandler.postDelayed(mRunState, 100);
		
	}
	
	private void pressStateUp() {

	    // On a release before the delay ends, the pending Runnable is cancelled and nothing is
	    // sent.
	    if( !mbStateRun ) {
	        mHandler.removeCallbacks(mRunState);

        } else {
	        if (BTControl.getInstance().isConnected()) {
                EquipManager equipManager	= EquipManager.getInstance();
                GeneratorItem equipItem	= (GeneratorItem) equipManager.getEquipFormID("Generator");
                // Over Bluetooth, if the generator is still not in state 1 after a hold whose last
                // command was not 2, operate 2 is sent on release. This is the same value the hold
                // sends when it finds the generator in state 1.
                if (((int) equipItem.getState()) != 1 && lastCommand != 2) {
                    SendData sendData	= new SendData();
                    sendData.type		= Equip.DEVICE_TYPE_GENERATOR;
                    sendData.operate	= 2;
                    UIControl.getInstance().send(sendData);
                }
            }
            // Redraws from the stored state, clears the hold flag and runs a full update to catch
            // changes held back during the press.
            updateGeneratorState();
            mbNotUpdate = false;
            update();

        }

    }
	
	/**
	 * Toggles auto mode. It sends type 21 with data {0, 1} when turning auto on and {0, 0} when
	 * turning it off, then flips the local flag and redraws without waiting for a reply.
	 */
	private void pressAuto() {
		GeneratorItem equipItem = (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
		
		Boolean bValue = equipItem.getAutoMode();
		SendData sendData	= new SendData();
		sendData.type		= 21;
		byte[] data = new byte[]{0, 0};
		if( !bValue )
			data[1]	= 1;
		sendData.data		= data;
		UIControl.getInstance().send(sendData);
		// The performance hint is shown only when auto mode is being switched on.
		if( !bValue )
			showNotifiyDialog(getResources().getString(R.string.forbestperformance));

		equipItem.setAutoMode(!bValue);
		updateGeneratorAutoState();
	}

    /**
     * Confirmation dialog used when a start is requested without Bluetooth; the back button cannot
     * close it. Cancel only closes the dialog. OK closes it, sends type 21 with data {1, 1} and
     * shows the waiting-for-confirmation notice.
     */
    private void showInformationDialog(String sMessage) {
        final Dialog customDlg = new Dialog(this);

        Window window = customDlg.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);

        FunctionUtility.setOverlayDialog(getApplicationContext(), window);

        LayoutInflater	inflater	= LayoutInflater.from(this);
        View viewDlg = inflater.inflate(R.layout.dialog_information, null);
        customDlg.setContentView(viewDlg);
        customDlg.setCancelable(false);

        TextView text = (TextView)customDlg.findViewById(R.id.textText);
        text.setText(sMessage);

        Button buttonCancel = (Button)customDlg.findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDlg.dismiss();
            }
        });

        Button buttonOK = (Button)customDlg.findViewById(R.id.btnOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDlg.dismiss();

                SendData sendData	= new SendData();
                sendData.type		= 21;
                sendData.data		= new byte[]{1, 1};
                UIControl.getInstance().send(sendData);

                showNotifiyDialog(getResources().getString(R.string.waitingforstartconfirm));

            }
        });
        customDlg.show();

    }
	
	private void pressPrimeDown() {
		SendData sendData	= new SendData();
		sendData.type		= Equip.DEVICE_TYPE_GENERATOR;
		sendData.operate	= GeneratorItem.OPERATE_GENERATOR_PRIME_ON;
		UIControl.getInstance().send(sendData);
		mbtnPrime.setBackgroundResource(R.drawable.button_blue);
		
	}
	
	private void pressPrimeUp() {
		SendData sendData	= new SendData();
		sendData.type		= Equip.DEVICE_TYPE_GENERATOR;
		sendData.operate	= 2;
		UIControl.getInstance().send(sendData);
		mbtnPrime.setBackgroundResource(R.drawable.circle_empty);
		
	}
	
	/**
	 * Flips the schedule mode locally first, so byte 9 carries the new mode. The payload is 10
	 * bytes: a 0xFF lead byte, the start time as four big-endian bytes, the end time as four more,
	 * then the mode. For example, a start of 390 packs as 00 00 01 86.
	 */
	private void pressSchdule() {
		GeneratorItem equipItem = (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
		equipItem.setSchduleMode(!equipItem.getSchduleMode());
		int startTime = equipItem.getSchduleStartTime();
		int endTime = equipItem.getSchduleEndTime();
		byte[] data = new byte[10];
		data[0] = (byte)0xFF;
		data[1] = (byte) ((startTime >> 24) & 0xFF);
		data[2] = (byte) ((startTime >> 16) & 0xFF);
		data[3] = (byte) ((startTime >> 8) & 0xFF);
		data[4] = (byte) (startTime & 0xFF);

		data[5] = (byte) ((endTime >> 24) & 0xFF);
		data[6] = (byte) ((endTime >> 16) & 0xFF);
		data[7] = (byte) ((endTime >> 8) & 0xFF);
		data[8] = (byte) (endTime & 0xFF);

		data[9] = equipItem.getSchduleMode() ? (byte) 1 : (byte) 0;

		SendData sendData = new SendData();
		sendData.type = Equip.DEVICE_TYPE_DC;
		sendData.operate = Equip.OPEATOR_DC_SET_GENERATOR_SCHDULE;
		sendData.data = data;
		UIControl.getInstance().send(sendData);
		// Redraws at once from the toggled local state rather than waiting for a reply.
		updateGeneratorSchdule();
	}

	/**
	 * Posted 100 ms after the state button goes down. It marks the press as a hold and blocks
	 * update() until release.
	 */
	private Runnable mRunState = new Runnable() {
		@Override
		public void run() {
			mbStateRun = true;
			mbNotUpdate	= true;

			EquipManager equipManager	= EquipManager.getInstance();


			int operate = 2;
			// start the generator unless it runs (state 1, the button then reads Stop), otherwise stop it
			GeneratorItem equipItem	= (GeneratorItem) equipManager.getEquipFormID("Generator");
			if(((int) equipItem.getState()) != 1 ) {
				operate = 1;
			}
			lastCommand = operate;
			// Over Bluetooth, the chosen operate is sent at once. Otherwise a start needs
			// confirmation through showInformationDialog, while a stop is sent directly.
			if (BTControl.getInstance().isConnected()) {
				SendData sendData = new SendData();
				sendData.type = Equip.DEVICE_TYPE_GENERATOR;
				sendData.operate = (byte) operate;
				UIControl.getInstance().send(sendData);

			} else {
				if (operate == 1) {
					showInformationDialog("Are you sure you want to start the Generator function?");

				} else {

					SendData sendData	= new SendData();
					sendData.type		= Equip.DEVICE_TYPE_GENERATOR;
					sendData.operate	= 2;
					UIControl.getInstance().send(sendData);

				}

			}

			// The blue background marks the held button in every branch. The next update() after
			// release redraws it from the generator state.
			mbtnState.setBackgroundResource(R.drawable.button_blue);
		}
	};

}
