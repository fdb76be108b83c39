/*
 * Feeds trigger items to a list view as one-button rows that behave according to the item's
 * setting. A Latch row toggles on each click and sends operation 1 or 2 once. A Momentary row,
 * while held, has runMotor resend operation 5 every 400 ms on a background HandlerThread, and
 * sends operation 6 on release. mbRunning, mbPass, mlastTime and mSend are shared between the
 * touch handlers and the runnable. The SingleState NOUpdate flag stays set from an accepted press
 * until its release, and initHandler must run before the first Momentary press.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

public class TriggerAdapter extends BaseAdapter {
	private Activity mAct;
	private LayoutInflater mInflator;
	private ArrayList<EquipItem> mlstItem;
	private boolean mbRunning;
	/**
	 * Marks a press dropped by the 500 ms debounce so that its release is skipped too.
	 */
	private boolean mbPass;
	private long mlastTime;
	private SendData mSend;
	private HandlerThread handlerThread;
	private Handler mHandler;
	
	public TriggerAdapter(Activity act) {
		super();
		mAct = act;
		mInflator = act.getLayoutInflater();
	}
	
	public void initHandler() {
		handlerThread = new HandlerThread("TriggerMotor");
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper());
	}
	
	public void setItem(ArrayList<EquipItem> arr) {
		mlstItem = arr;
	}

	public int getCount() {
		return mlstItem.size();
	}

	public Object getItem(int position) {
		return mlstItem.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	private static class ViewTrigger{
		TextView txtName;
		ImageButton btnSwitch;	
	}
	
	public View getView(final int position, View view, final ViewGroup par) {
		View v = view;
		EquipItem item;
		ViewTrigger tag;
		
		item = mlstItem.get(position);
		if (view != null)
			tag = (ViewTrigger)v.getTag();
		else {
			tag = new ViewTrigger();
			if (item.getType() == Equip.DEVICE_TYPE_TRIGGER) {
				v = mInflator.inflate(R.layout.adapter_single_button, null);
				tag.txtName = (TextView)v.findViewById(R.id.txtName);
				tag.btnSwitch  = (ImageButton)v.findViewById(R.id.btnSwitch);
			}
						
			v.setTag(tag);			
		}
		
		if (item.getType() == Equip.DEVICE_TYPE_TRIGGER) {
			String setting = item.getSetting();
			if (setting.equals("Latch")) {
				int state = (int)item.getState();
				tag.txtName.setText((item.getName() != null) ? item.getName() : "");
				int resource = (state == 0) ? R.drawable.switch_off : R.drawable.switch_on;
				tag.btnSwitch.setBackgroundResource(resource);
				tag.btnSwitch.setTag(position);
				// Clears any touch listener a recycled Momentary row may carry, so only the click
				// toggles this switch.
				tag.btnSwitch.setOnTouchListener(null);
				tag.btnSwitch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pressLightSwitch(view);
					}
				});
			}
			
			if (setting.equals("Momentary")) {
				tag.txtName.setText((item.getName() != null) ? item.getName() : "");
				tag.btnSwitch.setTag(position);
				// Clears any click listener left by a recycled Latch row, so only the touch
				// handler acts.
				tag.btnSwitch.setOnClickListener(null);
				tag.btnSwitch.setBackgroundResource(R.drawable.bk_black);
				final SingleState state = SingleState.getInstance();
				// A nonzero state shows the active image, and no touch listener is installed here.
				if (item.getState() != 0) {
					tag.btnSwitch.setBackgroundResource(R.drawable.switch_play_high);
				} else {
					tag.btnSwitch.setBackgroundResource(R.drawable.switch_play);
					tag.btnSwitch.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int positionClick = (Integer)v.getTag();
							
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									motorMove(v, positionClick, 5);
									break;
								case MotionEvent.ACTION_UP:
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_OUTSIDE:
									motorStop(v, positionClick);
									break;
								}
							return false;
						}
					});
				}
			}
		}
		return v;
	}
	
	private void pressLightSwitch(View v) {
		int positionClick = (Integer)v.getTag();
		EquipItem item = mlstItem.get(positionClick);
		// ioState is true when the switch was off. The click then stores 1, sends operation 1 and
		// shows switch_on; otherwise it stores 0, sends 2 and shows switch_off.
		Boolean ioState = item.getState() == 0;
		item.setState(ioState ? 1 : 0);
		SendData send = new SendData();
		// Unlike the momentary commands, this one also carries the host address.
		send.hostAddress = (short) item.getHostAddress();
		send.ioAddress  = (short) item.getIOAddress();
		send.type = (short) item.getType(); // 11
		send.operate = (byte) (!ioState ? 2 : 1);

		final UIControl ctl = UIControl.getInstance();
		ctl.send(send);
		v.setBackgroundResource( ioState ? R.drawable.switch_on : R.drawable.switch_off );
	}

	private void motorMove(final View view, final int pos, final int op) {		
		// A press within 500 ms of the last accepted press or release is dropped, and mbPass turns
		// its release into a no-op. Unlike the slide adapter, NOUpdate is not set for a dropped
		// press.
		if ((SystemClock.uptimeMillis() - mlastTime) < 500) {
			mbPass = true;
			return;
		}
		
		mbPass = false;
		
		final EquipItem item = mlstItem.get(pos);
		mbRunning = true;
		
		SendData send = new SendData();
		send.type = (short) item.getType();  //11
		send.ioAddress  = (short)item.getIOAddress();
		send.operate = (byte)op;  // 5

		
		mSend = send;
		
		// Delay 0 sends the first operation 5 at once on the handler thread.
		mHandler.postDelayed(runMotor, 0);
		//disable update
		final SingleState state = SingleState.getInstance();
		state.setNOUpdate(true);
		
		view.setBackgroundResource(R.drawable.switch_play_high);
		mlastTime = SystemClock.uptimeMillis();
	}
	
	private void motorStop(final View view, final int pos) {
		if (mbPass)
			return;
		
		// Spins on the calling thread until 400 ms have passed since the press, so operation 6 is
		// never sent sooner than that after operation 5 began.
		while ((SystemClock.uptimeMillis() - mlastTime) < 400) {
			try {
				Thread.sleep(0);
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}
		
		// The pending repeat is removed first, so no operation 5 is queued after the stop.
		mHandler.removeCallbacks(runMotor);
		
		mSend = null;
		
		final EquipItem item = mlstItem.get(pos);
		SendData send = new SendData();
		send.type = (short) item.getType(); //11
		send.ioAddress  = (short)item.getIOAddress();
		send.operate = 6;
		
		final UIControl ctl = UIControl.getInstance();
		ctl.send(send);
		
		mbRunning = false;
		
		view.setBackgroundResource(R.drawable.switch_play);
		//allow update
		final SingleState state = SingleState.getInstance();
		state.setNOUpdate(false);
		
		mlastTime = SystemClock.uptimeMillis();
		
	}
	
	private final Runnable runMotor = new Runnable() {		
		@Override
		public void run() {
			final SingleState state = SingleState.getInstance();
			
			if (mbRunning) {			
				final UIControl ctl = UIControl.getInstance();
				
				final SendData send = mSend;
				if (send != null)
					ctl.sendSingle(send);
				// Waits a fixed 400 ms between sends, with no allowance for the time the send
				// takes.
				mHandler.postDelayed(runMotor, 400);
			}
		}
	};

	/**
	 * Quits the looper and nulls mHandler; a later Momentary press needs initHandler to be called
	 * again.
	 */
	public final void stopHandler() {
		if (mHandler != null) {
	        mHandler.removeCallbacksAndMessages(null);
	        mHandler.getLooper().quit();
	        mHandler = null;
		}
	}
}
