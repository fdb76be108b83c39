/*
 * Lists the items for VOLTAGE_VIEW and asks for their current state each time the screen resumes.
 * Unlike the status screens, the request is a DEVICE_TYPE_DC command with
 * OPEATOR_DC_GET_CURRENT_STATE as its operate byte and no payload. update() redraws the adapter
 * from the items.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.widget.ListView;

import com.melvinex.adapter.VoltageAdapter;
import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.ListActivity;

public class VoltageActivity extends ListActivity {
    private VoltageAdapter mVoltageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(VOLTAGE_VIEW);
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        getVoltageState();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void initialList(ListView view){
        mVoltageAdapter = new VoltageAdapter(this);
        EquipManager mgr = EquipManager.getInstance();
        mVoltageAdapter.setItem(mgr.getItemsFromViewID(VOLTAGE_VIEW));
        view.setAdapter(mVoltageAdapter);
    }

    @Override
    public void update(){
        super.update();
        // update() only redraws; the adapter keeps the item list it was given once in initialList.
        mVoltageAdapter.notifyDataSetChanged();
    }

    private void getVoltageState(){
        SendData data = new SendData();
        data.type = Equip.DEVICE_TYPE_DC;
        data.operate = Equip.OPEATOR_DC_GET_CURRENT_STATE;
        UIControl ctrl = UIControl.getInstance();
        ctrl.sendSingle(data);
    }
}
