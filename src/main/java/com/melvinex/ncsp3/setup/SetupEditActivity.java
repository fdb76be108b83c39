/*
 * Lists the equipment groups that can be edited, starting with alarms and followed by the names of
 * the awning, generator, light, slide and trigger headers that EquipManager holds. A tap maps the
 * row back to its group by comparing the row text with those same names, then opens the matching
 * edit screen and closes this one. Rows and lookup must stay in step, since they are linked by
 * label text rather than by position.
 */
package com.melvinex.ncsp3.setup;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.melvinex.adapter.SetupListAdapter;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class SetupEditActivity extends SetupListActivity {
	private SetupListAdapter m_adpater;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setViewIndex(SETUP_EDIT_VIEW);
		setTitle(getResources().getString(R.string.Edit));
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
		m_adpater = new SetupListAdapter(this);
		ArrayList<String> sListItem = new ArrayList<String>();
		EquipManager manager = EquipManager.getInstance();
		sListItem.add(getResources().getString(R.string.alarms));
        // Absent headers are left out, so row positions shift; for example, with no awning and a
        // generator header named "Gen", "Gen" becomes row 1.
        if(manager.getHeaderFromViewID(AWNING_VIEW) != null) // Awning
            sListItem.add(manager.getHeaderFromViewID(AWNING_VIEW).getName());
        // The generator row also needs an equipment entry found by getEquipFormID for "Generator";
        // the tap lookup below checks only the header.
        if(manager.getEquipFormID("Generator") != null && manager.getHeaderFromViewID(GENERATOR_VIEW) != null)  // Generator
        	sListItem.add(manager.getHeaderFromViewID(GENERATOR_VIEW).getName());
        if(manager.getHeaderFromViewID(LIGHT_VIEW) != null) // Light
            sListItem.add(manager.getHeaderFromViewID(LIGHT_VIEW).getName());
        if(manager.getHeaderFromViewID(SLIDES_VIEW) != null) // Slide
            sListItem.add(manager.getHeaderFromViewID(SLIDES_VIEW).getName());
        if(manager.getHeaderFromViewID(TRIGGER_VIEW) != null) // Trigger
            sListItem.add(manager.getHeaderFromViewID(TRIGGER_VIEW).getName());
		m_adpater.setItem(sListItem);
		list.setAdapter(m_adpater);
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
		// Redraws the existing rows but does not rebuild them, so header names added or renamed
		// later are not picked up here.
		m_adpater.notifyDataSetChanged();
	}
	
	@SuppressWarnings("rawtypes")
	private void pressActivity(int position)
	{
		Class cActivity = null;
		// Positions from the list include its header views, so those are subtracted before
		// indexing the adapter; with one header view, position 1 reads item 0.
		int nIndex = position - mListView.getHeaderViewsCount();
		String sText = (String)m_adpater.getItem(nIndex);
		Resources resources = getResources();
		EquipManager manager = EquipManager.getInstance();
		// The alarms label is checked first, and the groups after it follow the same order as the
		// rows; once a match sets cActivity, later headers are skipped, so of two groups with the
		// same name the earlier one wins.
		if(resources.getString(R.string.alarms).equals(sText)) {
			cActivity = SetupEditAlarmActivity.class;
	    }
		else {
	        EquipHeader header = manager.getHeaderFromViewID(AWNING_VIEW);  // awning
	        if(header != null) {
	            if(sText.equals(header.getName()) == true) 
	            	cActivity = SetupEditAwningActivity.class;
	        }
	        header = manager.getHeaderFromViewID(GENERATOR_VIEW);  // generator
	        if(cActivity == null && header != null) {
	        	if(sText.equals(header.getName()) == true) 
	        		cActivity = SetupEditGeneratorActivity.class;
	        }
	        header = manager.getHeaderFromViewID(LIGHT_VIEW);  // light
	        if(cActivity == null && header != null) {
	            if(sText.equals(header.getName()) == true) 
	            	cActivity = SetupEditLightActivity.class;
	        }
	        header = manager.getHeaderFromViewID(SLIDES_VIEW);  // slide
	        if(cActivity == null && header != null) {
	            if(sText.equals(header.getName()) == true) 
	            	cActivity = SetupEditSlideActivity.class;
	        }
	        header = manager.getHeaderFromViewID(TRIGGER_VIEW);  // trigger
	        if(cActivity == null && header != null) {
	            if(sText.equals(header.getName()) == true) 
	            	cActivity = SetupEditTriggerActivity.class;
	        }
		}
		
		// A row whose text matches no group starts nothing, and this screen stays open.
		if(cActivity != null) {
			Intent intent = new Intent();
			intent.setClass(this, cActivity);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish(); 
	        overridePendingTransition(0,0);
		}
	}
}
