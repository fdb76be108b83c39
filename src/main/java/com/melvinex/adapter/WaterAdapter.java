/*
 * Feeds a list of water equipment rows, inflating a three-line layout with mode buttons for water
 * heaters and a single-switch layout for every other type. setItem must run before the list asks
 * for rows, because it sets the item list and adds one placeholder view per item so getView can
 * store each inflated row by position. Each button carries its row position as a tag. The press
 * handlers use that tag to find the item and, for heaters, the stored row and its holder, then
 * update the item's state, redraw through showExpendUI and send a SendData command through
 * UIControl.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.HeaterItem;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

public class WaterAdapter extends BaseAdapter{
    private ArrayList<EquipItem> mlstItem;
    /**
     * Holds the last row inflated for each position, indexed like mlstItem; heater press handlers
     * read their holder from here, so it needs a slot for every position before getView stores
     * into it.
     */
    private ArrayList<View> mlstView;
    private Activity mAct = null;
    private LayoutInflater mInflator = null;
    /**
     * Uptime in milliseconds of the last accepted pump press; it is one field for all pump rows,
     * so a press on one row also blocks a press on another row within 500 ms.
     */
    private long mlastTime = 0l;
    private boolean mbPass = false;

    /**
     * Keeps the given list as is and appends one empty View per item, giving mlstView.set in
     * getView a slot for each position; lstItem must not be null.
     */
    public void setItem(ArrayList<EquipItem> lstItem) {
        mlstItem = lstItem;

        for (int i = 0; i < mlstItem.size(); i++) {
            mlstView.add(new View(mAct));
        }
    }

    public WaterAdapter(Activity act) {
        mAct = act;
        mInflator = act.getLayoutInflater();
        mlstView = new ArrayList<View>();
    }

    @Override
    public int getCount() {
        // mlstItem starts null, so setItem has to be called before the adapter is attached to a
        // list.
        return mlstItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mlstItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored and a new row is inflated on each call, so each
        // holder belongs only to the newest row for its position.
        View v = null;
        ViewLight holder = null;
        EquipItem item = mlstItem.get(position);

        // type 10 is a water heater with gas / electric / both mode buttons
        if (item.getType() == Equip.DEVICE_TYPE_WATER_HEATER) {
            v = mInflator.inflate(R.layout.adapter_triline_button, null);
            holder = new ViewLight();
            holder.txtName = (TextView) v.findViewById(R.id.txtName);
            holder.btnSwitch = (ImageButton) v.findViewById(R.id.btnSwitch);
            holder.txtLine1 = (TextView) v.findViewById(R.id.txtLine1);
            holder.txtLine2 = (TextView) v.findViewById(R.id.txtLine2);
            holder.txtLine3 = (TextView) v.findViewById(R.id.txtLine3);
            holder.btnGas = (ImageButton) v.findViewById(R.id.btnSwitch1);
            holder.btnElectric = (ImageButton) v.findViewById(R.id.btnSwitch2);
            holder.btnGandE = (ImageButton) v.findViewById(R.id.btnSwitch3);
        } else {
            v = mInflator.inflate(R.layout.adapter_single_button, null);
            holder = new ViewLight();
            holder.txtName = (TextView) v.findViewById(R.id.txtName);
            holder.btnSwitch = (ImageButton) v.findViewById(R.id.btnSwitch);
        }

        // The holder is stored on the row so pressWaterHeaterSwitch and pressWaterHeaterSelected
        // can get it back through mlstView.
        v.setTag(holder);

        int iid = R.drawable.switch_on;
        if (item.getType() == Equip.DEVICE_TYPE_WATER_HEATER) {
            HeaterItem itemHeater = (HeaterItem) item;
            // A nonzero state means a mode is active, so the switch flag is forced on and the mode
            // buttons get shown. For example, state 8 sets the flag, shows the extra views and
            // marks the electric button selected. State 0 leaves the flag as it was, so a heater
            // switched on with no mode picked yet stays expanded after a redraw.
            int state = (int)itemHeater.getState();

            if (state != 0)
                itemHeater.setSwitch(true);

            if (state == 0)
                iid = R.drawable.switch_off;

            holder.txtName.setText(itemHeater.getName());

            holder.btnSwitch.setTag(position);
            holder.btnSwitch.setBackgroundResource(iid);

            holder.btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressWaterHeaterSwitch(view);
                }
            });

            holder.btnGas.setTag(position);
            holder.btnGas.setBackgroundResource(R.drawable.switch_empty);
            holder.btnGas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressWaterHeaterSelected(view, 7);
                }
            });

            holder.btnElectric.setTag(position);
            holder.btnElectric.setBackgroundResource(R.drawable.switch_empty);
            holder.btnElectric.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressWaterHeaterSelected(view, 8);
                }
            });

            holder.btnGandE.setTag(position);
            holder.btnGandE.setBackgroundResource(R.drawable.switch_empty);
            holder.btnGandE.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pressWaterHeaterSelected(view, 9);
                }
            });

            // For states 0, 1, 7, 8 and 9 this replaces the btnSwitch image set above; any other
            // state keeps iid.
            showExpendUI(holder, itemHeater.getSwitch(), (int) itemHeater.getState());
        } else {
            if (item.getState() == 0f)
                iid = R.drawable.switch_off;

            holder.txtName.setText(item.getName());

            holder.btnSwitch.setTag(position);
            holder.btnSwitch.setBackgroundResource(iid);

            holder.btnSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ignore presses within 500 ms of the previous one
                    if (SystemClock.uptimeMillis() - mlastTime < 500L)
                        return;

                    pressWaterPump(view);
                    mlastTime = SystemClock.uptimeMillis();
                }
            });
        }

        // Replaces the placeholder or older row, so later heater presses act on the views now on
        // screen; the slot must already exist from setItem.
        mlstView.set(position, v);

        return v;
    }

    private void pressWaterPump(View view) {
        // The tag is the row position set in getView.
        int pos = (int) view.getTag();
        EquipItem item = mlstItem.get(pos);

        // bOn is true when the pump was off, so each press flips the state. The local state and
        // the image change before anything confirms the send.
        Boolean bOn = !(item.getState() == 0f?false:true);
        item.setState(bOn?1f:0f);
        SendData send = new SendData();
        send.hostAddress = (short)item.getHostAddress();
        send.ioAddress = (short)item.getIOAddress();
        send.type = (short)item.getType();
        // operate: 1 = on, 2 = off
        send.operate = (byte)(bOn?1:2);
        UIControl.getInstance().send(send);
        view.setBackgroundResource(bOn?R.drawable.switch_on:R.drawable.switch_off);
    }

    private void pressWaterHeaterSwitch(View view) {
        int pos = (int) view.getTag();
        HeaterItem item = (HeaterItem) mlstItem.get(pos);
        View v = mlstView.get(pos);
        ViewLight holder = (ViewLight) v.getTag();

        // Switching on only expands the mode buttons and sends nothing. A command goes out only
        // when switching off, which sets state 0 and so sends operate 2, or later when a mode is
        // picked.
        Boolean bOn = !item.getSwitch();
        item.setSwitch(bOn);

        if (!bOn) {
            item.setState(0f);
            sendWaterHeaterCommand(item);
        }

        showExpendUI(holder, bOn, (int) item.getState());
    }

    private void pressWaterHeaterSelected(View view, int mode) {
        int pos = (int) view.getTag();
        HeaterItem item = (HeaterItem) mlstItem.get(pos);
        // Pressing the mode that is already active returns early, so no duplicate command is sent
        // and the row is not redrawn.
        if ((int)item.getState() == mode)
            return;

        View v = mlstView.get(pos);
        ViewLight holder = (ViewLight) v.getTag();

        item.setState(mode);

        showExpendUI(holder, true, (int) item.getState());
        sendWaterHeaterCommand(item);
    }

    /**
     * bShow sets the visibility of all six extra views together, and mode picks the images. Modes
     * 0 and 1 both show the main switch off with no mode selected, and any mode not listed leaves
     * the images as they were. Works only on heater holders, because single-button holders have
     * null extra views.
     */
    private void showExpendUI(ViewLight holder, boolean bShow, int mode) {
        int visibility = bShow?View.VISIBLE:View.GONE;
        holder.txtLine1.setVisibility(visibility);
        holder.txtLine2.setVisibility(visibility);
        holder.txtLine3.setVisibility(visibility);
        holder.btnGas.setVisibility(visibility);
        holder.btnElectric.setVisibility(visibility);
        holder.btnGandE.setVisibility(visibility);

        // mode 7 = gas, 8 = electric, 9 = gas and electric
        switch (mode) {
            case 0:
                holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                holder.btnGas.setBackgroundResource(R.drawable.switch_empty);
                holder.btnElectric.setBackgroundResource(R.drawable.switch_empty);
                holder.btnGandE.setBackgroundResource(R.drawable.switch_empty);
                break;
            case 1:
                holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                holder.btnGas.setBackgroundResource(R.drawable.switch_empty);
                holder.btnElectric.setBackgroundResource(R.drawable.switch_empty);
                holder.btnGandE.setBackgroundResource(R.drawable.switch_empty);
                break;
            case 7:
                holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                holder.btnGas.setBackgroundResource(R.drawable.switch_selected);
                holder.btnElectric.setBackgroundResource(R.drawable.switch_empty);
                holder.btnGandE.setBackgroundResource(R.drawable.switch_empty);
                break;
            case 8:
                holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                holder.btnGas.setBackgroundResource(R.drawable.switch_empty);
                holder.btnElectric.setBackgroundResource(R.drawable.switch_selected);
                holder.btnGandE.setBackgroundResource(R.drawable.switch_empty);
                break;
            case 9:
                holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                holder.btnGas.setBackgroundResource(R.drawable.switch_empty);
                holder.btnElectric.setBackgroundResource(R.drawable.switch_empty);
                holder.btnGandE.setBackgroundResource(R.drawable.switch_selected);
                break;
        }
    }

    /**
     * Builds the command from the item's addresses and type. For example, after picking gas the
     * state is 7 and operate is 7, while after switching off the state is 0 and operate is 2.
     */
    private void sendWaterHeaterCommand(HeaterItem item) {
        SendData send = new SendData();
        send.hostAddress = (short)item.getHostAddress();
        send.ioAddress = (short)item.getIOAddress();
        send.type = (short)item.getType();
        // state 0 is sent as the off command (2), otherwise the mode itself
        send.operate = (byte)((item.getState() == 0f)?2:(int)item.getState());
        UIControl.getInstance().send(send);
    }

    /**
     * Holds the views of one row. For single-button rows only txtName and btnSwitch are set, and
     * the other fields stay null.
     */
    private static class ViewLight {
        TextView txtName;
        TextView txtLine1;
        TextView txtLine2;
        TextView txtLine3;
        ImageButton btnSwitch;
        ImageButton btnGas;
        ImageButton btnElectric;
        ImageButton btnGandE;
    }
}
