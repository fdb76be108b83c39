/*
 * Shows the items registered for the hitch view in a list through a HitchAdapter and refreshes the
 * list whenever update() is called. The adapter's handler runs only between onStart and onStop,
 * and initialList must have created the adapter before onStart uses it.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvinex.adapter.HitchAdapter;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.ListActivity;

public class HitchActivity extends ListActivity {
    private HitchAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(HITCH_VIEW);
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
    protected void onStart() {
        super.onStart();
        mAdapter.initHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends a synthetic release to the window, so a touch still held when the screen stops
        // gets its up event before the handler stops.
        MotionEvent me=MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,0,0,0);
        dispatchTouchEvent(me);
        mAdapter.stopHandler();
    }

    @Override
    protected void initialList(ListView listView) {
        mAdapter=new HitchAdapter(this);
        EquipManager manager=EquipManager.getInstance();
        mAdapter.setItem(manager.getItemsFromViewID(HITCH_VIEW));
        listView.setAdapter(mAdapter);
        // Hides the list header and removes the divider lines.
        mHeaderView.setVisibility(View.INVISIBLE);
        listView.setDividerHeight(0);
    }
    @Override
    public void update(){
        super.update();
        mAdapter.notifyDataSetChanged();
    }
}
