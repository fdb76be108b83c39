/*
 * Shows the awning items from EquipManager under an "Edit > name" title, in a list whose rows can
 * be reordered by drag and drop. SetupListActivity's onCreate calls initialList, so mAdpater is
 * built before the body of this onCreate runs. onStart and update later ask the adapter to redraw.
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

public class SetupEditAwningActivity extends SetupListActivity{
	private SetupEditAdapter mAdpater;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   
	    setViewIndex(SETUP_EDIT_AWNING_VIEW);
	    
		setTitle(String.format("%s > %s", 
    			getResources().getString(R.string.Edit), 
    			EquipManager.getInstance().getHeaderFromViewID(AWNING_VIEW).getName()));
    	
    	Button btnBack2 = (Button)findViewById(R.id.btnBack2);
    	btnBack2.setBackgroundResource(R.drawable.buttonback);
    	btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToSetup();}});
    	
    	Button btnback = (Button)findViewById(R.id.btnBack);
    	setBackButtonState(btnback);
    	// Clears the pressToHome listener that SetupListActivity.initUI put on this button, so the
    	// way back to setup is btnBack2.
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
		mAdpater.setItem(mgr.getItemsFromViewID(AWNING_VIEW));
		
		SectionController controller = new SectionController(view, mAdpater);
        // One SectionController manages both the floating drag view and the touches that start a
        // drag, and the adapter receives the drop.
        view.setFloatViewManager(controller);
        view.setOnTouchListener(controller);
        view.setDropListener(mAdpater);
		
		view.setAdapter(mAdpater);
		// Turns dragging back on, since initUI switches it off for every list.
		view.setDragEnabled(true);
    }
    @Override
	public void update() {
		super.update();
		mAdpater.notifyDataSetChanged();
		
	}
}
