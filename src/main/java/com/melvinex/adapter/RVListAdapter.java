/*
 * Feeds a drag-sortable list of equipment headers, showing every header except the last. Each row
 * shows an icon chosen by the header's enabled state. In move mode the row shows the move icon and
 * the txtDrag view, which RVListController uses as its drag handle. A drop moves the header and
 * EquipManager's matching item list to the same new index, saves the settings and redraws the
 * list.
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

public class RVListAdapter extends BaseAdapter implements DragSortListView.DropListener {
	
	private static class ViewHolder
	{
		TextView		txtName;
		ImageView		imgIcon;
		TextView		txtDrag;
	}
	
	private Activity					mAct;
	private ArrayList<EquipHeader>		mlstHeader;
	private LayoutInflater				mInflator;
	
	public RVListAdapter(Activity activity){
		mAct = activity;
		mInflator = mAct.getLayoutInflater();
	}

	public void setItem(ArrayList<EquipHeader> headers)
	{
		mlstHeader = headers;
	}
	
	@Override
	public boolean areAllItemsEnabled(){
		return true;
	}
	@Override
	public int getCount() {
		// The final header is left out of the list, so positions map directly onto mlstHeader
		// indices 0..size-2.
		return mlstHeader.size()-1;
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
		ViewHolder		viewHolder;
		
		// Reuses the recycled row's holder. The name tag and name are set only when a row is first
		// inflated; the name is rewritten below for every bind.
		if(convertView != null)
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		else
		{
			viewHolder = new ViewHolder();
			convertView = mInflator.inflate(LayoutManager.getMainListLayout(),null);
			viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.btnIcon);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			viewHolder.txtName.setTag(position);
			viewHolder.txtDrag = (TextView) convertView.findViewById(R.id.txtDrag);
			
			viewHolder.txtName.setText(item.getName());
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
		
		// Move mode overrides the icon chosen above and shows the drag handle; outside move mode
		// the handle is hidden.
		if(SingleState.getInstance().getMoveMode())
		{
			int res = mAct.getResources().getIdentifier(item.getMoveIcon(), "drawable", mAct.getPackageName());
			viewHolder.imgIcon.setBackgroundResource(res);
			
			viewHolder.txtDrag.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.txtDrag.setVisibility(View.GONE);
		}
		
		// Clears the foreground image so only the background icon chosen above is shown.
		viewHolder.imgIcon.setImageDrawable(null);
		viewHolder.txtName.setText(item.getName());
		
		return convertView;
	}

	/**
	 * The header list and EquipManager's item lists must stay index-aligned, so both get the same
	 * remove and insert. Example: from 0 to 2 removes index 0, then inserts at index 2 of the
	 * shortened list, after the rows that were at 1 and 2.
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
