/*
 * Shows a two-row floor plan menu, DC Sync and Reset, and pressProcess runs the action of the
 * tapped row. DC Sync requests the floor plan over Bluetooth. With a cloud link, a worker thread
 * also compares the cloud GUID with EquipManager's, syncs when they differ, and reports on the UI
 * thread. Reset restores the default plan at once. Both paths share SingleState's sync flag, which
 * blocks new presses until the running one clears it.
 */
package com.melvinex.ncsp3.setup;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.melvinex.adapter.SetupListAdapter;
import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.AppManager;
import com.melvinex.connect.BTControl;
import com.melvinex.connect.CloudControl;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**<h2>SetupFloorPlanActivity</h2>
 * <p>FloorPlan的Activity類別。</p>
 * <p>繼承自SetupListActivity類</p>
 */
public class SetupFloorPlanActivity extends SetupListActivity {
	/** The mAdapter. */
	private SetupListAdapter mAdpater;
	
	/** The marylist. */
	private ArrayList<String> marylist;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   
	    setViewIndex(SETUP_FLOORPLAN_VIEW);		//the index for BaseActivity
	    
	    setTitle(getResources().getString(R.string.FloorPlan));
    	
    	Button btnBack2 = (Button)findViewById(R.id.btnBack2);
    	btnBack2.setBackgroundResource(R.drawable.buttonback);
    	btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToSetup();}});
    	
    	Button btnback = (Button)findViewById(R.id.btnBack);
    	setBackButtonState(btnback);
    	// Clears the pressToHome listener that SetupListActivity.initUI set on this button.
    	btnback.setOnClickListener(null);
	}
	
	public synchronized void onResume() {
    	super.onResume();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void initialList(DragSortListView view) {
		mAdpater = new SetupListAdapter(this);
		
		//Load item names (dcsync and reset)
		marylist = new ArrayList<String>();
		marylist.add(getResources().getString(R.string.dcsync));
		marylist.add(getResources().getString(R.string.reset));
		
		// Entry 0 is the DC Sync label and entry 1 the Reset label; pressProcess and closeDCSync
		// rewrite entry 0.
		mAdpater.setItem(marylist);
		view.setAdapter(mAdpater);
		
		//Assign onCLickListener for ListView item
		view.setOnItemClickListener(new DragSortListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listview, View v, int pos,
					long id) {
				// pos counts the empty header view that SetupListActivity adds, so DC Sync arrives
				// as 1 and Reset as 2, which is why pressProcess switches on 1 and 2.
				pressProcess(pos);					
			}});
    }
	
	@Override
	public void update() {
		super.update();
		mAdpater.notifyDataSetChanged();
	}
	
	/**
	 * Restores the DC Sync item label.
	 */
	public void closeDCSync() {
		
		// Only entry 0 changes, from the " ..." form set during a sync back to the plain DC Sync
		// text.
		marylist.set(0, getResources().getString(R.string.dcsync));
		mAdpater.notifyDataSetChanged();
	}
	
	/**
	 * Press process.<br/>
	 * 按下DC Sync、Reset後分別動作。
	 *
	 * @param index the index -the position of current ListView's item
	 */
	private void pressProcess(int index) {
		
		SingleState state = SingleState.getInstance();
		// Ignores every press while a floor plan sync is in progress. The flag is raised before
		// the switch and cleared on the UI thread when the sync ends, at the end of a reset, or
		// at once when DC Sync finds no link.
		if(state.isSyncFloorPlan()) {
			return;
		}
		state.setSyncFloorPlan(true);
		
		final CloudControl cloud = CloudControl.getInstance();
		switch(index) {
		case 0:
			
			break;
			
		case 1:	
			// With a Bluetooth link, UIControl is asked for the floor plan GUID; this method
			// neither waits for nor reads a result.
			if(BTControl.getInstance().isConnected())
				UIControl.getInstance().getFloorPlanGUID();				
			
			if(cloud.isConnected()) {
				// The cloud GUID request and the sync return their results directly, so they run
				// off the UI thread, and each dialog and state change is posted back with
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String startTime = "Auto Sync [Cloud - start to sync] : " + System.currentTimeMillis();
						Log.i("debug", startTime);
						final SingleState state = SingleState.getInstance();
						final BaseActivity base = state.getCurrentActivity();
		    			final EquipManager mgr = EquipManager.getInstance();
		    			
		    			String guide = cloud.getFloorPlanGUID();
		    			String fpGUID = mgr.getFloorPlanGUID();
		    			try {
							// The cloud reply is JSON and only its ResponseValue string is
							// compared; a reply that fails to parse sets guide to an empty string.
							JSONObject json = new JSONObject(guide);
							guide = json.getString("ResponseValue");
						} catch (JSONException e) {
							guide = "";
							e.printStackTrace();
						}
		    			
		    			// Equal GUIDs mean the local plan already matches, so only the done dialog
		    			// is shown; otherwise the full sync runs.
		    			if(!fpGUID.equals(guide)) {
		    				base.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									base.showNotifyDialog(getResources().getString(R.string.syningfloorplan), false);
								}								
							});							
		    				
				          	// syncFloorPlan runs on this worker thread with the app's files
				          	// directory, and its result code is read on the UI thread below.
				          	final int result = cloud.syncFloorPlan(getFilesDir().getPath(), state, mgr, false);
				          	String finishTime = "Auto Sync [Cloud - [*]manual sync finish]: " + System.currentTimeMillis();
				          	Log.i("debug", finishTime);
				          	
				          	EquipItem warnningItem = mgr.getEquipFormID("Warning Light");
				          	// After the plan is replaced, the Warning Light item's state is
				          	// reapplied from SingleState as 1.0 or 0.0, when the plan has one.
				          	if (warnningItem != null) warnningItem.setState((state.getWarningLight())? 1.0F : 0.0F);
				          	
			    			runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeSyncNotifyDialog();
									
									// Result 1 adds no message, 2 reports a problem with this
									// floor plan, and 3 reports success and resets the selection;
									// any other code only closes the dialog.
									switch(result) {
									case 1:
										break;
									case 2:
										showNotifiyDialog(getResources().getString(R.string.thisfloorplanhassomeproblem));
										break;
									case 3:
										showSyncDoneNotifyDialog(getResources().getString(R.string.syncfloorplandone), true);
										//Reset selected state for sync
			    						AppManager app = AppManager.getInstance();
			    						app.resetSelected();			    						
										break;
									}
									
									// The flag is cleared for every result code, before
									// notifications are reloaded and state is queried.
									state.setSyncFloorPlan(false);	
									
									NotificationsAgent controller = new NotificationsAgent();
              		        		List<EquipItem> equipList = controller.generateEquipItemList(SetupFloorPlanActivity.this);
              		        		controller.loadNotifications(SetupFloorPlanActivity.this, equipList);
									controller.queryNotifications();
									
									quaryStateCommand();
								}
			    			});	
		    				
		    			}
		    			else {
		    				runOnUiThread(new Runnable() {
								@Override
								public void run() {
									closeSyncNotifyDialog();
									showSyncDoneNotifyDialog(getResources().getString(R.string.syncfloorplandone), true);
									//Reset selected state for sync
		    						AppManager app = AppManager.getInstance();
		    						app.resetSelected();
		    						
		    						state.setSyncFloorPlan(false);
		    						quaryStateCommand();
		    						String finishTime = "Auto Sync [Cloud - manual sync finish]: " + System.currentTimeMillis();
		    			          	Log.i("debug", finishTime);
								}
							});
		    			}		          	
					}
				}).start();	
			}
			
			// With neither link connected no sync starts, so the flag is cleared at once.
			if(!BTControl.getInstance().isConnected() && !cloud.isConnected()) {
				state.setSyncFloorPlan(false);
				break;
			}
			// Marks the DC Sync row as busy by appending " ..." to its label; closeDCSync and
			// Reset put the plain text back.
			marylist.set(0, getResources().getString(R.string.dcsync) + " ...");
			break;
			
		case 2:
			//reset exist euqip items
			EquipManager mgr = EquipManager.getInstance();
			// Reset runs entirely on the UI thread before returning, so the flag set above is
			// cleared at the end of this case.
			mgr.toDefaultPlan();
			
			EquipItem warnningItem = mgr.getEquipFormID("Warning Light");
          	// The Warning Light state is taken from SingleState after the default plan loads: 1.0
          	// when on, 0.0 when off.
          	warnningItem.setState((state.getWarningLight())? 1.0F : 0.0F);
			
			quaryStateCommand();
			showNotifyDialog(getResources().getString(R.string.resetfloorplanfinish), true);
			marylist.set(0, getResources().getString(R.string.dcsync));
			
			//Reset selected state for sync
    		AppManager app = AppManager.getInstance();
    		app.resetSelected();
    		state.setSyncFloorPlan(false);
			break;
		}
	}
}
