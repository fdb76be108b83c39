/*
 * Feeds tank items to a list view, drawing each one either as a heater switch or as a level bar. A
 * level row switches to a different progress drawable when NotificationsAgent has notifications on
 * for the item and FunctionUtility reports the level as abnormal for the stored threshold. All
 * heater switches share one click listener. It reads the row position from the button tag, sends
 * an on or off command through UIControl and flips the item's state locally.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.ncsp3.R;
import com.melvinex.utility.FunctionUtility;

import java.util.ArrayList;

public class TankAdapter extends BaseAdapter {
	private Activity mAct;
	private LayoutInflater mInflator;
	/**
	 * One listener serves every heater button; each click finds its row through the position tag
	 * set in getView.
	 */
	private HeaterOnClickListener heaterOnClickListener;
	private NotificationsAgent notificationsAgent;
	private ArrayList<EquipItem> mlstItem;
	
	public TankAdapter(Activity act)
	{
		super();
		mAct = act;
		mInflator = act.getLayoutInflater();
		heaterOnClickListener = new HeaterOnClickListener();
		notificationsAgent = new NotificationsAgent();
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

	private static class ViewTank {
		TextView txtName;
		TextView value;
		ProgressBar prgView;
		ImageButton heaterButton;
	}

	public View getView(int position, View view, ViewGroup par) {
		View v = view;
		EquipItem item;
		ViewTank tag;

		item = mlstItem.get(position);
		// A recycled row is reused only when it has the layout this item needs (adapter_fuel has
		// no heater button); otherwise a new row is inflated.
		if (view != null && (((ViewTank) v.getTag()).heaterButton == null) == item.getID().equals("Fuel Station")) {
			tag = (ViewTank)v.getTag();
		} else {
			if (item.getID().equals("Fuel Station")) {
				v = mInflator.inflate(R.layout.adapter_fuel, null);
			} else {
				v = mInflator.inflate(R.layout.adapter_tank, null);
			}
			tag = new ViewTank();
			tag.txtName = (TextView) v.findViewById(R.id.txtName);
			tag.value = (TextView) v.findViewById(R.id.txtValue);
			tag.prgView = (ProgressBar) v.findViewById(R.id.prgValue);
			tag.heaterButton = (ImageButton) v.findViewById(R.id.heaterButton);
			v.setTag(tag);
		}

		tag.txtName.setText(item.getName());
		if (item.getType() == Equip.DEVICE_TYPE_TANK_HEATER) {
			tag.value.setVisibility(View.GONE);
			tag.prgView.setVisibility(View.GONE);
			// The view id carries the item's IO address; the click listener maps ids 1 and 2 to IO
			// addresses 34 and 35.
			tag.heaterButton.setId(item.getIOAddress());
			tag.heaterButton.setVisibility(View.VISIBLE);
			int resource = item.getState() == 0 ? R.drawable.switch_off : R.drawable.switch_on;
			tag.heaterButton.setBackgroundResource(resource);
			tag.heaterButton.setOnClickListener(heaterOnClickListener);
			tag.heaterButton.setTag(position);
		} else {
			// State is a fraction scaled to percent and capped: 0.995 gives 99.5, which is raised
			// to 100.
			float state = 100 * item.getState();
			if (state > 99) state = 100;
			
			// The notification flag and threshold are looked up by item ID on every bind, so the
			// bar colour follows the current settings.
			boolean notificationOn = notificationsAgent.getNotificationStatusById( item.getID() );
			int threshold = notificationsAgent.getNotificationOptionById( item.getID() );
			if (notificationOn && FunctionUtility.abnormalTankLevel( state, threshold )) {  
				tag.prgView.setProgressDrawable( ContextCompat.getDrawable( mAct, R.drawable.custom_progress_bar_horizontal ) );
			} else {
				tag.prgView.setProgressDrawable( ContextCompat.getDrawable( mAct, R.drawable.custom_progress_bar_horizontal_2 ) );
			}
			
			// Fuel Station rows have no heater button, so its field is null and this call is
			// skipped.
			if (!item.getID().equals("Fuel Station")) {
				tag.heaterButton.setVisibility(View.GONE);
			}
				
			tag.prgView.setVisibility( View.VISIBLE );
			tag.prgView.setProgress( (int)state );
		}
		
		return v;
	}
	
	private class HeaterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int positionClick = (Integer)v.getTag();
			EquipItem item = mlstItem.get(positionClick);
			SendData send = new SendData();
			send.type = Equip.DEVICE_TYPE_TANK_HEATER;
			short id = (short) v.getId();
			if (id == 1) {
				send.ioAddress = 34;
			} else if (id == 2) {
				send.ioAddress = 35;
			}
			// ioState is true when the heater is off. A click then sends operation 1 and stores 1;
			// otherwise it sends 2 and stores 0. The switch image is updated at once, without
			// waiting for any reply.
			boolean ioState = item.getState() == 0;
			send.operate = (byte) (ioState ? 1 : 2);
			final UIControl ctl = UIControl.getInstance();
			ctl.send(send);
			item.setState(ioState ? 1 : 0);
			v.setBackgroundResource(ioState ? R.drawable.switch_on : R.drawable.switch_off);
		}
	}
}
