/*
 * Shows hitch rows with two image buttons that drive a motor in either direction while held. An
 * accepted press stores a command and posts a task on a private handler thread, which resends the
 * command every 400 ms. Release cancels that task, waits until 400 ms have passed since the press,
 * and sends a stop. Presses less than 500 ms after the previous command are ignored together with
 * their release; mlastTime and mbPass track this. initHandler must run before the first press, and
 * stopHandler ends the thread.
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
import android.widget.ImageButton;

import com.melvinex.common.Equip;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

/**
 * Adapter for display Hitch
 */

public class HitchAdapter extends BaseAdapter {

    private LayoutInflater mInflator;
    private Activity mAct;
    private ArrayList<EquipItem> mlstItem;
    private Handler mHandler;
    private HandlerThread handlerThread;
    /**
     * Uptime in ms of the last accepted press or sent stop.
     */
    private long mlastTime;
    /**
     * True when the debounce dropped the last press; the release then does nothing.
     */
    private boolean mbPass;
    private boolean mbRunning;
    /**
     * Command that runMotor resends; it is replaced on each accepted press and nulled on release.
     */
    private SendData mSend = null;

    public HitchAdapter(Activity mAct) {
        this.mAct = mAct;
        this.mInflator = mAct.getLayoutInflater();
    }

    public void initHandler(){
        handlerThread = new HandlerThread("HitchCmd");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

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
        final ViewHitch holder;
        final EquipItem item = mlstItem.get(position);

        // A recycled row reuses its holder without a type check; only type 8 rows are built here.
        if (view != null) {
            holder = (ViewHitch) view.getTag();
        } else {
            holder = new ViewHitch();
            switch (item.getType()) {
                case 8:
                    view = mInflator.inflate(R.layout.adapter_twice_circle_touch, null);
                    holder.btnUp = view.findViewById(R.id.btnUp);
                    holder.btnDown = view.findViewById(R.id.btnDown);
                    break;
            }
            view.setTag(holder);
        }

        switch (item.getType()) {
            case 8:
                holder.btnUp.setTag(position);
                SingleState singleState = SingleState.getInstance();

                // When a motor is reported running and NOUpdate is false, both buttons are
                // disabled and any local resend loop is cancelled; a local press sets NOUpdate so
                // that its own redraws leave the buttons active.
                if(singleState.getMotorRunning() && !singleState.getNOUpdate()){
                    holder.btnUp.setBackgroundResource(R.drawable.button_disable);
                    holder.btnUp.setEnabled(false);
                    removeCommand();
                }
                else{
                    holder.btnUp.setEnabled(true);
                    // Clears any image so that only the background drawable shows the button
                    // state.
                    holder.btnUp.setImageDrawable(null);
                    holder.btnUp.setBackgroundResource(R.drawable.button_down_standard);
                    holder.btnUp.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int pos = (int) v.getTag();

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // The pressed image is drawn only when motorMove accepted the
                                    // press; a debounced press keeps the standard look.
                                    if(motorMove(v, pos, 3))
                                        v.setBackgroundResource(R.drawable.button_down_down);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_OUTSIDE:
                                    // The image is reset on release even when motorStop returns
                                    // early for a debounced press.
                                    motorStop(v, pos);
                                    v.setBackgroundResource(R.drawable.button_down_standard);
                                    break;
                            }
                            return false;
                        }
                    });
                }

                holder.btnDown.setTag(position);
                // Both branches below replace this background.
                holder.btnDown.setBackgroundResource(R.drawable.bk_black);

                if(singleState.getMotorRunning() && !singleState.getNOUpdate()) {
                    holder.btnDown.setBackgroundResource(R.drawable.button_disable);
                    holder.btnDown.setEnabled(false);
                    removeCommand();
                }
                else{
                    holder.btnDown.setEnabled(true);
                    holder.btnDown.setImageDrawable(null);

                    holder.btnDown.setBackgroundResource(R.drawable.button_up_standard);
                    // Clearing NOUpdate on each normal bind means the next redraw during a run
                    // shows the disabled state.
                    singleState.setNOUpdate(false);

                    holder.btnDown.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int pos = (int) v.getTag();

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    if(motorMove(v, pos, 4))
                                        v.setBackgroundResource(R.drawable.button_up_down);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_OUTSIDE:
                                    motorStop(v, pos);
                                    v.setBackgroundResource(R.drawable.button_up_standard);
                                    break;
                            }
                            return false;
                        }
                    });
                }
                break;

        }

        return view;
    }

    private static class ViewHitch {
        ImageButton btnDown, btnUp;
    }

    /**
     * Returns true only when the press passed the debounce and the resend loop was started.
     */
    private boolean motorMove(View v, final int position, int op) {

        // NOUpdate is set even for a press that the debounce then drops.
        SingleState.getInstance().setNOUpdate(true);

        long currentTime = SystemClock.uptimeMillis();
        // With the last command at 2000 and a press at 2400, the gap is 400, which is below 500,
        // so the press is dropped and false is returned.
        if(currentTime - mlastTime < 500){
            mbPass = true;
            return false;
        }

        mbPass = false;
        EquipItem item = mlstItem.get(position);
        mbRunning = true;

        mSend = new SendData();
        mSend.type = Equip.DEVICE_TYPE_HITCH;
        mSend.ioAddress = (short) item.getIOAddress();
        mSend.operate = (byte) op;

        // With a zero delay, the first send happens on the handler thread at once; runMotor then
        // reschedules itself.
        mHandler.postDelayed(runMotor, 0);

        mlastTime = SystemClock.uptimeMillis();
        return true;
    }

    // Waits until at least 400 ms have passed since the last motor command before sending stop.
    private void motorStop(View v, final int position) {

        if(mbPass)
            return;

        // The resend loop is cancelled before the wait, so no move command repeats while the stop
        // is held back.
        removeCommand();

        // Example: a press accepted at 5000 and released at 5100 makes this loop spin on the touch
        // thread until 5400.
        while(SystemClock.uptimeMillis() - mlastTime < 400){
            try {
                Thread.sleep(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mSend = null;

        EquipItem item = mlstItem.get(position);

        // A local command shadows the field; operate 2 is what release sends.
        SendData mSend = new SendData();
        mSend.type = Equip.DEVICE_TYPE_HITCH;
        mSend.ioAddress = (short) item.getIOAddress();
        mSend.operate = 2;
        UIControl.getInstance().send(mSend);

        // Counts toward the debounce, so a press within 500 ms after a release is ignored.
        mlastTime = SystemClock.uptimeMillis();
    }

    /**
     * mbRunning is cleared before the callbacks are removed, so any run that still fires
     * afterwards returns without sending.
     */
    public void removeCommand() {
        if (mbRunning) {
            mbRunning = false;
            mHandler.removeCallbacks(runMotor);
        }
    }

    /**
     * Runs on the handler thread and reads mSend once into a local, so a null written by motorStop
     * after the check is never sent.
     */
    private final Runnable runMotor = new Runnable() {

        private int cout;

        @Override
        public void run() {
            if (!mbRunning)
                return;

            UIControl uicontrol = UIControl.getInstance();
            final SendData send = mSend;
            if (send != null)
                uicontrol.sendSingle(send);
            // Repeats every 400 ms until mbRunning is false or the callbacks are removed.
            mHandler.postDelayed(runMotor, 400L);
        }
    };

    /**
     * Removes all pending tasks and quits the looper to end the thread; mHandler is nulled so a
     * repeat call does nothing, and initHandler must run again before another press.
     */
    public final void stopHandler() {

        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
            Looper looper = mHandler.getLooper();
            looper.quit();
            mHandler = null;
        }
    }

}
