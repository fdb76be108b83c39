/*
 * Feeds the main grid with one cell per equipment header, showing a move icon in move mode and
 * otherwise an enabled or disabled icon looked up by name. Drag reordering calls update, which
 * moves a header together with the equipment list at the same index in the shared manager, so the
 * two lists stay aligned by position.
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

import java.util.ArrayList;

/**
 * Adapter for main Grid View
 */

public class DragGridAdapter extends BaseAdapter {
    private LayoutInflater mInflator;
    private ArrayList<EquipHeader> mlstHeader;
    private Activity mAct;

    /**
     * Starts with the manager's header list by reference; setHeader can replace it later.
     */
    public DragGridAdapter(Activity act) {
        this.mAct = act;
        this.mInflator = this.mAct.getLayoutInflater();
        EquipManager emgr = EquipManager.getInstance();
        setHeader(emgr.getHeader());
    }

    public void setHeader(ArrayList<EquipHeader> lstHeader) {
        this.mlstHeader = lstHeader;
    }

    @Override
    public int getCount() {
        // The final header in the list gets no cell, so four headers give a grid of three.
        return mlstHeader.size() - 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mlstHeader.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder1 holder;
        final EquipHeader header = mlstHeader.get(position);

        // Every cell uses the same layout, so any recycled view can reuse its holder.
        if (view != null) {
            holder = (ViewHolder1) view.getTag();

        } else {
            view = mInflator.inflate(LayoutManager.getMainGridLayout(),
                    null);

            holder = new ViewHolder1();
            holder.imgIcon = view.findViewById(R.id.btnIcon);
            holder.txtName = view.findViewById(R.id.txtName);
            view.setTag(holder);
        }

        SingleState state = SingleState.getInstance();
        if (state.getMoveMode()) {
            // Icons are resolved from resource names at runtime; a name with no matching drawable
            // gives id 0, which clears the background.
            int res = mAct.getResources().getIdentifier(header.getMoveIcon(),
                    "drawable", mAct.getPackageName());
            holder.imgIcon.setBackgroundResource(res);
        } else {
            // Enabled and disabled cells differ only in their icon; both take the text color from
            // the header.
            if (header.isEnable()) {
                holder.txtName.setTextColor(header.getTextColor());
                int res = mAct.getResources().getIdentifier(header.getIcon(),
                        "drawable", mAct.getPackageName());
                holder.imgIcon.setBackgroundResource(res);
            } else {
                holder.txtName.setTextColor(header.getTextColor());
                int res = mAct.getResources().getIdentifier(header.getDisIcon(),
                        "drawable", mAct.getPackageName());
                holder.imgIcon.setBackgroundResource(res);
            }
        }
        holder.txtName.setText(header.getName());

        return view;
    }

    private static class ViewHolder1 {
        ImageView imgIcon;
        TextView txtName;
    }

    public void update(int oldPosition, int newPosition) {
        EquipManager manager = EquipManager.getInstance();
        ArrayList<ArrayList<EquipItem>> items = manager.getItems();
        // Both entries are read before removal, because removal shifts the later elements.
        ArrayList<EquipItem> oldItem = items.get(oldPosition);
        EquipHeader oldHeader = mlstHeader.get(oldPosition);

        // Example: headers A,B,C,D with oldPosition 0 and newPosition 2 become B,C,A,D, and the
        // item lists move the same way; both indexes must be valid for both lists.
        mlstHeader.remove(oldPosition);
        mlstHeader.add(newPosition, oldHeader);

        items.remove(oldPosition);
        items.add(newPosition, oldItem);

        notifyDataSetChanged();
    }

    public void setIsHidePosition(int position) {
    }
}
