/*
 * Lists the items for WATER_VIEW through a WaterAdapter bound once in initialList. Each resume
 * sends a DEVICE_TYPE_GET_STATUS request with the single payload byte 10 through
 * UIControl.sendSingle.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.widget.ListView;

import com.melvinex.adapter.WaterAdapter;
import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.ListActivity;

public class WaterActivity extends ListActivity {
    private WaterAdapter mWaterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(WATER_VIEW);
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        SendData data = new SendData();
        data.type = Equip.DEVICE_TYPE_GET_STATUS;
        byte[] status = new byte[1];
        status[0] = 10;
        data.data = status;
        UIControl ctrl = UIControl.getInstance();
        // No reply is awaited here. The list changes on screen only when update() runs and calls
        // notifyDataSetChanged.
        ctrl.sendSingle(data);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void initialList(ListView view){
        mWaterAdapter = new WaterAdapter(this);
        EquipManager mgr = EquipManager.getInstance();
        mWaterAdapter.setItem(mgr.getItemsFromViewID(WATER_VIEW));
        view.setAdapter(mWaterAdapter);
    }

    @Override
    public void update(){
        super.update();
        mWaterAdapter.notifyDataSetChanged();
    }
}
