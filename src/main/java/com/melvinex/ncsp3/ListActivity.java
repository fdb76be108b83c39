/*
 * Provides the shared screen for equipment lists. It sets the list layout and wires the home,
 * back, setup, info and warning-light buttons. It adds an empty header view to the ListView and
 * then calls the initialList hook that subclasses fill in. On resume it looks up the EquipHeader
 * for this screen's getType() value to set the title, then refreshes the UI through update.
 */
package com.melvinex.ncsp3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipManager;

public class ListActivity extends BaseActivity {
	
	/**
	 * An empty View added as the list's header. It is protected so subclasses can reach it.
	 */
	protected View    mHeaderView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutManager.getListLayout());	
		
		initUI();
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		int viewID = getType();
		
		EquipManager em = EquipManager.getInstance();
		EquipHeader h = em.getHeaderFromViewID(viewID);
		// If no header matches the view ID, the title is left unchanged.
		if (h != null)
			setTitle(h.getName());
		
		update();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initUI(){
		Button btn = (Button)findViewById(R.id.btnHome);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				pressToHome();
			}});

		btn = (Button)findViewById(R.id.btnBack);
		setBackButtonState(btn);
		
		btn = (Button)findViewById(R.id.btnSetting);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Button push is captured here
				pressToSetup();
			}});

		btn = (Button)findViewById(R.id.btnInfo);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				pressToInfo();
			}
		});
		
		btn = (Button)findViewById(R.id.btnWarningLight);
		setWarningLightButton(btn);
		decorateWarningButton(btn);
		
		ListView myList  = (ListView)findViewById(R.id.ListEquip);
		mHeaderView = new View(this);
		// The header is added before initialList runs, so it is already in place for anything the
		// subclass does to the list.
		myList.addHeaderView(mHeaderView);
		
		this.initialList(myList);
	}
	
	public void setTitle(String title){
		TextView txt = (TextView)findViewById(R.id.textTitle);
		txt.setText(title);
	}
	
	@Override
	public void update(){
		super.update();
		Button btn = (Button)findViewById(R.id.btnBack);
		this.setBackButtonState(btn);
	}
	
	//////////////////////////////////////////////////////////
	// Protected
	//////////////////////////////////////////////////////////
	protected void initialList(ListView myList){
			
	}
}
