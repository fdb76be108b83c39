/*
 * Lets the user change the cloud password, or request a forgot-password mail, for the account
 * stored in CloudControl. Every edit or editor action in the three fields reruns
 * updateChangeState, which enables Change only when the stored account and password are set, the
 * cloud is connected, the old-password field equals the stored password, and the new and confirm
 * fields match and are not empty. Each button disables itself, calls the cloud service on a new
 * thread, parses the reply as JSON and hands it to ChangePasswordResult or ForgotResult on the UI
 * thread, which show a dialog and re-enable the button. A shared handler posts a 30-second timeout
 * alert for each request.
 */
package com.melvinex.ncsp3.setup;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.connect.CloudControl;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elsalia.iot.service.impl.ApplicationServiceImpl;
import com.elsalia.iot.vo.CustomerVo;

public class SetupCloudPasswordActivity extends BaseActivity
{
	private TextView mtxtStatus; 
	private EditText medtOldPassword;
	private EditText medtNewPassword;
	private EditText medtConfrimPassword;
	private Button mbtnChange;
	private Button mbtnForgot;
	private JsonObject mResultObject;
	/**
	 * Created on the UI thread in onCreate, so the timeout runnable it schedules runs on that
	 * thread too.
	 */
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setViewIndex(SETUP_CLOUD_PASSWORD);
	    setContentView(LayoutManager.getCloudPasswordLayout());
	    setTitle(getResources().getString(R.string.changepasscode));
	    mHandler = new Handler();
	    initUI();
	    initData();
		Button button = (Button)findViewById(R.id.btnBack2);
		button.setBackgroundResource(R.drawable.buttonback);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToSetup();
			}
		}) ;
		Button btnBack = (Button)findViewById(R.id.btnBack);
		setBackButtonState(btnBack);
		btnBack.setOnClickListener(null);
	}
	
	@Override
	public synchronized void onResume() 
	{
		super.onResume();
		// Rechecks on return so the button matches the stored account, password and cloud
		// connection as they are now.
		updateChangeState();
		update();
	}
	
	/**
	 * Takes a String, so a String argument resolves here rather than to
	 * Activity.setTitle(CharSequence); it writes the layout's textTitle view.
	 */
	public void setTitle(String text)
	{
		TextView txttitle = (TextView)findViewById(R.id.textTitle);
		txttitle.setText(text);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();	
	}
	
	private void initUI()
	{
        Button btnHome = (Button)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				pressToHome();
			}
		});
        
        Button btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setBackgroundResource(R.drawable.button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToSetup();
			}
		});
        
        Button btnInfo = (Button)findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToInfo();
			}
		});
        
        Button btnWLight = (Button)findViewById(R.id.btnWarningLight);
        setWarningLightButton(btnWLight);
        decorateWarningButton(btnWLight);
        mtxtStatus = (TextView) findViewById(R.id.textStatus);
        
        // The old-password field is the layout's edtAccount view.
        medtOldPassword = (EditText)findViewById(R.id.edtAccount);
        // One listener on all three fields revalidates when the keyboard action key is used,
        // alongside the text watchers below.
        medtOldPassword.setOnEditorActionListener(mEditorListener);
        medtNewPassword = (EditText)findViewById(R.id.edtPassword);
        medtNewPassword.setOnEditorActionListener(mEditorListener);
        medtConfrimPassword = (EditText)findViewById(R.id.edtConfirmPassword);
        medtConfrimPassword.setOnEditorActionListener(mEditorListener);
        mbtnChange = (Button) findViewById(R.id.btnChange);
        mbtnChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToChangePassword();
			}
		});
        mbtnForgot = (Button) findViewById(R.id.btnForgot);
        mbtnForgot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressToForgotPassword();
			}
		});
        
        // These watchers revalidate after every change in any of the three fields, so the Change
        // button state follows each keystroke.
        medtOldPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				updateChangeState();
			}
		});
        medtNewPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				updateChangeState();
			}
		});
        medtConfrimPassword.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void afterTextChanged(Editable s) {
				updateChangeState();
			}
		});
	}
	
	private void initData()
	{
		CloudControl cloudControl = CloudControl.getInstance();
	}
	
	private void pressToChangePassword()
	{
	    // The button stays greyed and disabled for the whole request so it cannot be pressed
	    // twice; ChangePasswordResult undoes this on each of its return paths.
	    mbtnChange.setText(getResources().getString(R.string.change));
	    mbtnChange.setTextColor(Color.GRAY);
	    mbtnChange.setEnabled(false);
	    Thread thread = new Thread(new Runnable() {
	    	public void run() {
	    		CloudControl cloudControl = CloudControl.getInstance();
	    		// The stored account and the current password authenticate the request; the new
	    		// password is read from the field on this worker thread.
	    		CustomerVo user = new CustomerVo();
	    		user.setMail(cloudControl.getAccount());
	    		user.setPassword(cloudControl.getPassword());
				String passCode = medtNewPassword.getText().toString();
	    		JsonObject jObject = null;
	    		try {
	    			ApplicationServiceImpl appService = cloudControl.getCloudService();
	    			// Posted before the blocking call so the alert still fires if updatePassword
	    			// never returns. It fires after 30000 ms (30 s) unless ChangePasswordResult
	    			// removes it first; its token, mbtnChange, keeps the forgot request's apart.
	    			mHandler.postAtTime(mTimeoutThread, mbtnChange, SystemClock.uptimeMillis() + 30000);
	    			String sResult = appService.updatePassword(user, passCode);
	    			// A reply that fails to parse or is not a JSON object throws, and the catch
	    			// leaves jObject null, which ChangePasswordResult reports as having no result.
	    			jObject = (JsonObject) new JsonParser().parse(sResult);
				} catch (Exception e) {
					Log.e("Cloud", e.toString());
				}
	    		SingleState state = SingleState.getInstance();
	    		// The result is posted through whichever activity SingleState holds as current,
	    		// but the method it calls still belongs to this instance.
	    		Activity activity = state.getCurrentActivity();
	    		// Handed to the UI thread in a local of its own, so a forgot-password reply
	    		// arriving meanwhile cannot take its place.
	    		final JsonObject jResult = jObject;
	    		activity.runOnUiThread(new Runnable() {
					public void run() {
						ChangePasswordResult(jResult);
					}
				});
	    	}
	    });
	    thread.start();
	}

	private void ChangePasswordResult(JsonObject jObject)
	{
		// If the timeout has already fired, this removes nothing, and the reply is still shown
		// after the timeout alert.
		mHandler.removeCallbacks(mTimeoutThread, mbtnChange);
		if(jObject == null) {
			Log.e("Cloud", "Command doen't have result");
			recoverChange();
			return;
		}

		if(jObject.isJsonNull()) {
			Log.e("Cloud", "Command result parser fail");
			recoverChange();
			return;
		}
		
		// A missing ResponseCode is treated as a parse failure; a missing or JSON-null
		// ResponseStatus only leaves the status null.
		String sResponseCode = null;
		String sResponseStatus = null;
		if(jObject.get("ResponseCode") != null)
			sResponseCode = jObject.get("ResponseCode").getAsString();
		if(jObject.get("ResponseStatus") != null && !jObject.get("ResponseStatus").isJsonNull())
			sResponseStatus = jObject.get("ResponseStatus").getAsString();
		if(sResponseCode == null) {
			Log.e("Cloud", "Command result parser fail");
			recoverChange();
			return;
		}

		// "0127" (changed) and "0130" (the change request sent, what updatePassword answers) store
		// the new password in CloudControl, so later requests authenticate with it.
		if(sResponseCode.equals("0127") || sResponseCode.equals("0130"))
		{
			String passCode = medtNewPassword.getText().toString();
			CloudControl cloudControl = CloudControl.getInstance();
			cloudControl.setPassword(passCode);
			sResponseStatus = getResources().getString(R.string.updatepasswordsuccess);
			BaseActivity.showNotifiyDialog(sResponseStatus);
		}
		else if(sResponseCode.equals("0129"))
		{
			// Code 0129 replaces the server status with the local updatepasswordfailed text.
			sResponseStatus = getResources().getString(R.string.updatepasswordfailed);
			BaseActivity.showBasicAlertDialog(sResponseStatus);
		}
		else
		{
			// Other codes show the server status as it is (none when the reply has none). Status
			// text containing "dcoffline" after removing whitespace and lowercasing is replaced;
			// for example "DC Offline" becomes "dcoffline".
			if(sResponseStatus != null && sResponseStatus.replaceAll("\\s", "").toLowerCase().contains("dcoffline")) {
				sResponseStatus = "RV Offline.";
			}
			BaseActivity.showBasicAlertDialog(sResponseStatus);
		}
		// Reached after each of the three outcomes, so the button comes back after every reply
		// that carries a ResponseCode.
		recoverChange();
	}

	private void recoverChange() {
	    // Re-enables Change without rerunning updateChangeState, so the checks apply again only at
	    // the next edit, editor action or resume.
	    mbtnChange.setText(getResources().getString(R.string.change));
	    mbtnChange.setTextColor(Color.WHITE);
	    mbtnChange.setEnabled(true);
	}

	private void pressToForgotPassword()
	{
		CloudControl cloudControl = CloudControl.getInstance();
		String sAccount = cloudControl.getAccount();
		String sPassword = cloudControl.getPassword();
		// Forgot needs both a stored account and a stored password, although only the account mail
		// is sent; without them the status line explains why and no request starts.
		if(sAccount.equals("") == true || sPassword.equals("") == true) {
			mtxtStatus.setText(getResources().getString(R.string.pleasecreateacccountfirst));
			return;
		}
		// Unlike Change, the forgot button is only disabled and relabelled, not greyed.
		mbtnForgot.setText(getResources().getString(R.string.forgot));
		mbtnForgot.setEnabled(false);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				CloudControl cloudControl = CloudControl.getInstance();
				CustomerVo user = new CustomerVo();
				user.setMail(cloudControl.getAccount());
				JsonObject jObject = null;
				try {
					ApplicationServiceImpl appService = cloudControl.getCloudService();
					// Both requests post the same mTimeoutThread, each with its button as token,
					// so removeCallbacks drops only this request's post.
					mHandler.postAtTime(mTimeoutThread, mbtnForgot, SystemClock.uptimeMillis() + 30000);
					// Sends only the account mail, with the service address taken from
					// CloudControl.URL.
					String sResult = appService.forgetPassword(CloudControl.URL, user);
					jObject = (JsonObject) new JsonParser().parse(sResult);
				} catch (Exception e) {
					Log.e("Cloud", e.toString());
				}
	    		SingleState state = SingleState.getInstance();
				Activity activity = state.getCurrentActivity();
				// Copied into a final local so the UI runnable can capture it.
				final JsonObject jResult = jObject;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ForgotResult(jResult);
					}
				});
			}
		});
		thread.start();
	}
	private void ForgotResult(JsonObject jObject)
	{
		mHandler.removeCallbacks(mTimeoutThread, mbtnForgot);
		if(jObject == null) {
			Log.e("Cloud", "Command doen't have result");
			recoverForgot();
			return;
		}

		if(jObject.isJsonNull()) {
			Log.e("Cloud", "Command result parser fail");
			recoverForgot();
			return;
		}
		
		String sResponseCode = null;
		String sResponseStatus = null;
		if(jObject.get("ResponseCode") != null) 
			sResponseCode = jObject.get("ResponseCode").getAsString();
		// Same parsing rules as ChangePasswordResult: no ResponseCode counts as a parse failure
		// and ends the request.
		if(jObject.get("ResponseStatus") != null && !jObject.get("ResponseStatus").isJsonNull())
			sResponseStatus = jObject.get("ResponseStatus").getAsString();
		if(sResponseCode == null) {
			Log.e("Cloud", "Command result parser fail");
			recoverForgot();
			return;
		}

		// 0133 shows the theemailhasbeensent notice and 0134 the requestforgetpasswordfailed
		// alert; other codes get the same status handling as a password change.
		if(sResponseCode.equals("0133"))
		{
			sResponseStatus = getResources().getString(R.string.theemailhasbeensent);
			BaseActivity.showNotifiyDialog(sResponseStatus);
		}
		else if(sResponseCode.equals("0134"))
		{
			sResponseStatus = getResources().getString(R.string.requestforgetpasswordfailed);
			BaseActivity.showBasicAlertDialog(sResponseStatus);
		}
		else
		{
			if(sResponseStatus != null && sResponseStatus.replaceAll("\\s", "").toLowerCase().contains("dcoffline")) {
				sResponseStatus = "RV Offline.";
			}
			BaseActivity.showBasicAlertDialog(sResponseStatus);
		}
		// Together with the early returns, every call of ForgotResult ends by re-enabling the
		// forgot button.
		recoverForgot();
	}
	
	private void recoverForgot() {
		mbtnForgot.setText(getResources().getString(R.string.forgot));
		mbtnForgot.setEnabled(true);
	}
	
	/**
	 * Runs the checks in order and stops at the first failure, which greys Change and puts that
	 * check's message in the status line. For example, with stored password "abc", old field
	 * "abc", new "x" and confirm "y", the first three checks pass and the status reads
	 * theconfirmpasswordmismatch; typing "x" into confirm then enables Change.
	 */
	private void updateChangeState() 
	{
		CloudControl cloudControl = CloudControl.getInstance();
		String sAccount = cloudControl.getAccount();
		String sPassword = cloudControl.getPassword();
		String sOldPassword = medtOldPassword.getText().toString();
		// An empty stored account or password is checked first, so with no stored account this
		// message wins over every later check.
		if(sAccount.equals("") == true || sPassword.equals("") == true) {
			mbtnChange.setEnabled(false);
			mbtnChange.setTextColor(Color.GRAY);
			mtxtStatus.setText(getResources().getString(R.string.pleasecreateacccountfirst));
			return;
		}
		if(cloudControl.isConnected() == false) {
			mbtnChange.setEnabled(false);
			mbtnChange.setTextColor(Color.GRAY);
			mtxtStatus.setText(getResources().getString(R.string.pleaseconnecttocloudfirst));
			return;
		}
		// The old password is compared exactly with the stored one, so case and spaces count.
		if(sPassword.equals(sOldPassword) == false) {
			mbtnChange.setEnabled(false);
			mbtnChange.setTextColor(Color.GRAY);
			mtxtStatus.setText(getResources().getString(R.string.thepasswordmismatch));
			return;
		}
		String sNewPassword = medtNewPassword.getText().toString();
		if(sNewPassword.equals("")) {
			mbtnChange.setEnabled(false);
			mbtnChange.setTextColor(Color.GRAY);
			mtxtStatus.setText(getResources().getString(R.string.thenewpasswordisempty));
			return;
		}
		String sConfirmPassword = medtConfrimPassword.getText().toString();
		if(sNewPassword.equals(sConfirmPassword) == false) {
			mbtnChange.setEnabled(false);
			mbtnChange.setTextColor(Color.GRAY);
			mtxtStatus.setText(getResources().getString(R.string.theconfirmpasswordmismatch));
			return;
		}
		mbtnChange.setEnabled(true);
		mbtnChange.setText(getResources().getString(R.string.change));
		mbtnChange.setTextColor(Color.WHITE);
	};
	
	private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			updateChangeState();
			// Returning false leaves the action unconsumed, so the field's default handling of the
			// key still runs.
			return false;
		}
	};
	
	/**
	 * Shows only the cloudtimeout alert; it does not re-enable either button, which waits for the
	 * reply handler.
	 */
	private Runnable mTimeoutThread = new Runnable() {
		public void run() {
			SingleState state = SingleState.getInstance();
			Activity activity = state.getCurrentActivity();
			// The alert is raised through the activity that SingleState holds as current.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showBasicAlertDialog(getResources().getString(R.string.cloudtimeout));
				}
				
			});
		}
	};
}
