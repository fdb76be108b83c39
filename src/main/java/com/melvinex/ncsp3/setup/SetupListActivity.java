/*
 * Base class for the setup list screens. It sets the shared layout, wires the bottom bar, and
 * prepares the DragSortListView with empty header and footer views and dragging off. It then calls
 * initialList, which subclasses override to fill the list, so their list exists before their own
 * onCreate body runs. onResume retitles the page from EquipManager's header for getType() and
 * calls the overridable update.
 */
package com.melvinex.ncsp3.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

/**<h2>SetupListActivity</h2>
 * <p>設定相關List頁面的基礎類別。</p>
 * <p>繼承自BaseActivity。</p>
 */
public class SetupListActivity extends BaseActivity {
	
	/** The m list view. */
	protected DragSortListView mListView;
	
	/** The m header view. */
	protected View mHeaderView;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutManager.getSetupEditLayout());
        
        // initUI needs the views from the layout set just above.
        initUI();
    }
	
	public synchronized void onResume() {
    	super.onResume();
    	
		int index = getType();
		EquipHeader header = EquipManager.getInstance().getHeaderFromViewID(index);
		// When no header exists for this type, the title is left as it was.
		if(header != null)
			setTitle(header.getName());
		
		update();
    }
    
	protected void onPause() {
		super.onPause();
	}
	
	
    /**
     * Inits the ui.
     */
    private void initUI()
    {
    	Button btnHome =(Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToHome();}});
		
		Button btnBack =(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			// Home and back both go to pressToHome here; subclasses reassign or clear the back
			// listener after this runs.
			public void onClick(View v) {pressToHome();}});
	
		Button btnSetting=(Button)findViewById(R.id.btnSetting);
		btnSetting.setBackgroundResource(R.drawable.setting_highlight);
		
		Button btnInfo=(Button)findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {pressToInfo();}});	
	
		Button btnWarning =(Button)findViewById(R.id.btnWarningLight);
		setWarningLightButton(btnWarning);
		decorateWarningButton(btnWarning);
		
    	mListView = (DragSortListView)findViewById(R.id.ListEquip);
    	mListView.setDragEnabled(false);
		
		mHeaderView = new View(this);
		// The empty header view takes list position 0, so item click positions start at 1 for the
		// first real row.
		mListView.addHeaderView(mHeaderView);
		
		View zoneFooterView = new View(this);
		mListView.addFooterView(zoneFooterView);
		
		initialList(mListView);
    }
    
    /**
     * Sets the title.
     *
     * @param title the new 設定名稱,依頁面的不同有不同的名稱
     */
    public void setTitle(String title)
    {
		// Overloads Activity.setTitle(CharSequence): a String argument binds here and is written
		// to the layout's textTitle view.
		TextView t = (TextView)findViewById(R.id.textTitle);
		t.setText(title);
    }
    
	@Override
	public void update() {
		super.update();		
	}
    
    /**
	 * Initial list.
	 *
	 * @param listView the list view
	 */
	protected void initialList(DragSortListView listView) { }
}
