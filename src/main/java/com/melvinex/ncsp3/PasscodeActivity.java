/*
 * Provides a four-digit passcode keypad driven by the mode string mMode. The steps are: "new" then
 * "confirm" sets a code; "input" checks the entry against SingleState; "edit" checks the old code
 * before moving to "new"; "engineer" is reached by holding the key tagged "5" for ten seconds.
 * Digit clicks append to mPasscode, and updatePasscode fills one indicator box per digit. When
 * four digits are entered, updatePasscode calls inputFinish, which advances the step or finishes
 * the activity. mMode, mPasscode and mNewcode are shared by all listeners and are reset together
 * whenever a step changes.
 */
package com.melvinex.ncsp3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.data.SingleState;

public class PasscodeActivity extends BaseActivity {

	/**
	 * There are four indicator boxes, matching the length of 4 at which updatePasscode ends an
	 * entry.
	 */
	private int[] mnPasscodeId = {R.id.btnPasscode1,R.id.btnPasscode2,R.id.btnPasscode3,R.id.btnPasscode4};	
	/**
	 * These are the ten digit keys. Each key gets both the touch listener and the click listener.
	 */
	private int[] mnKeyId      = {R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4, R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9,R.id.btnKey0};	
	private TextView   mPassLabel;
	private String     mMode;
	private String     mPasscode  = "";
	private String     mNewcode   = "";
	private Handler mHandler;
	
	private View.OnTouchListener mKeyTouchLisener = 
			new View.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
							v.setBackgroundResource(R.drawable.rect_button_down);	
							String  strTag = (String)v.getTag();
							// long touch
							if ((strTag != null) && strTag.equals("5")) {
								// Holding this key for 10000 ms runs runchangeMode. Lifting or
								// cancelling earlier removes the pending runnable.
								mHandler.postDelayed(runchangeMode, 10000);
							}
							
							break;
						case MotionEvent.ACTION_OUTSIDE:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
								v.setBackgroundResource(R.drawable.rect_button);	
								mHandler.removeCallbacks(runchangeMode);
							break;
					}
					
					// Returning false leaves the event unconsumed, so the click listener still
					// appends the digit.
					return false;
				}};
				
	private final Runnable runchangeMode = new Runnable() {
			
			@Override
			public void run() {
				// The runnable switches to engineer mode and discards both entries, then shows the
				// engineer prompt with empty boxes.
				mMode = "engineer";
				mNewcode  = "";
				mPasscode = "";
				updateLabel();
				clearcode();
			}
		};

	private View.OnClickListener mKeyClickListener = 
			new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String num = (String)v.getTag();

					TextView warning = (TextView)findViewById(R.id.txtWarning);
					warning.setText(""); 
					
					// The pressed key's tag is appended. For example, "1" then "2" gives "12", and
					// updatePasscode then fills the first two boxes.
					mPasscode += num;
					updatePasscode();
				}};

	private View.OnClickListener mKeyDeleteListener = 
	    	new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// The early return on an empty entry avoids substring(0, -1).
					if (mPasscode.length() == 0)
						return;
					
					mPasscode = mPasscode.substring(0, mPasscode.length() - 1);
					updatePasscode();
				}};
				
	private View.OnClickListener mKeyClearListener = 
			new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mPasscode = "";
					updatePasscode();
				}};				

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutManager.getPasscodeView());
		setViewIndex(PASSCODE_VIEW);
		mHandler = new Handler();

		mPassLabel = (TextView)findViewById(R.id.txtPassLabel);

		for (int id : mnKeyId) {
			Button btn = (Button)findViewById(id);
			btn.setOnTouchListener(mKeyTouchLisener);
			btn.setOnClickListener(mKeyClickListener);
		}

		Button btn = (Button)findViewById(R.id.btnKeyC);
		btn.setOnClickListener(mKeyClearListener);
		
		ImageButton kBackbtn = (ImageButton)findViewById(R.id.btnKeyBack);
		kBackbtn.setOnClickListener(mKeyDeleteListener);
		
		Intent intent = getIntent();
		// The starting step comes from the "Mode" extra. Only "edit" shows a back button that
		// returns to setup.
		mMode = intent.getStringExtra("Mode");
		if (mMode.equals("edit")) {
			btn = (Button)findViewById(R.id.btnBack);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					pressToSetup();
				}});
		}
		
		updateLabel();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// close the sync notification once the floor plan sync is over
		SingleState singlestate = SingleState.getInstance();
		// The sync-done dialog is closed only when no floor-plan sync is in progress.
		if (!singlestate.isSyncFloorPlan()) {
			
			closeSyncDoneNotifyDialog();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.i("debug", "Auto Sync [BT/Cloud - show passcode]: " + System.currentTimeMillis());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void updateLabel(){
		mPassLabel.setText(stepString());		
	}

	private void clearcode(){
		for (int id : mnPasscodeId) {
			ImageButton btn = (ImageButton)findViewById(id);
			btn.setBackgroundResource(R.drawable.passcode_rect_empty);
		}
	}

	/**
	 * Each known mode maps to a prompt string. Any other value yields null.
	 */
	private String stepString(){
		if (mMode.equals("new")) {
			return getResources().getString(R.string.createnewpasscode);
		} else if (mMode.equals("confirm")) {
			return getResources().getString(R.string.confirmpasscode);
		} else if (mMode.equals("input")) {
			return getResources().getString(R.string.enterpasscode);
		} else if (mMode.equals("engineer")) {
			return getResources().getString(R.string.enterengpasscode);
		} else if (mMode.equals("edit")) {
			return getResources().getString(R.string.enteroldpasscode);
		} else {
			return null;
		}	
	}

	private void updatePasscode(){
		int nCount = mPasscode.length();
		for (int i=0;i<mnPasscodeId.length;i++)
		{
			ImageButton btn = (ImageButton)findViewById(mnPasscodeId[i]);
			if (i < nCount) {
				btn.setBackgroundResource(R.drawable.passcode_rect_fill);
			} else {
				btn.setBackgroundResource(R.drawable.passcode_rect_empty);
			}
		}
		
		// Reaching four digits ends the entry immediately, with no confirm key.
		if (mPasscode.length() >= 4) {
			inputFinish();
		}
	}

	private void inputFinish(){
		if (mMode.equals("new")) {
			mMode = "confirm";
			mNewcode  = mPasscode;
			mPasscode = "";
			updateLabel();
			clearcode();
		} else if (mMode.endsWith("confirm")) {
			if (mNewcode.equals(mPasscode)) {
				SingleState.getInstance().setPasscode(mNewcode);
				finish();
				overridePendingTransition(0,0);
			} else {
				mMode = "new";
				mNewcode = "";
				mPasscode = "";
				updateLabel();
				clearcode();
				TextView warning = (TextView)findViewById(R.id.txtWarning);
				warning.setText(getResources().getString(R.string.invalidpasscode)); 
			}
		} else if (mMode.equals("input")) {
			SingleState ss = SingleState.getInstance();
			if (mPasscode.equals(ss.getPasscode())) {
				// A correct entry marks the passcode as identified before closing. A wrong entry
				// stays in "input" with a warning.
				SingleState.getInstance().passcodeIdentified(true);
				finish();
				overridePendingTransition(0,0);
			} else {
				mPasscode = "";
				updateLabel();
				clearcode();
				TextView warning = (TextView)findViewById(R.id.txtWarning);
				warning.setText(getResources().getString(R.string.invalidpasscode)); 
			}
		}
		
		// These are separate ifs, so a mode set above is checked again in the same call. For
		// example, "new" becoming "confirm" does not match here, and a correct old code in "edit"
		// moves to "new" for the next four digits.
		if (mMode.equals("edit")) {
			SingleState ss = SingleState.getInstance();
			if (mPasscode.equals(ss.getPasscode())) {
				mMode = "new";
				mPasscode = "";
				updateLabel();
				clearcode();
			} else {
				mPasscode = "";
				updateLabel();
				clearcode();
				TextView warning = (TextView)findViewById(R.id.txtWarning);
				warning.setText(getResources().getString(R.string.invalidpasscode)); 
			}
		}

		if (mMode.equals("engineer")) {
			// A correct engineer entry only closes the screen. A wrong one drops back to "input"
			// without a warning.
			if (mPasscode.equals("5391")) {
				finish();
				overridePendingTransition(0,0);
			} else {
				mMode = "input";
				mPasscode = "";
				updateLabel();
				clearcode();
			}
		}
	}
	
	/**
	 * Comparing from the literal side makes this false rather than throwing when mMode is null.
	 */
	public boolean isEditMode(){
		return "edit".equals(mMode);
	}
}
