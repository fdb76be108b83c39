/*
 * Lists app entries, each with a name, an info button and up to two option buttons that choose
 * which package backs the entry, and mirrors each choice into EquipManager's header list. getView
 * binds a row and stores the row position in the info button's tag and position*10+option in each
 * option button's tag. selectedApp decodes that tag, then adds a header, removes it or swaps its
 * package, records the new selection on the AppItem, refreshes the list and saves through
 * AppManager. setItem has to be called before the list is shown, because getCount reads the list
 * directly.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.common.AppItem;
import com.melvinex.common.AppManager;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.FloorPlanManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.setup.AppInfoActivity;

import java.util.ArrayList;

public class SetupAppsAdapter extends BaseAdapter {

    private Activity mAct;
    private LayoutInflater mInflator;
    private ArrayList<AppItem> mlstItem;
    /**
     * Blue label color for enabled options, resolved once in the constructor instead of on every
     * bind.
     */
    private int textColor;

    public SetupAppsAdapter(Activity act) {
        mAct = act;
        mInflator = mAct.getLayoutInflater();
        textColor = ContextCompat.getColor(mAct, R.color.blue2);
    }

    /**
     * Keeps the caller's list itself, so selections written by selectedApp are visible to whoever
     * owns that list; call notifyDataSetChanged after replacing it.
     */
    public void setItem(ArrayList<AppItem> lst) {
        mlstItem = lst;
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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewList list;
        TextView txtApp;
        Button btnApp;
        // A recycled row carries its ViewList holder in its tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (view != null) {
            list = (ViewList) view.getTag();
        } else {
            view = mInflator.inflate(R.layout.adapter_apps_info, null);
            list = new ViewList();
            list.txtName = (TextView) view.findViewById(R.id.txtName);
            list.btnInfo = (Button) view.findViewById(R.id.btnInfo);
            list.txtApp1 = (TextView) view.findViewById(R.id.txtApp1);
            list.btnApp1 = (Button) view.findViewById(R.id.btnApp1);
            list.txtApp2 = (TextView) view.findViewById(R.id.txtApp2);
            list.btnApp2 = (Button) view.findViewById(R.id.btnApp2);
            view.setTag(list);
        }
        AppItem item = mlstItem.get(position);
        list.txtName.setText(item.getName());
        // The listener reads the position back from the tag and uses it to fetch the name and info
        // page passed to AppInfoActivity.
        list.btnInfo.setTag(position);
        list.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                Intent intent = new Intent();
                BaseActivity baseActivity = SingleState.getInstance().getCurrentActivity();
                intent.setClass(baseActivity, AppInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("INFO_NAME", mlstItem.get(pos).getName());
                intent.putExtra("INFO_PAGE", mlstItem.get(pos).getInfo());
                // The current activity comes from SingleState and is finished after the launch;
                // FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0)
                // suppresses both transitions so the switch looks instant.
                baseActivity.startActivity(intent);
                baseActivity.finish();
                baseActivity.overridePendingTransition(0, 0);
            }
        });

        // Only option indexes 0 and 1 have views in the row layout; a recycled row's second option
        // stays hidden unless this item has one.
        list.txtApp2.setVisibility(View.GONE);
        list.btnApp2.setVisibility(View.GONE);
        for (int index = 0; index < item.getOptionSize(); index++) {
            //TODO: EDIT TO ALLOW MORE!
            switch (index) {
                case 0:
                    txtApp = list.txtApp1;
                    btnApp = list.btnApp1;
                    break;
                case 1:
                    txtApp = list.txtApp2;
                    btnApp = list.btnApp2;
                    break;
                default:
                    txtApp = null;
                    btnApp = null;
                    break;
            }
            txtApp.setText(item.getAppName(index));
            // tag encodes item position and option index
            btnApp.setTag(position * 10 + index);
            // An option is enabled when its package resolves to a launch intent; its button then
            // shows checked if its index equals the item's selected index and empty otherwise.
            if (isEnabled(item, index)) {
                txtApp.setTextColor(textColor);
                if (item.getSelected() == index)
                    btnApp.setBackgroundResource(R.drawable.buttonchecked);
                else
                    btnApp.setBackgroundResource(R.drawable.buttonempty);
                btnApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedApp((int) view.getTag());
                    }
                });
            } else {
                // Disabled options are grey and get a null listener, so a listener left on a
                // recycled row can't fire for this item.
                txtApp.setTextColor(Color.GRAY);
                btnApp.setBackgroundResource(R.drawable.buttondisabled);
                btnApp.setOnClickListener(null);
            }
            // Visibility is set again here because the row may have hidden its second option
            // earlier.
            txtApp.setVisibility(View.VISIBLE);
            btnApp.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Example: tag 31 gives row 3, option 1. With no selection (-1) a header is added for option
     * 1's package; if option 1 is already selected its header is removed and the selection becomes
     * -1, so tapping the checked option turns it off; otherwise the existing header switches to
     * option 1's package.
     */
    private void selectedApp(int index) {
        int cur = index / 10;
        int follow = index % 10;
        AppItem item = mlstItem.get(cur);
        if (item.getSelected() == -1) {
            addNewHeanderItem(item, follow);
        } else if (item.getSelected() == follow) {
            cancelPackage(item, follow);
            follow = -1;
        } else {
            replacePackage(item, follow);
        }
        // Runs after the branch so the -1 set by the cancel case is what gets stored.
        item.setSelected(follow);
        this.notifyDataSetChanged();
        AppManager.getInstance().saveData();
    }

    /**
     * The header takes the app's name, icon and the chosen package, with 99 as its third argument;
     * type 1 is set only when the AppItem's type is "motor". Header and setting data are then
     * saved through FloorPlanManager.
     */
    private void addNewHeanderItem(AppItem item, int index) {
        EquipHeader equip = new EquipHeader(item.getName(), item.getIcon(), 99, item.getPackage(index));
        if (item.getType().equals("motor"))
            equip.setType(1);
        EquipManager.getInstance().addHeader(equip);
        FloorPlanManager ma = EquipManager.getInstance().getFloorPlanManager();
        ma.saveHeader();
        ma.saveSetting();
    }

    /**
     * Removes the first header whose name matches the app, plus the item list at the same index so
     * the two lists stay aligned, saves and returns at once; with no match nothing is removed or
     * saved.
     */
    private void cancelPackage(AppItem item, @SuppressWarnings("unused") int index) {
        EquipManager manager = EquipManager.getInstance();
        ArrayList<EquipHeader> lstHeader = manager.getHeader();
        ArrayList<ArrayList<EquipItem>> lstEquip = manager.getItems();
        for (int i = 0; i < lstHeader.size(); i++) {
            EquipHeader header = lstHeader.get(i);
            if (header.getName().equals(item.getName())) {
                lstHeader.remove(i);
                lstEquip.remove(i);
                FloorPlanManager ma = manager.getFloorPlanManager();
                ma.saveHeader();
                ma.saveSetting();
                return;
            }
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package isn't installed or has no launcher
     * activity.
     */
    private boolean isEnabled(AppItem item, int index) {
        String packageName = item.getPackage(index);
        if (mAct.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            return true;
        }
        return false;
    }

    /**
     * Unlike cancelPackage, every header with a matching name gets the new package, and only
     * header data is saved.
     */
    private void replacePackage(AppItem item, int index) {
        EquipManager manager = EquipManager.getInstance();
        ArrayList<EquipHeader> lstHeader = manager.getHeader();
        for (int i = 0; i < lstHeader.size(); i++) {
            EquipHeader header = lstHeader.get(i);
            if (header.getName().equals(item.getName())) {
                header.setPackage(item.getPackage(index));
            }
        }
        FloorPlanManager ma = manager.getFloorPlanManager();
        ma.saveHeader();
    }

    private static class ViewList {
        TextView txtName;
        Button btnInfo;
        TextView txtApp1;
        Button btnApp1;
        TextView txtApp2;
        Button btnApp2;
    }
}
