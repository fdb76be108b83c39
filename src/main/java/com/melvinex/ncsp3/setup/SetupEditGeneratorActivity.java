/*
 * Shows a fixed two-item generator list, gasoline and propane, under an "Edit > name" title, with
 * no drag and drop. SetupListActivity runs initialList inside its onCreate, which builds the
 * items, and onStart and update only redraw them.
 */
package com.melvinex.ncsp3.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvinex.adapter.SetupEditAdapter;
import com.melvinex.common.Equip;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class SetupEditGeneratorActivity extends SetupListActivity{
	private SetupEditAdapter mAdpater;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);   
	    setViewIndex(SETUP_EDIT_GENERATOR_VIEW);
	    
		setTitle(String.format("%s > %s", 
    			getResources().getString(R.string.Edit), 
    			EquipManager.getInstance().getHeaderFromViewID(GENERATOR_VIEW).getName()));
    	
    	Button btnBack2 = (Button)findViewById(R.id.btnBack2);
    	btnBack2.setBackgroundResource(R.drawable.buttonback);
    	btnBack2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToSetup();}});
    	
    	Button btnback = (Button)findViewById(R.id.btnBack);
    	setBackButtonState(btnback);
    	// Removes the pressToHome listener that SetupListActivity.initUI set, so btnBack2 is the
    	// way back to setup.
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
		
		// Unlike the other edit screens, this list does not come from EquipManager: each call
		// builds a new list of two generator-type items named from string resources.
		ArrayList<EquipItem> items = new ArrayList<EquipItem>();
		EquipItem item = new EquipItem();
		item.setType(Equip.DEVICE_TYPE_GENERATOR);
		item.setName(getResources().getString(R.string.gasoline));
		items.add(item);
		
		item = new EquipItem();
		item.setType(Equip.DEVICE_TYPE_GENERATOR);
		item.setName(getResources().getString(R.string.propane));
		items.add(item);
		
		mAdpater.setItem(items);

		
		// No SectionController or drop listener is attached and setDragEnabled is never called, so
		// dragging stays off as initUI left it.
		view.setAdapter(mAdpater);
    }
    @Override
	public void update() {
		super.update();
		mAdpater.notifyDataSetChanged();
		
	}
}
