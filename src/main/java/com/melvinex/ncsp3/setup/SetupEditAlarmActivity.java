/*
 * Shows the alarm equipment items from EquipManager in an edit list, titled with the Edit and
 * alarms strings joined by " > ", for example "Edit > Alarms". The list is built once in
 * initialList and only redrawn afterwards, in onStart and update.
 */
package com.melvinex.ncsp3.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvinex.adapter.SetupEditAdapter;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class SetupEditAlarmActivity extends SetupListActivity
{
	private SetupEditAdapter m_adpater;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setViewIndex(SETUP_EDIT_ALARM_VIEW);
		String sEdit = getResources().getString(R.string.Edit);
		String sAlarms = getResources().getString(R.string.alarms);
		String sTitle = String.format("%s > %s", sEdit, sAlarms);
		setTitle(sTitle);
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
	protected void onStart() {
		super.onStart();
		// onStart skips the refresh while the adapter is still null and otherwise redraws the
		// current rows.
		if(m_adpater != null) {
	    	m_adpater.notifyDataSetChanged();
	    }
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
		m_adpater = new SetupEditAdapter(this);
		EquipManager manager = EquipManager.getInstance();
		// Items are fetched once here; onStart and update redraw them without fetching again.
		List<EquipItem> items = manager.findAlarmEquipItems(); 
		m_adpater.setItem(items);
		list.setAdapter(m_adpater);
	}
	
	@Override
	public void update() {
		super.update();
		m_adpater.notifyDataSetChanged();
	}
}
