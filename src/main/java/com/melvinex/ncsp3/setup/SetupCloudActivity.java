/*
 * Shows the cloud connection setup screen as a two-row list, built from the account2 and password2
 * strings, where a tap opens the account or password screen and closes this one. The back and home
 * buttons wired in initialList drop the cloud connection before leaving, but only when both the
 * Bluetooth link and the cloud link report connected. update redraws the list through the adapter
 * that initialList creates.
 */
package com.melvinex.ncsp3.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.melvinex.adapter.SetupListAdapter;
import com.melvinex.connect.BTControl;
import com.melvinex.connect.CloudControl;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class SetupCloudActivity extends SetupListActivity {
	private SetupListAdapter mAdpater;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setViewIndex(SETUP_CLOUD_VIEW);
		setTitle(getResources().getString(R.string.GlobalConnect));
		// btnBack2 returns to setup without touching the cloud connection, unlike the back and
		// home handlers set in initialList.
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
	public synchronized void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
	}
	
	@Override
	protected void initialList(DragSortListView list) 
	{
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setBackgroundResource(R.drawable.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BTControl btControl = BTControl.getInstance();
				CloudControl cloudControl = CloudControl.getInstance();
				// Disconnecting only when Bluetooth is also connected leaves the cloud link alone
				// whenever the Bluetooth link is down.
				if(btControl.isConnected() && cloudControl.isConnected()) {
					cloudControl.disconnect();
				}
				pressToSetup();
			}
		}) ;
		
		Button btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BTControl btControl = BTControl.getInstance();
				CloudControl cloudControl = CloudControl.getInstance();
				if(btControl.isConnected() && cloudControl.isConnected()) {
					cloudControl.disconnect();
				}
				pressToHome();
			}
		}) ;
		mAdpater = new SetupListAdapter(this);
		ArrayList<String> sListItem = new ArrayList<String>();
		sListItem.add(getResources().getString(R.string.account2));
		sListItem.add(getResources().getString(R.string.password2));
		mAdpater.setItem(sListItem);
		list.setAdapter(mAdpater);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
			{
				pressActivity(position);
			}

		});
	}
	
	@Override
	public void update() {
		super.update();
		// Relies on initialList having set mAdpater; the two row labels never change after that,
		// so this only redraws them.
		mAdpater.notifyDataSetChanged();
	}
	
	private void pressActivity(int position)
	{
		Intent intent = new Intent();
		// Positions 1 and 2 open the account and password screens; any other position starts
		// nothing, yet finish below still closes this screen.
		switch(position)
		{
			case 1:
				intent.setClass(this, SetupCloudAccountActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(this, SetupCloudPasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				break;
		}
		finish(); 
        // Zero for both animations suppresses the transition as this screen closes, matching the
        // no-animation flag on the started activity.
        overridePendingTransition(0,0);
	}
}
