/*
 * Shows a list of strings as single-arrow rows, with the notifications entry greyed and disabled
 * unless demo mode is on or the passcode is identified while a connection is up. Every other row
 * is always white and enabled.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinex.connect.ConnectControl;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

public class SetupListAdapter extends BaseAdapter {

    private Activity mAct;
    private LayoutInflater mInflator;
    private ArrayList<String> mlstItem;
    private String keyWord;

    public SetupListAdapter(Activity act) {
        mAct = act;
        mInflator = mAct.getLayoutInflater();
        // Localized label compared against each item's text to find the notifications row.
        keyWord = mAct.getString(R.string.nofifications);
    }

    public void setItem(ArrayList<String> lst) {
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
        if (view != null) {
            list = (ViewList) view.getTag();
        } else {
            view = mInflator.inflate(R.layout.adapter_single_arrow, null);
            list = new ViewList();
            list.txtName = (TextView) view.findViewById(R.id.txtName);
            list.btnSwitch = (ImageView) view.findViewById(R.id.btnSwitch);
            view.setTag(list);
        }
        String item = mlstItem.get(position);
        list.txtName.setText(item);
        // Both branches set color and enabled state explicitly because a recycled row may still
        // carry the other row's state.
        if (keyWord.equals(item)) {
            list.txtName.setTextColor(Color.GRAY);
            view.setEnabled(false);
            // Re-enables the notifications row in demo mode, or when the passcode is identified
            // and ConnectControl reports a connection.
            if (SingleState.getInstance().isDemoMode() || (SingleState.getInstance().isPasscodeIdentified() && ConnectControl.getInstance().isConnected())) {
                list.txtName.setTextColor(Color.WHITE);
                view.setEnabled(true);
            }
        } else {
            view.setEnabled(true);
            list.txtName.setTextColor(Color.WHITE);
        }
        return view;
    }

    private static class ViewList {
        TextView txtName;
        ImageView btnSwitch;
    }
}
