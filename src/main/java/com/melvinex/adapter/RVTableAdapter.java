/*
 * Table form of the header list: shows every header except the last, with icons picked by enabled
 * state or replaced by the move icon in move mode. Headers are loaded from EquipManager in the
 * constructor and can be replaced with setHeader. A drop moves the header and EquipManager's item
 * list at the same index together, saves the settings and calls notifyDataSetChanged so the list
 * redraws.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class RVTableAdapter extends BaseAdapter implements DragSortListView.DropListener {
	
	private static class ViewHolder1
	{
		TextView		txtName;
		ImageView		imgIcon;
	}
	
	private Activity					mAct;
	private LayoutInflater				mInflator;
	private ArrayList<EquipHeader>		mlstHeader;
	
	public RVTableAdapter(Activity activity)
	{
		mAct = activity;
		mInflator = mAct.getLayoutInflater();
		
		// Starts with EquipManager's header list itself, so a drop reorders that shared list in
		// place.
		setHeader(EquipManager.getInstance().getHeader());
	}
	
	public void setHeader(ArrayList<EquipHeader> headers)
	{
		mlstHeader = headers;
	}
	
	@Override
	public int getCount() {
		return mlstHeader.size()-1;//最后一项不显示
	}

	@Override
	public Object getItem(int position) {
		return mlstHeader.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EquipHeader		item = mlstHeader.get(position);
		ViewHolder1		viewHolder;
		
		// Recycled rows reuse their holder; a new row is inflated and tagged only when no view is
		// passed in.
		if(convertView != null)
		{
			viewHolder = (ViewHolder1) convertView.getTag();
		}
		else
		{
			convertView = mInflator.inflate(LayoutManager.getMainListLayout(),null);
			viewHolder = new ViewHolder1();
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.btnIcon);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			
			convertView.setTag(viewHolder);
		}
		if(item.isEnable())
		{
			viewHolder.txtName.setTextColor(item.getTextColor());
			// Looks up the drawable by its resource name; Resources.getIdentifier returns 0 when
			// no drawable has that name.
			int res = mAct.getResources().getIdentifier(item.getIcon(), "drawable", mAct.getPackageName());
			viewHolder.imgIcon.setBackgroundResource(res);
		}
		else
		{
			viewHolder.txtName.setTextColor(item.getTextColor());
			int res = mAct.getResources().getIdentifier(item.getDisIcon(), "drawable", mAct.getPackageName());
			viewHolder.imgIcon.setBackgroundResource(res);
		}
		// Move mode only swaps the icon; this layout has no drag handle view to show.
		if(SingleState.getInstance().getMoveMode())
		{
			int res = mAct.getResources().getIdentifier(item.getMoveIcon(), "drawable", mAct.getPackageName());
			viewHolder.imgIcon.setBackgroundResource(res);
		}
		
		// Clears the foreground image so only the background icon chosen above is shown.
		viewHolder.imgIcon.setImageDrawable(null);
		viewHolder.txtName.setText(item.getName());
		
		return convertView;
	}
	
	
	/**
	 * Keeps headers and item lists index-aligned by moving both from one index to the other, then
	 * saves and redraws.
	 */
	@Override
	public void drop(int from, int to) {
		EquipManager manager = EquipManager.getInstance();
		ArrayList<ArrayList<EquipItem>>		lstItems	= manager.getItems();
		
		ArrayList<EquipItem> item = lstItems.get(from);
		EquipHeader	header = mlstHeader.get(from);
		mlstHeader.remove(from);
		mlstHeader.add(to, header);
		
		lstItems.remove(from);
		lstItems.add(to, item);
		
		manager.saveSetting();
		
		notifyDataSetChanged();
	}

}
