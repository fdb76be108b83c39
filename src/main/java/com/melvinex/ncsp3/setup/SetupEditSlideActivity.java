/*
 * Presents the slide items from EquipManager in a drag-sortable list titled "Edit > name".
 * initialList fills the list while SetupListActivity's onCreate runs, ahead of this onCreate's
 * body. onStart and update make the adapter redraw.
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

public class SetupEditSlideActivity extends SetupListActivity{
	private SetupEditAdapter mAdpater;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   
	    setViewIndex(SETUP_EDIT_SLIDE_VIEW);
	    
	    setTitle(String.format("%s > %s", 
    			getResources().getString(R.string.Edit), 
    			EquipManager.getInstance().getHeaderFromViewID(SLIDES_VIEW).getName()));
    	
    	Button btnBack2 = (Button)findViewById(R.id.btnBack2);
    	btnBack2.setBackgroundResource(R.drawable.buttonback);
    	btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToSetup();}});
    	
    	Button btnback = (Button)findViewById(R.id.btnBack);
    	setBackButtonState(btnback);
    	// Replaces the pressToHome listener from SetupListActivity.initUI with none, leaving
    	// btnBack2 to go back to setup.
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
		mAdpater.setItem(mgr.getItemsFromViewID(SLIDES_VIEW));
		
		SectionController controller = new SectionController(view, mAdpater);
        // The SectionController draws the floating row and reads the touches, and the adapter set
        // below takes the drop.
        view.setFloatViewManager(controller);
        view.setOnTouchListener(controller);
		
		view.setDropListener(mAdpater);
		view.setAdapter(mAdpater);
		// initUI disables dragging for every list, so it is enabled here once the adapter is set.
		view.setDragEnabled(true);
    }
    @Override
	public void update() {
		super.update();
		mAdpater.notifyDataSetChanged();
		
	}
}
