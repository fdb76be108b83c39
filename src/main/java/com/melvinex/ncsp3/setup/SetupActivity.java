/*
 * Top-level settings screen: a drag-sort list filled with seven localized entries through
 * SetupListAdapter. A tap passes its row position to pressActivity, which opens the matching
 * sub-screen. On resume it shows a connect dialog when ConnectControl is initialized, not
 * connected and reports a connection as available. It then runs update(), which also refreshes the
 * back button state.
 */
package com.melvinex.ncsp3.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.melvinex.adapter.SetupListAdapter;
import com.melvinex.connect.ConnectControl;
import com.melvinex.ncsp3.PasscodeActivity;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class SetupActivity extends SetupListActivity {
	/**
	 * Set in initialList. onStart calls notifyDataSetChanged on it, so initialList must have run
	 * before onStart.
	 */
	private SetupListAdapter mAdpater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewIndex(SETUP_VIEW);
		setTitle(getResources().getString(R.string.action_settings));
		
		Button	mBack=(Button)findViewById(R.id.btnBack);
        setBackButtonState(mBack);
        // The back button keeps the state setBackButtonState gives it, but tapping it does nothing
        // here.
        mBack.setOnClickListener(null);
		Button mBack2=(Button)findViewById(R.id.btnBack2);
        // Hidden here, unlike the sub-screens, which use btnBack2 to return to settings.
        mBack2.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		notifyDataSetChanged();
	}
	
	public synchronized void onResume() {
		super.onResume();
		ConnectControl	con=ConnectControl.getInstance();
        // The dialog appears only when all three checks pass; any other combination just falls
        // through to update().
        if(con.isInit()){
        	if(!con.isConnected()){
        		if(con.isConnectAvabile()){
        			showConnectDialog();
        		}
        	}
        }
		update();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initialList(DragSortListView l){
		
		mAdpater=new SetupListAdapter(this);
		
		// The order of these entries must stay in step with the position cases in pressActivity.
		ArrayList<String>	arr=new ArrayList<String>();
		arr.add(getResources().getString(R.string.Bluetooth));
		arr.add(getResources().getString(R.string.FloorPlan));
		arr.add(getResources().getString(R.string.Edit));
		arr.add(getResources().getString(R.string.Passcode));
		arr.add(getResources().getString(R.string.nofifications));
		arr.add(getResources().getString(R.string.GlobalConnect));
		arr.add(getResources().getString(R.string.apps));
		mAdpater.setItem(arr);
		
		l.setAdapter(mAdpater);
		
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        	// The position travels to pressActivity as the view tag, which it casts back
		        	// to Integer.
		        	view.setTag(position);
		        	pressActivity(view);
		        }
		});
	}
	
	public void notifyDataSetChanged(){
		mAdpater.notifyDataSetChanged();
	}
	
	@Override
	public void update(){
		super.update();
		Button	mBack=(Button)findViewById(R.id.btnBack);
        setBackButtonState(mBack);
	}
	
	/**
	 * Positions 1 to 7 are handled; any other position does nothing. Most cases start the target
	 * and finish this screen with no animation. Passcode (4) and notifications (5) leave this
	 * screen on the back stack and pass Mode "edit".
	 */
	private void pressActivity(View v){
		Intent	i=new Intent();
		switch((Integer)v.getTag()){
			case	1:
				i.setClass(SetupActivity.this, SetupBTActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
				overridePendingTransition( 0, 0 );
				break;
			case	2:
				i.setClass(SetupActivity.this, SetupFloorPlanActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
				overridePendingTransition( 0, 0 );
				break;
			case	3:
				i.setClass(SetupActivity.this, SetupEditActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
				overridePendingTransition( 0, 0 );
				break;
			case	4:
				i.setClass(SetupActivity.this, PasscodeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("Mode","edit");
				startActivity(i);
				break;
			case	5:
				ViewGroup	row=(ViewGroup)v;
				// The notifications screen opens only when the row's first child view is enabled;
				// otherwise the tap is ignored.
				if(row.getChildAt(0).isEnabled()){
					i.setClass(SetupActivity.this, NotificationsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("Mode","edit");
					startActivity(i);
				}
				break;
			case	6:
				i.setClass(SetupActivity.this, SetupCloudActivity.class);  
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
				overridePendingTransition( 0, 0 );
				break;
			case	7:
				i.setClass(SetupActivity.this, SetupAppsActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
				overridePendingTransition( 0, 0 );
				break;
		}
	}
}
