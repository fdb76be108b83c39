/*
 * Lists the trigger items for TRIGGER_VIEW through a TriggerAdapter that owns its own handler,
 * started in onStart and stopped in onStop. Each resume sends a status request with the single
 * payload byte 11, and update() redraws the list.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.melvinex.adapter.TriggerAdapter;
import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.ListActivity;

public class TriggerActivity extends ListActivity {
    private TriggerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(TRIGGER_VIEW);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // mAdapter must already exist here, so initialList has to run before onStart.
        mAdapter.initHandler();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // release any held button before the handler stops
        long time = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
        // The event is a single ACTION_UP at (0,0) with no preceding down, delivered through the
        // activity's normal touch dispatch.
        dispatchTouchEvent(upEvent);
        mAdapter.stopHandler();
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        SendData data = new SendData();
        data.type = Equip.DEVICE_TYPE_GET_STATUS;
        byte[] status = new byte[1];
        status[0] = 11;
        data.data = status;
        UIControl ctrl = UIControl.getInstance();
        // The payload byte 11 sets this request apart from the other screens' status requests,
        // which use the same device type with bytes 29, 5 and 10.
        ctrl.sendSingle(data);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void initialList(ListView view){
        mAdapter = new TriggerAdapter(this);
        EquipManager mgr = EquipManager.getInstance();
        mAdapter.setItem(mgr.getItemsFromViewID(TRIGGER_VIEW));
        view.setAdapter(mAdapter);
    }

    @Override
    public void update(){
        super.update();
        mAdapter.notifyDataSetChanged();
    }
}
