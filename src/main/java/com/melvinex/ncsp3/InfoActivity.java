/*
 * Shows an information page from bundled HTML assets, using the French file when the device's
 * default language is "fr", and shows the app version. It wires buttons that play videos, open a
 * support site and toggle demo mode. Links into the assets stay inside the WebView and reveal a
 * back button that reloads the main page. Any other URL is handed to an external ACTION_VIEW
 * activity. The hardware back key walks the WebView history before falling back to normal
 * handling.
 */
package com.melvinex.ncsp3;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.connect.ConnectControl;
import com.melvinex.data.SingleState;

import java.util.Locale;

public class InfoActivity extends BaseActivity {

	/**
	 * Used again by the back-button click and by onKeyDown, so it is stored rather than kept
	 * local.
	 */
	private WebView  mWebView;
	/**
	 * Kept as a field so onStart can redraw it from the current demo mode on every return to the
	 * screen.
	 */
	private Button   btnDemo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutManager.getInfoView());
		initUI();

		mWebView = (WebView)findViewById(R.id.webviewInfo);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebViewClient webclient = new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Asset links return false so the WebView loads them itself, and the back button
				// becomes visible so the user can return to the main page.
				if (url.contains("file:///android_asset/")) {
					Button btnBack = (Button)findViewById(R.id.btnBack);
					btnBack.setVisibility(View.VISIBLE);
					btnBack.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// The back button reloads the locale-matched main page and then hides
							// itself until another asset link is followed.
							if (!Locale.getDefault().getLanguage().equals("fr")) {
							    mWebView.loadUrl("file:///android_asset/information.html");
							} else {
								mWebView.loadUrl("file:///android_asset/information_fr.html");
							}	
							v.setVisibility(View.INVISIBLE);
						}});
					// While a sub-page is shown, the info button's background switches to the
					// info_standard_high drawable.
					Button btnInfo = (Button)findViewById(R.id.btnInfo);
					btnInfo.setBackgroundResource(R.drawable.info_standard_high);
					
					return false;
				} else {
					// external links are opened outside the app
					Intent intent = new  Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Returning true stops the WebView from also loading the external URL.
					startActivity(intent);
					
					return true;					
				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				
			}

			}; 
			 
		mWebView.setWebViewClient(webclient);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The same locale test as the back button: only the language code "fr" selects
		// information_fr.html, and every other language gets information.html.
		if (!Locale.getDefault().getLanguage().equals("fr")) {
		    mWebView.loadUrl("file:///android_asset/information.html");
		} else {
			mWebView.loadUrl("file:///android_asset/information_fr.html");
		}	

		TextView txtAppInfo = (TextView)findViewById(R.id.txtAppInfo);
		String versionName;
		PackageInfo pi;

		// Version Number
		try {
		    // The activity looks up its own package. If the lookup fails, pi becomes null and the
		    // version falls back to an empty string, so the label shows only the appversioninfo
		    // prefix.
		    pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    pi = null;
		}

		versionName = pi != null ? pi.versionName : "";
		
		txtAppInfo.setText(getResources().getString(R.string.appversioninfo) + versionName);
		((Button)findViewById(R.id.btnBT)).setOnTouchListener(new View.OnTouchListener(){

			// All three touch listeners work the same way: the text turns orange on press and blue
			// on release or cancel, and the action runs only on ACTION_UP. Returning true consumes
			// every event, so no click listener on these buttons fires.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Integer mode = (Integer)v.getTag();	
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						buttonDown(v);
						break;
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_CANCEL:
						buttonUp(v);
						break;
					case MotionEvent.ACTION_UP:
						buttonUp(v);
						playBTVideo();
						break;
				}
				return true;
			}
			
		});
		((Button)findViewById(R.id.btnSupport)).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Integer mode = (Integer)v.getTag();	
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						buttonDown(v);
						break;
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_CANCEL:
						buttonUp(v);
						break;
					// The button press opens the support site in an external viewer.
					case MotionEvent.ACTION_UP:
						buttonUp(v);
						Intent support = new  Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor-support.example/"));
						startActivity(support);
						break;
				}
				return true;
			}
			
		});
		
		((Button)findViewById(R.id.btnGobal)).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Integer mode = (Integer)v.getTag();	
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						buttonDown(v);
						break;
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_CANCEL:
						buttonUp(v);
						break;
					case MotionEvent.ACTION_UP:
						buttonUp(v);
						playGobalVideo();
						break;
				}
				return true;
			}
			
		});
		
		// Demo mode is toggled by a click rather than a touch listener, so it gets the standard
		// click behaviour.
		btnDemo = (Button) findViewById(R.id.btnDemo);
		DemoButtonListener demoBtnListener = new DemoButtonListener();
		btnDemo.setOnClickListener(demoBtnListener);
	}

	/**
	 * The demo button is redrawn on each start because the shared SingleState flag may have
	 * changed while this screen was hidden.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SingleState ss = SingleState.getInstance();
		decorView(btnDemo, ss.isDemoMode());
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		update();
	}
	
	/**
	 * The press colour is 0xFFFF7F00 and the release colour is 0xFF14A4EC, applied only to the
	 * button's text.
	 */
	private void buttonDown(View v){
		((Button)v).setTextColor(0xFFFF7F00);		
	}
	private void buttonUp(View v){
		((Button)v).setTextColor(0xFF14A4EC);		
	}
	
	/**
	 * This opens VideoAcitivty with the "VideoName" extra "bt". playGobalVideo does the same with
	 * "globeconnect".
	 */
	private void playBTVideo(){
		Intent input = new Intent();
		input.setClass(this, VideoAcitivty.class);
		input.putExtra("VideoName", "bt");
		startActivity(input);	
	}
	
	private void playGobalVideo(){
		Intent input = new Intent();
		input.setClass(this, VideoAcitivty.class);
		input.putExtra("VideoName", "globeconnect");
		startActivity(input);	
	}
	
	/**
	 * Home and Setting delegate to the base class's navigation. The warning-light button is set up
	 * and decorated by base-class helpers.
	 */
	private void initUI(){
		Button btn = (Button)findViewById(R.id.btnHome);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pressToHome();			
			}});
		
		btn = (Button)findViewById(R.id.btnSetting);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pressToSetup();			
			}});
	
		btn = (Button)findViewById(R.id.btnWarningLight);
		setWarningLightButton(btn);
		decorateWarningButton(btn);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//Global Callback Key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history. On the main page it falls through
		// to the default behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			
			// return to main page
			return true;
			
		} else  {
			return super.onKeyDown(keyCode, event);	
		}
    }
    
    /**
     * The background shows demo_on when the mode is on and demo_off when it is off.
     */
    public void decorView(View v, boolean isOn) {
    	if (isOn) {
    		v.setBackgroundResource(R.drawable.demo_on);
    	} else {
    		v.setBackgroundResource(R.drawable.demo_off);
    	}
    }
    
	private class DemoButtonListener implements View.OnClickListener
	{
		private SingleState ss = SingleState.getInstance();
		
		@Override
		public void onClick(View v) {
			// The listener reads the current mode, stores its inverse, disconnects the active
			// connection and redraws the button with the new state. For example, true becomes
			// false, which draws demo_off.
			boolean isOn = ss.isDemoMode();
			ss.setDemoMode(!isOn);
			
			ConnectControl.getInstance().disconnect();
			decorView(v, !isOn);
		}
	}
}
