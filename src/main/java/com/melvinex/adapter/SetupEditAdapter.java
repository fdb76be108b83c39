/*
 * Backs an editable equipment list shown in a DragSortListView, building each row from its
 * EquipItem's type code. Types 3, 4, 7, 11 and 25 show the txtDrag handle that SectionController
 * starts drags from and open SetupRenameActivity when the name is tapped. Type 14 rows show a
 * switch marking which row is the Generator item's current setting, and type 66 rows are
 * AlarmItems that can be renamed but show no switch or handle. drop is the DragSortListView
 * callback that moves an item and saves through EquipManager.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvinex.common.SendData;
import com.melvinex.data.AlarmItem;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.setup.SetupRenameActivity;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class SetupEditAdapter extends BaseAdapter implements DragSortListView.DropListener {

    private Activity mAct;
    private Handler mHandler = new Handler();
    private SendData mSend;
    private LayoutInflater mInflator;
    private List<EquipItem> mlstItem;
    private boolean mbRunning;

    public SetupEditAdapter(Activity act) {
        mAct = act;
        mInflator = mAct.getLayoutInflater();
    }

    /**
     * Keeps the caller's list itself, so drop reorders that list in place.
     */
    public void setItem(List<EquipItem> lst) {
        mlstItem = lst;
    }

    @Override
    public int getCount() {
        // SectionController's constructor calls getCount, so this guard lets it be built before
        // setItem, reporting zero rows.
        if (mlstItem == null)
            return 0;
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

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewSetting setting;
        EquipItem item = mlstItem.get(position);
        // For the listed types a fresh row and holder are built on every call instead of reusing
        // the passed view, so listeners and visibility always come from this call.
        setting = new ViewSetting();
        // 14: generator setting item, 66: alarm item, others: draggable renamable items
        switch (item.getType()) {
            case 3:
            case 4:
            case 7:
            case 11:
            case 25:
                view = mInflator.inflate(R.layout.adapter_twice_button, null);
                setting.txtName = (TextView) view.findViewById(R.id.txtName);
                // The listener reads the position back from the tag to find the item to rename.
                setting.txtName.setTag(position);
                setting.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pressRename((Integer) view.getTag());
                    }
                });
                setting.txtDrag = (TextView) view.findViewById(R.id.txtDrag);
                setting.btnSelect = (ImageButton) view.findViewById(R.id.btnSelect);
                break;
            case 14:
                view = mInflator.inflate(R.layout.adapter_twice_button, null);
                setting.txtName = (TextView) view.findViewById(R.id.txtName);
                setting.btnSelect = (ImageButton) view.findViewById(R.id.btnSelect);
                setting.btnSelect.setTag(position);
                setting.btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pressChangeSetting((Integer) view.getTag());
                    }
                });
                setting.txtDrag = (TextView) view.findViewById(R.id.txtDrag);
                break;
            case 66:
                view = mInflator.inflate(R.layout.adapter_twice_button, null);
                setting.txtName = (TextView) view.findViewById(R.id.txtName);
                setting.txtName.setTag(position);
                setting.btnSelect = (ImageButton) view.findViewById(R.id.btnSelect);
                setting.txtDrag = (TextView) view.findViewById(R.id.txtDrag);
                setting.txtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pressRename((Integer) view.getTag());
                    }
                });
                break;
        }

        // Second pass sets text and visibility on the holder filled by the first.
        switch (item.getType()) {
            case 3:
            case 4:
            case 7:
            case 11:
            case 25:
                setting.btnSelect.setVisibility(View.GONE);
                setting.txtDrag.setVisibility(View.VISIBLE);
                setting.txtName.setText(item.getName());
                break;
            case 14:
                setting.txtName.setText(item.getName());
                setting.btnSelect.setVisibility(View.VISIBLE);
                setting.txtDrag.setVisibility(View.GONE);
                // Exactly the rows whose name equals the Generator item's setting string show as
                // selected.
                if (EquipManager.getInstance().getEquipFormID("Generator").getSetting().equals(item.getName())) {
                    setting.btnSelect.setBackgroundResource(R.drawable.switch_selected);
                } else {
                    setting.btnSelect.setBackgroundResource(R.drawable.switch_empty);
                }
                break;
            case 66:
                AlarmItem alarm = (AlarmItem) item;
                setting.btnSelect.setVisibility(View.GONE);
                setting.txtDrag.setVisibility(View.GONE);
                setting.txtName.setText(alarm.getName());
                break;
        }
        return view;
    }

    /**
     * Passes the item's ID under "ItemID"; the current activity stays open underneath.
     */
    private void pressRename(int position) {
        EquipItem item = mlstItem.get(position);
        Intent intent = new Intent();
        intent.setClass(mAct, SetupRenameActivity.class);
        intent.putExtra("ItemID", item.getID());
        mAct.startActivity(intent);
    }

    /**
     * Moves the item one slot up by removing and reinserting it; position 0 returns without
     * change.
     */
    private void pressUp(int position) {
        if (position == 0)
            return;
        EquipItem item = mlstItem.get(position);
        mlstItem.remove(position);
        mlstItem.add(position - 1, item);
        this.notifyDataSetChanged();
    }

    /**
     * Mirror of pressUp; the last position returns without change.
     */
    private void pressDown(int position) {
        if (position == mlstItem.size() - 1)
            return;
        EquipItem item = mlstItem.get(position);
        mlstItem.remove(position);
        mlstItem.add(position + 1, item);
        this.notifyDataSetChanged();
    }

    /**
     * Stores the tapped row's name as the Generator item's setting; tapping the already selected
     * row returns before refreshing or saving, and otherwise the refresh rebinds rows so the
     * switch moves.
     */
    private void pressChangeSetting(int position) {
        EquipItem item = mlstItem.get(position);
        EquipManager manager = EquipManager.getInstance();
        EquipItem genSetting = manager.getEquipFormID("Generator");
        if (genSetting.getSetting().equals(item.getName()))
            return;
        genSetting.setSetting(item.getName());
        this.notifyDataSetChanged();
        manager.saveSetting();
    }

    private static class ViewSetting {
        TextView txtName;
        ImageButton btnSelect;
        TextView txtDrag;

    }

    /**
     * Remove-then-insert: with [A,B,C,D], drop(1, 3) removes B giving [A,C,D], then inserts at 3
     * giving [A,C,D,B]; the list refreshes and EquipManager saves its settings.
     */
    @Override
    public void drop(int from, int to) {
        EquipItem item = mlstItem.get(from);
        mlstItem.remove(from);
        mlstItem.add(to, item);
        this.notifyDataSetChanged();
        EquipManager.getInstance().saveSetting();
    }
}
