/*
 * Lists the light items kept by EquipManager for editing under an "Edit > name" title, with rows
 * that can be reordered by drag and drop. SetupListActivity calls initialList from its onCreate,
 * so the adapter exists before this onCreate's own body runs. onStart and update then refresh it.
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

public class SetupEditLightActivity extends SetupListActivity{
	private SetupEditAdapter mAdpater;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   
	    setViewIndex(SETUP_EDIT_LIGHT_VIEW);
	    
		setTitle(String.format("%s > %s", 
    			getResources().getString(R.string.Edit), 
    			EquipManager.getInstance().getHeaderFromViewID(LIGHT_VIEW).getName()));
    	
    	Button btnBack2 = (Button)findViewById(R.id.btnBack2);
    	btnBack2.setBackgroundResource(R.drawable.buttonback);
    	btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToSetup();}});
    	
    	Button btnback = (Button)findViewById(R.id.btnBack);
    	setBackButtonState(btnback);
    	// Drops the pressToHome listener that SetupListActivity.initUI gave this button, so
    	// btnBack2 is the way back to setup.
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
		mAdpater.setItem(mgr.getItemsFromViewID(LIGHT_VIEW));
		
		SectionController controller = new SectionController(view, mAdpater);
        // One SectionController serves as both touch listener and float view manager, and the
        // adapter is the drop listener, so a finished drag is handed to the adapter.
        view.setOnTouchListener(controller);
        view.setFloatViewManager(controller);
        view.setDropListener(mAdpater);
		
		view.setAdapter(mAdpater);
		// Re-enables dragging, which initUI turns off for the shared list.
		view.setDragEnabled(true);
    }
    @Override
	public void update() {
		super.update();
		mAdpater.notifyDataSetChanged();
		
	}
}
