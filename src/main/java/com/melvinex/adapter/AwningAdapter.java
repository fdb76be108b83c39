/*
 * Shows awning rows as list items: one kind has a single on/off switch, the other has In and Out
 * buttons that move a motor while held. An accepted press stores a command and posts a repeating
 * task to a private handler thread, which resends the command every 400 ms. Release cancels that
 * task and sends a stop command directly. The shared fields mlastTime, mbPass and mbRunning link a
 * press to its release, so presses less than 500 ms apart are ignored along with their release.
 * initHandler must run before the first press, and stopHandler ends the thread.
 */
package com.melvinex.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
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
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

/**
 * Adapter for display Awning
 */

public class AwningAdapter extends BaseAdapter {

    private LayoutInflater mInflator;
    private Activity mAct;
    private ArrayList<EquipItem> mlstItem;
    private Handler mHandler;
    private HandlerThread handlerThread;
    /**
     * Uptime in ms of the last accepted press or sent stop; the 500 ms press debounce and the 400
     * ms stop wait both measure from it.
     */
    private long mlastTime;
    /**
     * Set when the debounce dropped the last press, so the matching release sends no stop either.
     */
    private boolean mbPass;
    /**
     * True between an accepted press and its stop or removeCommand; runMotor checks it before each
     * resend.
     */
    private boolean mbRunning;
    /**
     * Command that runMotor resends; it is replaced on each accepted press and nulled on release.
     */
    private SendData mSend = null;

    public AwningAdapter(Activity mAct) {
        this.mAct = mAct;
        this.mInflator = mAct.getLayoutInflater();
    }

    /**
     * Must be called before any press reaches motorMove, which posts runMotor to mHandler; the
     * resends then run on this thread rather than the UI thread.
     */
    public void initHandler(){
        handlerThread = new HandlerThread("AwningMotor");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * The list is kept by reference, not copied, and must be set before the list view calls
     * getCount.
     */
    public void setItem(ArrayList<EquipItem> lstItem) {
        this.mlstItem = lstItem;
    }

    @Override
    public int getCount() {
        return mlstItem.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mlstItem.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewAwning holder;
        final EquipItem item = mlstItem.get(position);

        // A recycled row reuses its holder from the tag only when it was built for the same type
        // (a switch row has btnSwitch, a motor row has not); otherwise a new row is inflated.
        if (view != null && (((ViewAwning) view.getTag()).btnSwitch != null) == (item.getType() == Equip.DEVICE_TYPE_LIGHT)) {
            holder = (ViewAwning) view.getTag();
        } else {
            holder = new ViewAwning();
            switch (item.getType()) {
                case 7:
                    view = mInflator.inflate(
                            R.layout.adapter_twice_touch, null);
                    holder.txtName = view.findViewById(R.id.txtName);
                    holder.btnIn = view.findViewById(R.id.btnUp);
                    holder.btnOut = view
                            .findViewById(R.id.btnDown);
                    break;
                case 3:
                    view = mInflator.inflate(
                            R.layout.adapter_single_button, null);
                    holder.txtName = view.findViewById(R.id.txtName);
                    holder.btnSwitch = view.findViewById(R.id.btnSwitch);
                    break;
                default:
                    break;
            }
            // The holder is stored on the row so that a recycled row can reuse the views it
            // already found.
            view.setTag(holder);
        }

        SingleState state = SingleState.getInstance();
        switch (item.getType()) {
            case 3:
                int iState = (int) item.getState();
                holder.txtName.setText(item.getName() != null ? item.getName() : "");

                // Any nonzero state draws the switch as on.
                int res = iState == 0 ? R.drawable.switch_off : R.drawable.switch_on;
                holder.btnSwitch.setBackgroundResource(res);

                // The row position travels on the button tag so the click handler can find its
                // item.
                holder.btnSwitch.setTag(position);
                holder.btnSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressLightSwitch(v);
                    }
                });

                holder.btnSwitch.setEnabled(true);

                EquipManager emagr = EquipManager.getInstance();
                // When an item with the ID Warning Light exists and its state is not 0, every
                // switch row is greyed out and disabled, which overrides the drawable chosen
                // above.
                EquipItem itemWarningLight = emagr.getEquipFormID("Warning Light");
                if(itemWarningLight != null
                        && itemWarningLight.getState() != 0) {
                    holder.btnSwitch.setBackgroundResource(R.drawable.switch_disable);
                    holder.btnSwitch.setEnabled(false);
                }
                break;
            case 7:
                holder.txtName.setText(item.getName() != null ? item.getName() : "");

                holder.btnIn.setTag(position);
                holder.btnIn.setBackgroundResource(R.drawable.bk_black);

                // When a motor is reported running and NOUpdate is false, both buttons show busy,
                // are disabled, and any local resend loop is cancelled; motorMove sets NOUpdate so
                // that redraws caused by the user's own press leave the buttons usable.
                if(state.getMotorRunning() && !state.getNOUpdate()){
                    holder.btnIn.setText(mAct.getResources().getString(R.string.busy));
                    holder.btnIn.setEnabled(false);
                    removeCommand();
                }
                else{
                    holder.btnIn.setText(mAct.getResources().getString(R.string.in));
                    holder.btnIn.setEnabled(true);
                    holder.btnIn.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int pos = (int) v.getTag();
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    motorMove(v, pos, 3);
                                    break;
                                // Cancel and outside are handled like a release, so a motor
                                // started by this press is still stopped if the gesture is
                                // cancelled.
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_OUTSIDE:
                                    motorStop(v, pos);
                                    break;
                            }
                            // Returning false leaves the event unconsumed, so the button's own
                            // pressed-state handling still runs.
                            return false;
                        }
                    });
                }

                holder.btnOut.setTag(position);
                holder.btnOut.setBackgroundResource(R.drawable.bk_black);

                if(state.getMotorRunning() && !state.getNOUpdate())
                {
                    holder.btnOut.setText(mAct.getResources().getString(R.string.busy));
                    holder.btnOut.setEnabled(false);
                    removeCommand();
                }
                else{
                    holder.btnOut.setText(mAct.getResources().getString(R.string.out));
                    holder.btnOut.setEnabled(true);
                    holder.btnOut.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int pos = (int) v.getTag();
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    motorMove(v, pos, 4);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_OUTSIDE:
                                    motorStop(v, pos);
                                    break;
                            }
                            return false;
                        }
                    });
                }
                break;

        }

        // After the last row is bound, NOUpdate is cleared, so later redraws during a motor run
        // show busy again until the next local press.
        if(position == getCount()-1)
            state.setNOUpdate(false);

        return view;
    }

    /**
     * Only the fields for the inflated layout are set; the others stay null.
     */
    private static class ViewAwning {
        TextView txtName;
        Button btnOut, btnIn;
        ImageButton btnSwitch;
    }

    /**
     * Flips the item's state locally before sending, then sends operate 1 to switch on or 2 to
     * switch off. For example, state 0 becomes 1, sends operate 1 and shows switch_on; any nonzero
     * state counts as on and becomes 0.
     */
    private void pressLightSwitch(View v){
        int position = (int) v.getTag();
        EquipItem item = mlstItem.get(position);

        Boolean nStatus = item.getState() == 0;
        item.setState(nStatus ? 1 : 0);

        mSend = new SendData();
        mSend.hostAddress = (short)item.getHostAddress();
        mSend.ioAddress = (short)item.getIOAddress();
        mSend.type = (short) item.getType();
        mSend.operate = (byte) (nStatus ? 1 : 2);
        UIControl.getInstance().send(mSend);

        int res = nStatus ? R.drawable.switch_on : R.drawable.switch_off;
        v.setBackgroundResource(res);
    }

    /**
     * op is the direction code: 3 for In, 4 for Out. Marks a local press so the busy display stays
     * off during the user's own move.
     */
    private void motorMove(View v, final int position, int op) {

        SingleState.getInstance().setNOUpdate(true);

        long currentTime = SystemClock.uptimeMillis();
        // Debounce: with mlastTime at 1000 and a press at 1300, the gap is 300, which is below
        // 500, so the press is dropped and mbPass turns the matching release into a no-op.
        if(currentTime - mlastTime < 500){
            mbPass = true;
            return;
        }

        mbPass = false;
        EquipItem item = mlstItem.get(position);
        // Set before posting, because runMotor returns at once when mbRunning is false.
        mbRunning = true;

        mSend = new SendData();
        mSend.type = Equip.DEVICE_TYPE_AWNING;
        mSend.ioAddress = (short) item.getIOAddress();
        mSend.operate = (byte) op;

        // With a zero delay, the first send happens as soon as the handler thread runs the task;
        // runMotor then reschedules itself.
        mHandler.postDelayed(runMotor, 0);
        v.setBackgroundResource(R.drawable.bk_blue);

        // motorStop measures its wait from this time.
        mlastTime = SystemClock.uptimeMillis();
    }

    // Waits until at least 400 ms have passed since the last motor command before sending stop.
    private void motorStop(View v, final int position) {

        if(mbPass)
            return;
        // Example: a press accepted at uptime 1000 and released at 1150 makes this loop spin until
        // 1400 before the stop goes out; the thread that delivered the touch event is held for the
        // whole wait.
        while(SystemClock.uptimeMillis() - mlastTime < 400){
            try {
                Thread.sleep(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pending resends are cancelled and the shared command is cleared before the stop is sent.
        mHandler.removeCallbacks(runMotor);
        mSend = null;

        EquipItem item = mlstItem.get(position);

        // A local command is built for the stop and shadows the field, which stays null; operate 2
        // is what this release path sends.
        SendData mSend = new SendData();
        mSend.type = Equip.DEVICE_TYPE_AWNING;
        mSend.ioAddress = (short) item.getIOAddress();
        mSend.operate = 2;
        UIControl.getInstance().send(mSend);

        mbRunning = false;
        v.setBackgroundResource(R.drawable.bk_black);

        // The stop time also counts for the debounce, so a new press within 500 ms of a release is
        // ignored.
        mlastTime = SystemClock.uptimeMillis();
    }

    /**
     * getView calls this while a run shows busy; it ends the resend loop without sending a stop
     * command.
     */
    public void removeCommand() {
        if (mbRunning) {
            mHandler.removeCallbacks(runMotor);
            mbRunning = false;
        }
    }

    /**
     * Runs on the handler thread and reads mSend once into a local, so a null written by motorStop
     * between the check and the use is never sent.
     */
    private final Runnable runMotor = new Runnable() {
        @Override
        public void run() {
            SingleState singleState = SingleState.getInstance();
            if (!mbRunning)
                return;

            UIControl uicontrol = UIControl.getInstance();
            final SendData send = mSend;
            if (send != null)
                uicontrol.sendSingle(send);
            // Reschedules itself every 400 ms until mbRunning is false or the callbacks are
            // removed.
            mHandler.postDelayed(runMotor, 400L);
        }
    };

    /**
     * Drops all pending tasks and quits the looper, which ends the handler thread; mHandler is
     * nulled so a second call does nothing, and initHandler must run again before the next press.
     */
    public final void stopHandler() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            Looper looper = mHandler.getLooper();
            looper.quit();
            mHandler = null;
        }
    }

}
