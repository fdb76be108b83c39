/*
 * Shows an info page for one app setting. The title is a string resource followed by the INFO_NAME
 * extra, and the INFO_PAGE extra names an HTML file in the bundled assets, which loads into a
 * transparent WebView. A custom WebViewClient keeps asset links inside the WebView and reveals
 * btnBack, which returns to the starting page. Any other link goes to an ACTION_VIEW intent. The
 * hardware back key steps back through WebView history before leaving, and btnBack2 returns to
 * SetupAppsActivity without animation.
 */
package com.melvinex.ncsp3.setup;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

public class AppInfoActivity extends BaseActivity {
	private WebView		mWebView;
	/**
	 * Full asset URL of the starting page, kept so btnBack can reload it after in-page navigation.
	 */
	private String		mstrPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutManager.getAppInfoLayout());
		
		Intent i=getIntent();
		String	strName=i.getStringExtra("INFO_NAME");
		String	strBuf=getResources().getString(R.string.settingappsheader)+strName;
		
		TextView txtTitle=(TextView) findViewById(R.id.textTitle);
        txtTitle.setText(strBuf);
        
        initUI();
        mstrPage=getIntent().getStringExtra("INFO_PAGE");
        mstrPage+=".html";
        mstrPage="file:///android_asset/"+mstrPage;
        mWebView=(WebView)findViewById(R.id.webviewInfo);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        
        WebViewClient	mLibraryClient=new WebViewClient(){
        	@Override
        	public void onLoadResource(WebView view, String url) {
    			
    		}
        	
        	// Local asset pages stay in the WebView; any other link opens externally
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 // This is a substring test, so a URL containing the asset prefix anywhere counts
                 // as a local page.
                 if (url.contains("file:///android_asset/")){
                	 Button mBack=(Button)findViewById(R.id.btnBack);
                	 mBack.setVisibility(View.VISIBLE);
                	 // The listener is reinstalled on every local navigation. A click reloads the
                	 // starting page and hides the button again.
                	 mBack.setOnClickListener(new View.OnClickListener(){
                		 public void onClick(View v) {
                			 mWebView.loadUrl(mstrPage);
                			 v.setVisibility(View.INVISIBLE);
                		 }
                	 });
					// Returning false lets the WebView load the asset page itself.
					return false;
                 }
                 else{
                	 // Non-asset URLs open in whatever app handles ACTION_VIEW. Returning true
                	 // keeps the WebView from loading them.
                	 Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                	 view.getContext().startActivity(intent);
                	 return true;
                 }
            }
		};
		
		mWebView.setWebViewClient(mLibraryClient);
		
	    mWebView.loadUrl(mstrPage);
	}
	
	/**
	 * Runs the inherited update() each time the screen returns to the foreground.
	 */
	public synchronized void onResume() {
		super.onResume();
		update();
	}
	
	/**
	 * Finds views by id, so it has to run after setContentView; onCreate keeps that order.
	 */
	private void initUI(){
		Button mHome=(Button)findViewById(R.id.btnHome);
        mHome.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	 pressToHome();
			        }
        });
        
        Button mSetting=(Button)findViewById(R.id.btnSetting);
        mSetting.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	pressToSetup();
		        }
        });
        
        // The warning-light button gets both its behaviour and its look from base-class helpers.
        Button	mWarningLight=(Button)findViewById(R.id.btnWarningLight);
        setWarningLightButton(mWarningLight);
        decorateWarningButton(mWarningLight);
        
        Button mInfo=(Button)findViewById(R.id.btnInfo);
        mInfo.setOnClickListener(new View.OnClickListener() {
       	        public void onClick(View v) {
       	        	pressToInfo();
       	        }
        });
         
        // Opens the apps list and finishes this screen. overridePendingTransition(0, 0) after
        // finish() suppresses the closing animation.
        Button mBack2=(Button)findViewById(R.id.btnBack2);
        mBack2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
    			Intent	i=new Intent();  
    			i.setClass(AppInfoActivity.this, SetupAppsActivity.class);  
    			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    			startActivity(i);
    			finish();
    			overridePendingTransition( 0, 0 );
            }
        });
        
        // This only sets the initial state; the WebView client later makes btnBack visible and
        // replaces its click listener.
        Button	mBack=(Button)findViewById(R.id.btnBack);
        setBackButtonState(mBack);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each back press pops one WebView history entry while any remain; otherwise the default
		// back handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);		
  }
}
