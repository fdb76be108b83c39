/*
 * Lists tank items for TANK_VIEW in the order EquipManager.getOrderTankItemsFromViewID returns
 * them, and requests fresh tank status each time the screen resumes. The status request is a
 * DEVICE_TYPE_GET_STATUS command with the single payload byte 5, sent through UIControl.send.
 * update() then redraws the list from the items.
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

public class TankActivity extends ListActivity {
    private TankAdapter mTankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(TANK_VIEW);
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        getTankState();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void initialList(ListView view){
        mTankAdapter = new TankAdapter(this);
        EquipManager mgr = EquipManager.getInstance();
        mTankAdapter.setItem(mgr.getOrderTankItemsFromViewID(TANK_VIEW));
        view.setAdapter(mTankAdapter);
    }

    /**
     * Replaces the adapter's items with a fresh ordered list without notifying the adapter. The
     * ListView shows the change on the next update(), which calls notifyDataSetChanged.
     */
    public void resetItem(){
        EquipManager mgr = EquipManager.getInstance();
        mTankAdapter.setItem(mgr.getOrderTankItemsFromViewID(TANK_VIEW));
    }

    @Override
    public void update(){
        super.update();
        mTankAdapter.notifyDataSetChanged();
    }

    private void getTankState(){
        SendData data = new SendData();
        data.type = Equip.DEVICE_TYPE_GET_STATUS;
        byte[] status = new byte[1];
        status[0] = 5;
        data.data = status;
        UIControl ctrl = UIControl.getInstance();
        ctrl.send(data);
    }
}
