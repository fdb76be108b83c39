/*
 * Edits the trigger items held by EquipManager in a list whose rows can be dragged to new
 * positions, under an "Edit > name" title. initialList builds the adapter during
 * SetupListActivity's onCreate, before this onCreate continues. onStart and update then redraw it.
 */
package com.melvinex.ncsp3.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvinex.adapter.SectionController;
import com.melvinex.adapter.SetupEditAdapter;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

public class SetupEditTriggerActivity extends SetupListActivity{
	private SetupEditAdapter mAdpater;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   
	    setViewIndex(SETUP_EDIT_TRIGGER_VIEW);
	    
		setTitle(String.format("%s > %s", 
    			getResources().getString(R.string.Edit), 
    			EquipManager.getInstance().getHeaderFromViewID(TRIGGER_VIEW).getName()));
    	
    	Button btnBack2 = (Button)findViewById(R.id.btnBack2);
    	btnBack2.setBackgroundResource(R.drawable.buttonback);
    	btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToSetup();}});
    	
    	Button btnback = (Button)findViewById(R.id.btnBack);
    	setBackButtonState(btnback);
    	// Takes off the pressToHome listener that SetupListActivity.initUI attached, so btnBack2
    	// handles going back to setup.
    	btnback.setOnClickListener(null);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(mAdpater != null)
				mAdpater.notifyDataSetChanged();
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
    protected void initialList(DragSortListView view) {
		mAdpater = new SetupEditAdapter(this);
		
		EquipManager mgr = EquipManager.getInstance();
		mAdpater.setItem(mgr.getItemsFromViewID(TRIGGER_VIEW));
		
		SectionController controller = new SectionController(view, mAdpater);
        // The same SectionController acts as float view manager and touch listener, and the drop
        // is passed to the adapter.
        view.setFloatViewManager(controller);
        view.setOnTouchListener(controller);
		
		view.setDropListener(mAdpater);
		view.setAdapter(mAdpater);
		// initUI turns dragging off for every list, so it is turned back on here.
		view.setDragEnabled(true);
    }
    @Override
	public void update() {
		super.update();
		mAdpater.notifyDataSetChanged();
		
	}
}
