/*
 * Lists the tank items for FUEL_VIEW from the shared equipment manager and asks the device for
 * fresh status each time the screen resumes. initialList fills a TankAdapter and turns off the
 * list dividers. getTankState sends the request through UIControl, and update redraws the rows
 * when the base class refreshes.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.widget.ListView;

import com.melvinex.adapter.TankAdapter;
import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.ListActivity;

public class FuelActivity  extends ListActivity{
    private TankAdapter 			mTankAdpater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewIndex(FUEL_VIEW);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // The request goes out on every resume, so readings are asked for again after returning
        // from another screen.
        getTankState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initialList(ListView listView) {
        mTankAdpater	= new TankAdapter(this);

        EquipManager equipManager = EquipManager.getInstance();
        mTankAdpater.setItem(equipManager.getItemsFromViewID(FUEL_VIEW));

        listView.setAdapter(mTankAdpater);
        // Header, footer and row dividers are all turned off, so the rows sit flush against each
        // other.
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
    }

	public void update() {
		super.update();
		mTankAdpater.notifyDataSetChanged();
	}

	private void getTankState() {
		// The status request has type DEVICE_TYPE_GET_STATUS and one data byte, 5. Nothing here
		// reads the reply; the request is only sent through UIControl.
		SendData sendData	= new SendData();
		sendData.type		= Equip.DEVICE_TYPE_GET_STATUS;
		sendData.data		= new byte[]{5};
		UIControl.getInstance().send(sendData);

	}
	
}
