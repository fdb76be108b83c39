/*
 * Builds one list row per equipment item: a plain on/off switch row, or for type 25 a dimmer row
 * with a switch, a value label and down/up buttons. Switch taps flip the item's state and send a
 * command through UIControl. Holding down or up steps the dimmer by 20 at once and then repeats on
 * mHandler until the button is released. Dimmer commands pass through sendDimmerCommand, which
 * holds one pending command in mWaitSend and sends it 500 ms after the last change. setItem must
 * run before the list is drawn, because getView and the handlers read rows from mlstItem and
 * mlstView by position.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.DimmerLightItem;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.LightItem;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

public class LightAdapter extends BaseAdapter{
	
	/**
	 * Holds the widgets of one row; btnValue, btnDown and btnUp are filled only for dimmer rows.
	 */
	private static class ViewLight
	{
		TextView txtName;
	    ImageButton	btnSwitch;
		Button		btnValue;
		ImageButton btnDown,btnUp;
	}
	
	/**
	 * Stored dimmer values move in steps of 20 between these bounds and are shown halved, so
	 * 20..200 displays as 10..100.
	 */
	private static final int	MINDIMMER = 20;
	private static final int	MAXDIMMER = 200;
	private static final int	TYPE_DIMMERLIGHT = 25;
	
	private Activity			mAct;
	private ArrayList<EquipItem>	mlstItem;	
	private LayoutInflater		mInflator;
	private ArrayList<View>		mlstView;
	/**
	 * Uptime of the last accepted plain switch click; any click within 500 ms of it is ignored.
	 */
	private long				mlastTime;						//快速点击限制
	private Handler				mHandler = new Handler();
	/**
	 * Dimmer command waiting for its 500 ms delay; null when nothing is pending.
	 */
	private SendData			mWaitSend;						//调光等待发送 
	/**
	 * Down or up button last pressed; both repeat runnables read its tag to find the row index.
	 */
	private View				mTempView;						//临时缓存
	/**
	 * Repeat step for a held down button: lowers by 20, refreshes the label, queues the command
	 * and reposts itself every 600 ms. Reaching MINDIMMER returns without reposting, which ends
	 * the repetition.
	 */
	private Runnable 			mRunValueDwon = new Runnable() {
        
		@Override
		public void run() {
			
			int index = (Integer) mTempView.getTag();
			
			DimmerLightItem		item = (DimmerLightItem) mlstItem.get(index);
			int val = item.getValue();
			if(val == MINDIMMER)
				return;
			
			val -= 20;
			item.setValue(val);
			
			ViewLight	view = (ViewLight) mlstView.get(index).getTag();
			view.btnValue.setText(String.format("%d",item.getValue()/2));
			
			sendDimmerCommand(item,val);					
			mHandler.postDelayed(mRunValueDwon, 600);
		}
	};
	/**
	 * Mirror of the down repeat, stopping at MAXDIMMER; e.g. 160 becomes 180, the label shows 90,
	 * and it runs again after 600 ms.
	 */
	private Runnable 			mRunValueUp = new Runnable() {
        
		@Override
		public void run() {
			
			int index = (Integer) mTempView.getTag();
			DimmerLightItem		item = (DimmerLightItem) mlstItem.get(index);
			int val = item.getValue();
			if(val == MAXDIMMER)
				return;
			
			val += 20;
			item.setValue(val);
			
			ViewLight	view = (ViewLight) mlstView.get(index).getTag();
			view.btnValue.setText(String.format("%d",item.getValue()/2));
			
			sendDimmerCommand(item,val);
			mHandler.postDelayed(mRunValueUp, 600);
		}
	};
	/**
	 * Fires 500 ms after the latest dimmer change and clears mWaitSend, so the next
	 * sendDimmerCommand sees nothing pending.
	 */
	private Runnable			mSendDimmer = new Runnable(){
		@Override
		public void run() {
			UIControl.getInstance().send(mWaitSend);
			mWaitSend = null;
		}
	};
	
	
	public LightAdapter(Activity activity){
		mAct = activity;
		mInflator = mAct.getLayoutInflater();
		
		mlstView = new ArrayList<View>();
	}

	public void setItem(ArrayList<EquipItem> items)
	{
		// Adds one placeholder per item so getView can later replace the entry at its position
		// with mlstView.set.
		mlstItem = items;
		
		for (int i = 0; i < mlstItem.size(); i++) 
		{
			mlstView.add(new View(mAct));
		}
	}
	
	@Override
	public int getCount() {
		return mlstItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mlstItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new layout on every call and never reuses convertView, so each position keeps its
	 * own view in mlstView for the handlers to update.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EquipItem 	item = mlstItem.get(position);
		ViewLight	viewLight = null;
		
		if(item.getType() == TYPE_DIMMERLIGHT)
		{
			convertView = mInflator.inflate(R.layout.adapter_four_button,null);
			viewLight = new ViewLight();
			viewLight.txtName = (TextView) convertView.findViewById(R.id.txtName);
			viewLight.btnSwitch = (ImageButton) convertView.findViewById(R.id.btnSwitch);
			viewLight.btnValue = (Button) convertView.findViewById(R.id.btnValue);	
			viewLight.btnDown = (ImageButton) convertView.findViewById(R.id.btnDown);	
			viewLight.btnUp = (ImageButton) convertView.findViewById(R.id.btnUp);
		}
		else 
		{
			convertView = mInflator.inflate(R.layout.adapter_single_button,null);
			viewLight = new ViewLight();
			viewLight.txtName = (TextView) convertView.findViewById(R.id.txtName);
			viewLight.btnSwitch = (ImageButton) convertView.findViewById(R.id.btnSwitch);
		}
		convertView.setTag(viewLight);
		
		int itemType = item.getType();
		if(itemType == TYPE_DIMMERLIGHT)
		{
			DimmerLightItem    	dimItem = (DimmerLightItem)item;
			// Any nonzero state counts as on; the down/up buttons are shown only while the dimmer
			// is on.
			int type = item.getState() == 0 ? 0 : 1;
			int res = item.getState() == 0 ? R.drawable.switch_off : R.drawable.switch_on;
			
			viewLight.txtName.setText(item.getName());
			// Each button's tag carries the row position, which the handlers use to index mlstItem
			// and mlstView.
			viewLight.btnSwitch.setTag(position);
			viewLight.btnSwitch.setBackgroundResource(res);
			viewLight.btnDown.setTag(position);
			viewLight.btnDown.setOnTouchListener(new View.OnTouchListener() {  
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					
					// ACTION_DOWN starts a step and its repeat; release, cancel or outside stops
					// it. Returning true consumes the whole gesture, so the release reaches this
					// listener.
					switch(event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							pressValueDownDown(view);
				            break;
				        case MotionEvent.ACTION_UP:
				        case MotionEvent.ACTION_CANCEL:
				        case MotionEvent.ACTION_OUTSIDE:
				        	pressValueDownUp(view);				
				        	break;
				    }
				    return true;
				}
			});
			viewLight.btnUp.setTag(position);
			viewLight.btnUp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					switch(event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							pressValueUpDown(view);
							break;
				        case MotionEvent.ACTION_UP:
				        case MotionEvent.ACTION_CANCEL:
				        case MotionEvent.ACTION_OUTSIDE:
				        	pressValueUpUp(view);
				            break;
				    }
				    return true;
				}
			});
			
			if (type != 0) {
				viewLight.btnDown.setVisibility(View.VISIBLE);
				viewLight.btnUp.setVisibility(View.VISIBLE);
			}else{
				viewLight.btnDown.setVisibility(View.GONE);
				viewLight.btnUp.setVisibility(View.GONE);
			}				
			// Shows half the stored value, e.g. 140 displays as 70.
			viewLight.btnValue.setText(String.format("%d",dimItem.getValue()/2));
			viewLight.btnSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pressDimmerSwitch(view);
				}
			});
			
		}
		else
		{
			int res = item.getState() == 0.0f ? R.drawable.switch_off : R.drawable.switch_on;
			viewLight.txtName.setText(item.getName());
			viewLight.btnSwitch.setTag(position);
			viewLight.btnSwitch.setBackgroundResource(res);
			viewLight.btnSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// mlastTime is updated only after an accepted click, so rapid taps within 500
					// ms of it are dropped.
					if (SystemClock.uptimeMillis() - mlastTime < 500)
						return;
					pressLightSwitch(view);
					mlastTime = SystemClock.uptimeMillis();
				}
			});
		}
		// Stores the built row so handlers can reach its ViewLight through the view's tag.
		mlstView.set(position, convertView);
		
		return convertView;
	}
	
	private void pressLightSwitch(View view)
	{
		int index = (Integer) view.getTag();
		EquipItem	item = mlstItem.get(index);
		
		// True when the item is currently off, so it is being turned on: state 0.0 becomes 1.0 and
		// the command uses operate 1; turning off uses operate 2.
		Boolean state = item.getState() == 0.0f;
		item.setState(state ? 1.0f : 0.0f);
		
		//同时更新灯组和调光灯状态
		if(item.getIOAddress() == 5)
		{
			EquipManager        manager = EquipManager.getInstance();
			// IO address 5 acts as a master switch: the named light items and every supported
			// dimmer take its new state. Any exception here is swallowed, so the items after a
			// failed lookup or cast keep their old state.
			try{
				LightItem			intItem		= (LightItem) manager.getEquipFormID("Interior Lights");
				LightItem			grp1Item	= (LightItem) manager.getEquipFormID("Light Group 1");
				LightItem			grp2Item	= (LightItem) manager.getEquipFormID("Light Group 2");
				LightItem			grp3Item	= (LightItem) manager.getEquipFormID("Light Group 3");
				LightItem			grp4Item	= (LightItem) manager.getEquipFormID("Light Group 4");
				ArrayList<DimmerLightItem> lstDimmer = manager.getEquipArrayFormID("Dimmer");
				if(intItem != null)
					intItem.setState(state ? 1.0f : 0.0f);
				if(grp1Item != null)
					grp1Item.setState(state ? 1.0f : 0.0f);
				if(grp2Item != null)
					grp2Item.setState(state ? 1.0f : 0.0f);
				if(grp3Item != null)
					grp3Item.setState(state ? 1.0f : 0.0f);
				if(grp4Item != null)
					grp4Item.setState(state ? 1.0f : 0.0f);
				for (int i = 0; i < lstDimmer.size(); i++) {
                	DimmerLightItem				dimLity =	lstDimmer.get(i);
                	if(dimLity.getSupport())
                		dimLity.setState(state ? 1.0f : 0.0f);
				}
			}catch (Exception e){}
			
			// Redraws the current activity so the rows changed above show their new states before
			// the command is sent.
			SingleState.getInstance().getCurrentActivity().update();
			
			SendData		data = new SendData();
			data.type = Equip.DEVICE_TYPE_DC;
			data.operate = Equip.OPEATOR_DC_SET_DIMMER_LIGHT;
			byte[]   byteBuffer = new byte[1];
			byteBuffer[0] = (byte) (state ? 1 : 0);
			data.data = byteBuffer;
			
			UIControl.getInstance().send(data);
		}
		else
		{
			SendData		data = new SendData();
			data.hostAddress = (short) item.getHostAddress();
			data.ioAddress = (short) item.getIOAddress();
			data.type = (short) item.getType();
			data.operate = (byte) (state ? 1 : 2);
			
			UIControl.getInstance().send(data);
		}
		
		
		view.setBackgroundResource(state ? R.drawable.switch_on : R.drawable.switch_off);
	}
	
	private void pressDimmerSwitch(View view)
	{
		// Turning on resends the stored value; turning off sends 0 but keeps the stored value, so
		// the next switch-on restores the previous level.
		int index = (Integer) view.getTag();
		
		DimmerLightItem		item = (DimmerLightItem) mlstItem.get(index);
		
		ViewLight			viewLight = (ViewLight) mlstView.get(index).getTag();
		
		Boolean state = item.getState() == 0.0f;
		item.setState(state ? 1.0f : 0.0f);

		if (state) {
			viewLight.btnSwitch.setBackgroundResource(R.drawable.switch_on);
			viewLight.btnValue.setText(String.format("%d", item.getValue() / 2));
			viewLight.btnDown.setVisibility(View.VISIBLE);
			viewLight.btnUp.setVisibility(View.VISIBLE);
			sendDimmerCommand(item, item.getValue());
		} else {
			viewLight.btnSwitch.setBackgroundResource(R.drawable.switch_off);
			viewLight.btnDown.setVisibility(View.GONE);
			viewLight.btnUp.setVisibility(View.GONE);
			sendDimmerCommand(item, 0);
		}

	}

	/**
	 * The first step happens at once and the first repeat follows after 800 ms, later repeats
	 * every 600 ms. At MINDIMMER it returns before arming the repeat or setting the flag. Example:
	 * 60 becomes 40, the label shows 20 and 40 is queued.
	 */
	private void pressValueDownDown(View view)
	{
		int index = (Integer) view.getTag();
		DimmerLightItem		item = (DimmerLightItem) mlstItem.get(index);
		int val = item.getValue();
		if(val == MINDIMMER)
			return;
		
		val -= 20;
		item.setValue(val);
		
		ViewLight	viewLight = (ViewLight) mlstView.get(index).getTag();
		viewLight.btnValue.setText(String.format("%d",item.getValue()/2));
		
		sendDimmerCommand(item,val);
		
		view.setBackgroundResource(R.drawable.switch_down_high);
		
		mTempView = view;
		mHandler.postDelayed(mRunValueDwon, 800);
		
		// Raised while the button is held and lowered again in pressValueDownUp.
		SingleState.getInstance().setNOUpdate(true);	
	}
	
	private void pressValueDownUp(View view)
	{
		// Cancels the pending repeat so the value stops changing on release.
		mHandler.removeCallbacks(mRunValueDwon);	
		SingleState.getInstance().setNOUpdate(false);	
		view.setBackgroundResource(R.drawable.switch_down);	
	}
	
	/**
	 * Same flow as pressValueDownDown, upward and bounded by MAXDIMMER.
	 */
	private void pressValueUpDown(View view)
	{
		int index = (Integer) view.getTag();
		DimmerLightItem		item = (DimmerLightItem) mlstItem.get(index);
		int val = item.getValue();
		if(val == MAXDIMMER)
			return;
		
		val += 20;
		item.setValue(val);
		
		ViewLight	viewLight = (ViewLight) mlstView.get(index).getTag();
		viewLight.btnValue.setText(String.format("%d",item.getValue()/2));
		
		sendDimmerCommand(item,val);
		
		view.setBackgroundResource(R.drawable.switch_up_high);
		
		mTempView = view;
		mHandler.postDelayed(mRunValueUp, 800);
		
		SingleState.getInstance().setNOUpdate(true);
	}
	
	private void pressValueUpUp(View view)
	{
		// Cancels the up repeat, lowers the flag and restores the normal button background.
		mHandler.removeCallbacks(mRunValueUp);
		SingleState.getInstance().setNOUpdate(false);
		view.setBackgroundResource(R.drawable.switch_up);		
	}
	
	/**
	 * Keeps at most one dimmer command pending. A newer value for the same IO address cancels the
	 * old timer and replaces it, so only the last value is sent. A pending command for another
	 * address is sent at once before being replaced. Example: 60 at t=0 then 40 at t=300 on one
	 * dimmer sends only 40, at t=800.
	 */
	private void sendDimmerCommand(DimmerLightItem dimItem,int val)
	{
		if(mWaitSend != null && mWaitSend.ioAddress == dimItem.getIOAddress())
		{
			mHandler.removeCallbacks(mSendDimmer);
		}
		else
		{
			if(mWaitSend != null)
			{
				mHandler.removeCallbacks(mSendDimmer);
				UIControl.getInstance().send(mWaitSend);
			}
		}
		
		byte[]   byteBuffer = new byte[1];
		// The cast keeps the low 8 bits, so 200 is carried as 0xC8.
		byteBuffer[0] = (byte)val;
		
		mWaitSend = new SendData();
		mWaitSend.hostAddress = (short) dimItem.getHostAddress();
		mWaitSend.ioAddress = (short) dimItem.getIOAddress();
		mWaitSend.type = (short) dimItem.getType();
		mWaitSend.data = byteBuffer;
		
		mHandler.postDelayed(mSendDimmer, 500);
	}
}
