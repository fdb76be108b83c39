/*
 * Feeds voltage items to a list view, showing each raw reading scaled to volts. Each value is
 * coloured according to a per-item notification threshold from NotificationsAgent.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.data.EquipItem;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;
import java.util.Locale;

public class VoltageAdapter extends BaseAdapter {
	private Activity mAct;
	private LayoutInflater mInflator;
	private NotificationsAgent notificationsAgent;
	private ArrayList<EquipItem> mlstItem;
	
	public VoltageAdapter(Activity act)
	{
		super();
		mAct = act;
		mInflator = act.getLayoutInflater();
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

	private static class ViewVoltage {
		TextView txtName;
		Button   btnValue;
	}

	public View getView(int position, View view, ViewGroup par) {
		View v = view;
		EquipItem item;
		ViewVoltage tag;

		item = mlstItem.get(position);
		// Every row uses the same layout, so a recycled row is reused with its holder and no
		// layout check is needed.
		if (view != null) {
			tag = (ViewVoltage)v.getTag();
		} else {
			v = mInflator.inflate(R.layout.adapter_voltage, null);
			tag = new ViewVoltage();
			tag.txtName = (TextView) v.findViewById(R.id.txtName);
			tag.btnValue = (Button) v.findViewById(R.id.btnValue);
			v.setTag(tag);
		}

		if (item.getName() != null) {
			tag.txtName.setText( item.getName() );
		}	
			
		float state = item.getState();
		boolean notificationOn = notificationsAgent.getNotificationStatusById(item.getID());
		float threshold = notificationsAgent.getNotificationValueById(item.getID());
		// The threshold is in volts while state is in raw units of 0.05 V, so it is converted to
		// raw units: 12.0 V becomes 240.
		threshold = threshold / 0.05F;
		
		// With notifications on, readings below the threshold are drawn orange; no reading (-1) is
		// not.
		if (notificationOn && (state < threshold) && state != -1) {
			tag.btnValue.setTextColor( Color.parseColor("#FF7F00") );
		} else {
			tag.btnValue.setTextColor( Color.parseColor("#FFFFFF") );
		}
		
		if(state != -1){
		    // A raw 230 shows as 11.5, and is drawn orange when notifications are on with a 240
		    // threshold. Locale.US keeps a dot as the decimal separator.
		    String value = String.format(Locale.US, "%2.1f", state * 0.05F);
			tag.btnValue.setText(value);
		}
		else{
			tag.btnValue.setText("---");
		}
		return v;
	}
}
