/*
 * Serves as the startup screen. It initialises LayoutManager and registers itself with
 * SingleState, then shows a welcome image for 1500 ms on each resume. After that it either reveals
 * the EULA (on first start, also playing a start video) or jumps straight to RVActivity. Accept
 * clears the first-start flag, asks RVActivity to show the passcode and opens it. Dismiss closes
 * the screen.
 */
package com.melvinex.ncsp3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melvinex.common.LayoutManager;
import com.melvinex.data.SingleState;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LicenseActivity extends BaseActivity {
	/**
	 * This Handler is created on the main thread during construction, so runnables posted from the
	 * Timer thread run on the UI thread.
	 */
	private Handler    mWelcomeHandler = new Handler();
	private ScrollView msclMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("debug", "Auto Sync [App onStart]: " + System.currentTimeMillis());
		// These two calls run before super.onCreate, so they are already set when the base class's
		// creation code runs.
		LayoutManager.init(this);
		SingleState.getInstance().setBaseActivity(this);
		super.onCreate(savedInstanceState);
		setViewIndex(0);	
		setContentView(R.layout.activity_license);
	
		Button btn = (Button)findViewById(R.id.btnAccept);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SingleState.getInstance().setFristStart(false);
				RVActivity.setShowPasscode(true);
				Intent RV = new Intent();  
				RV.setClass(LicenseActivity.this, RVActivity.class);
				startActivity(RV);
				// Disabling the button keeps a second tap from starting RVActivity twice.
				v.setEnabled(false);
			}});
		
		btn = (Button)findViewById(R.id.btnDismiss);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LicenseActivity.this.finish();
			}});

		msclMain = (ScrollView) findViewById(R.id.scrollView1);
		// The EULA stays hidden until the splash timer decides this is a first start.
		msclMain.setVisibility(View.GONE);
		
		WebStart();
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
		// This runs on every resume, so returning to this screen repeats the splash and the
		// first-start decision.
		showWelcomeImage();
	}
	
	private void showWelcomeImage(){
		// Show welcome bitmap
		ImageView imgWelcom = (ImageView)findViewById(R.id.imgWelcome);
		if (LayoutManager.isPhone()) {
			imgWelcom.setImageResource(R.drawable.startup);
		}else {
			if (LayoutManager.getOrientation() == 1) {
				imgWelcom.setImageResource(R.drawable.luncher_image2);	
			} else {
				imgWelcom.setImageResource(R.drawable.luncher_image2);	
			}
		}		
		
		final RelativeLayout rlSplash = (RelativeLayout)findViewById(R.id.rlWelcome);
		// A daemon Timer fires once after 1500 ms. Its task posts to mWelcomeHandler, because
		// views may only be touched on the main thread.
		final Timer t = new Timer(true);  
		t.schedule(new TimerTask() {  			
            public void run() {  
            	mWelcomeHandler.post(new Runnable(){
					@Override
					public void run() {
						try {
							boolean fristStart = SingleState.getInstance().getFristStart();
							if (fristStart) {
								rlSplash.setVisibility(View.GONE);
								msclMain.setVisibility(View.VISIBLE);

								// The start video is launched only while
								// VideoAcitivty.sbFristVideo is false.
								if (!VideoAcitivty.sbFristVideo) {
									Intent startVideo = new  Intent();                   
									startVideo.setClass(LicenseActivity.this, VideoAcitivty.class);
									startVideo.putExtra("VideoName", "start");
									startActivity(startVideo);
								}
								
							} else {
								Intent RV = new Intent();  
								RV.setClass(LicenseActivity.this, RVActivity.class);
								startActivity(RV);
							}
						
							// Cancelling after the single run ends the timer's background thread.
							t.cancel();
							System.gc();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}           		
            	});
            }  
        }, 1500);  
	}
	
	private void WebStart(){
		WebView webView = (WebView)findViewById(R.id.webviewLicense);
		// A colour of 0 makes the WebView background transparent so the layout behind it shows
		// through.
		webView.setBackgroundColor(0);
		if (!Locale.getDefault().getLanguage().equals("fr")) {
			webView.loadUrl("file:///android_asset/eula.html");
		} else {
			webView.loadUrl("file:///android_asset/eula_fr.html");
		}	
	}
}
