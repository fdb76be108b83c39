/*
 * Lists the lights configured for LIGHT_VIEW. Each time the screen resumes, it sets the UIControl
 * send state to 2 and requests a status report with a one-byte payload of 29. initialList binds a
 * LightAdapter over the EquipManager items for this view, and update() only redraws that list from
 * whatever the items now hold.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.widget.ListView;

import com.melvinex.adapter.LightAdapter;
import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.ListActivity;

public class LightActivity extends ListActivity {
    private LightAdapter mLightAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(LIGHT_VIEW);
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        UIControl ctrl = UIControl.getInstance();
        ctrl.setSendState(2);
        SendData data = new SendData();
        data.type = Equip.DEVICE_TYPE_GET_STATUS;
        byte[] status = new byte[1];
        status[0] = 29;
        data.data = status;
        ctrl.sendSingle(data);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void initialList(ListView view){
        mLightAdapter = new LightAdapter(this);
        EquipManager mgr = EquipManager.getInstance();
        mLightAdapter.setItem(mgr.getItemsFromViewID(LIGHT_VIEW));
        view.setAdapter(mLightAdapter);
    }

    @Override
    public void update(){
        super.update();
        // mLightAdapter is created in initialList, which must have run before update() is called.
        mLightAdapter.notifyDataSetChanged();
    }
}
