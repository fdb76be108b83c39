/*
 * Lists the apps held by the AppManager singleton in the shared setup list. btnBack2 returns to
 * settings through pressToSetup. Each resume runs the inherited update and then refreshes the
 * adapter.
 */
package com.melvinex.ncsp3.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvinex.adapter.SetupAppsAdapter;
import com.melvinex.common.AppManager;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

public class SetupAppsActivity extends SetupListActivity{
	private SetupAppsAdapter	mAdpater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewIndex(SETUP_APPS);
		setTitle(getResources().getString(R.string.settingapps));
		Button	mBack2=(Button)findViewById(R.id.btnBack2);
		mBack2.setBackgroundResource(R.drawable.buttonback);
        mBack2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		pressToSetup();
            }
        });
        Button mBack=(Button)findViewById(R.id.btnBack);
        setBackButtonState(mBack);
        // The back button keeps its state but has no click action on this screen.
        mBack.setOnClickListener(null);
	}
	
	public synchronized void onResume() {
		super.onResume();
		update();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initialList(DragSortListView l){
		mAdpater=new SetupAppsAdapter(this);
		AppManager	man=AppManager.getInstance();
		mAdpater.setItem(man.getApps());
		l.setAdapter(mAdpater);
	}
	
	/**
	 * Refreshes the list after the base update. mAdpater must already be set by initialList, or
	 * this call fails.
	 */
	public void update(){
		super.update();
		mAdpater.notifyDataSetChanged();
	}
	
}
