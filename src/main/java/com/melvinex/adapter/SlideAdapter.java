/*
 * Feeds a list of slide items to a list view, each row holding two press-and-hold buttons that
 * drive a motor in (operation 3) or out (operation 4). A press builds the move command in mSend
 * and starts runMotor on a background HandlerThread, which resends it about every 300 ms while
 * mbRunning is set. The release cancels that loop and sends operation 2 once. initHandler must run
 * before the first press, and setItem before the list asks for rows. The SingleState NOUpdate flag
 * is set on each press and cleared when the last row is drawn.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

public class SlideAdapter extends BaseAdapter {
	private Activity mAct;
	private LayoutInflater mInflator;

	private ArrayList<EquipItem> mlstItem;
	/**
	 * True from an accepted press until its release or removeCommand; runMotor reschedules itself
	 * only while it is set.
	 */
	private boolean mbRunning;
	/**
	 * Set when a press comes within 500 ms of the last accepted press or release, so the matching
	 * release is skipped as well.
	 */
	private boolean mbPass;
	/**
	 * SystemClock uptime of the last accepted press or release, used for the 500 ms debounce and
	 * the 400 ms minimum hold.
	 */
	private long mlastTime;
	/**
	 * Command that runMotor resends; cleared on release, so a run that reads it afterwards sends
	 * nothing.
	 */
	private SendData mSend;
	private HandlerThread handlerThread;
	private Handler mHandler;
	
	public SlideAdapter(Activity act)
	{
		super();
		mAct = act;
		mInflator = act.getLayoutInflater();
	}
	
	public void initHandler()
	{
		handlerThread = new HandlerThread("SlideMotor", Process.THREAD_PRIORITY_FOREGROUND);
	    handlerThread.start();
	    mHandler = new Handler(handlerThread.getLooper());
	}
	
	public void setItem(ArrayList<EquipItem> arr)
	{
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


	private static class ViewAwning{
		TextView txtName;
		Button btnIn;
		Button btnOut;	
	}
	
	public View getView(final int position, View view, ViewGroup par) {
		View		v = view;
		EquipItem	item;
		ViewAwning	tag;
		
		item   = mlstItem.get(position);
		if (view != null)
			tag = (ViewAwning)v.getTag();
		else {
			tag = new ViewAwning();
			
			if (item.getType() == Equip.DEVICE_TYPE_SLIDE) {
				v = mInflator.inflate(R.layout.adapter_twice_touch, null);
				tag.txtName = (TextView)v.findViewById(R.id.txtName);
				tag.btnIn   = (Button)  v.findViewById(R.id.btnUp);
				tag.btnOut  = (Button)  v.findViewById(R.id.btnDown);
			}
						
			v.setTag(tag);			
		}
		
		final SingleState state = SingleState.getInstance();
		if (item.getType() == Equip.DEVICE_TYPE_SLIDE) {
			tag.txtName.setText((item.getName() != null) ? item.getName() : "");
			// The row position is stored on the button so the touch handler can find its item when
			// the row is later recycled.
			tag.btnIn.setTag(position);
			tag.btnIn.setBackgroundResource(R.drawable.bk_black);
			// While SingleState reports a motor running and NOUpdate is clear, both buttons show
			// busy and are disabled, and any repeat loop this adapter started is cancelled.
			if (state.getMotorRunning() && !state.getNOUpdate()) {
				tag.btnIn.setText(mAct.getResources().getString(R.string.busy));
				tag.btnIn.setEnabled(false);
				removeCommand();
			} else {
				tag.btnIn.setText(mAct.getResources().getString(R.string.in));
				tag.btnIn.setEnabled(true);
				tag.btnIn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int positionClick = (Integer)v.getTag();
						
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// The In button ignores a new press while a move is already
								// repeating; the Out button has no such check.
								if (!mbRunning)
									motorMove(v, positionClick, 3);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
								motorStop(v, positionClick);
								break;
						}
						// Returning false leaves the event unconsumed, so the button keeps its
						// normal press handling.
						return false;
					}
				});
			}
			
			tag.btnOut.setTag(position);
			tag.btnOut.setBackgroundResource(R.drawable.bk_black);
			if (state.getMotorRunning() && !state.getNOUpdate()) {
				tag.btnOut.setText(mAct.getResources().getString(R.string.busy));
				tag.btnOut.setEnabled(false);
				removeCommand();
			} else {
				tag.btnOut.setText(mAct.getResources().getString(R.string.out));
				tag.btnOut.setEnabled(true);
				tag.btnOut.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int positionClick = (Integer)v.getTag();
						
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								motorMove(v, positionClick, 4);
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
		
		//allow update
		if (position == (getCount() - 1))
			state.setNOUpdate(false);
		
		return v;
	}
	
	private void motorMove(final View view, final int pos, final int op) {
		//disable update
		final SingleState state = SingleState.getInstance();
		// Set before the debounce check, so even a press that is dropped still blocks updates.
		state.setNOUpdate(true);
		
		// Debounce: a press 300 ms after the last press or release is dropped, and mbPass makes
		// motorStop skip its release; at 500 ms or later the press proceeds.
		if ((SystemClock.uptimeMillis() - mlastTime) < 500) {
			mbPass = true;
			return;
		}
		
		mbPass = false;
		
		final EquipItem item = mlstItem.get(pos);
		mbRunning = true;
		
		SendData send = new SendData();
		send.type = Equip.DEVICE_TYPE_SLIDE;
		send.ioAddress  = (short)item.getIOAddress();
		send.operate = (byte)op;

		
		mSend = send;
		
		// Delay 0 sends the first command at once on the handler thread; runMotor then reschedules
		// itself.
		mHandler.postDelayed(runMotor, 0);
		
		view.setBackgroundResource(R.drawable.bk_blue);
		mlastTime = SystemClock.uptimeMillis();
	}
	
	private void motorStop(final View view, final int pos) {
		if (mbPass)
			return;
		
		// Spins on the calling thread until 400 ms have passed since the press: a tap released
		// after 100 ms waits about 300 ms more before the stop is sent.
		while ((SystemClock.uptimeMillis() - mlastTime) < 400) {
			try {
				Thread.sleep(0);
			} catch(Exception e) {
				e.printStackTrace();
			}			
		}
		
		// The pending repeat is removed before the stop is sent, so no queued move follows it.
		mHandler.removeCallbacks(runMotor);
		
		mSend = null;
		
		final EquipItem item = mlstItem.get(pos);
		SendData send = new SendData();
		send.type = Equip.DEVICE_TYPE_SLIDE;
		send.ioAddress  = (short)item.getIOAddress();
		send.operate = 2;
		
		final UIControl ctl = UIControl.getInstance();
		ctl.send(send);
		
		mbRunning = false;
		
		view.setBackgroundResource(R.drawable.bk_black);
		mlastTime = SystemClock.uptimeMillis();
	}
	
	private final Runnable runMotor = new Runnable() {		
		@Override
		public void run() {
			final long oldtime = System.currentTimeMillis();
			final SingleState state = SingleState.getInstance();
			
			if (mbRunning) {			
				final UIControl ctl = UIControl.getInstance();
				
				final SendData send = mSend;
				if (send != null)
					ctl.sendSingle(send);
				
				long		spentedtime;
				spentedtime = System.currentTimeMillis();
				spentedtime -= oldtime;
				
				// The send time is subtracted to keep the period near 300 ms: a send taking 120 ms
				// schedules the next run in 180 ms, and one over 300 ms reschedules at once.
				mHandler.postDelayed(runMotor, (spentedtime > 300) ? 0 : 300 - spentedtime);
			}
		}
	};
	
	/**
	 * Cancels the repeat loop without sending a stop command; called while rows are drawn as busy.
	 */
	public void removeCommand() {
		if (mbRunning) {
			mHandler.removeCallbacks(runMotor);
			mbRunning = false;
		}
	}
	
	/**
	 * Drops all queued callbacks and quits the looper, which ends the background thread; because
	 * mHandler becomes null, initHandler must run again before another press.
	 */
	public final void stopHandler() {
		if (mHandler != null) {
	        mHandler.removeCallbacksAndMessages(null);
	        mHandler.getLooper().quit();
	        mHandler = null;
		}
	}
}
