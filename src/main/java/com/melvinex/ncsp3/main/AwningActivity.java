/*
 * Shows the awning items from the shared equipment manager in a list and ties the adapter's
 * handler to the time the screen is visible. initialList builds the adapter and fills it with the
 * items for AWNING_VIEW. onStart and onStop start and stop the adapter's handler, and update
 * redraws the rows. onStart uses mAdapter, so initialList must have run before it.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.melvinex.adapter.AwningAdapter;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.ListActivity;

public class AwningActivity  extends ListActivity{

	private AwningAdapter		mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewIndex(AWNING_VIEW);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

	}
	
	protected void onStart() {
		super.onStart();
		mAdapter.initHandler();
	}

	protected void onStop() {
		super.onStop();

		// Sends a synthetic ACTION_UP at (0,0) through the activity before the handler stops, so a
		// press still being tracked gets an up event when the screen goes away.
		MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
		dispatchTouchEvent(upEvent);

		mAdapter.stopHandler();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	protected void initialList(ListView listView) {
		mAdapter	= new AwningAdapter(this);
		EquipManager equipManager = EquipManager.getInstance();
		mAdapter.setItem(equipManager.getItemsFromViewID(AWNING_VIEW));
		listView.setAdapter(mAdapter);
	}

	public void update() {
		super.update();
		mAdapter.notifyDataSetChanged();
	}
}
