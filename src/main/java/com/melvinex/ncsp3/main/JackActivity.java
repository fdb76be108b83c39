/*
 * Drives electric front and rear jacks with press-and-hold buttons. A touch-down on an up or down
 * button builds a SendData command and starts the runMotor loop on a background HandlerThread,
 * which resends that command every 400 ms while mbRunning stays true. Releasing the button sends
 * one stop command and cancels the loop. Presses within 500 ms of the last accepted press or stop
 * are ignored. update() cancels any running loop and disables all four buttons while SingleState
 * reports the motor running outside a press.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipHeader;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

public class JackActivity extends BaseActivity {
    /**
     * Created in onStart and quit in onStop. mHandler posts runMotor to its looper, so resends run
     * off the UI thread while presses and stops are handled on it.
     */
    private HandlerThread handlerThread;
    private Handler mHandler;
    /**
     * Holds the command that runMotor resends. motorMove sets it and motorStop clears it, so a
     * resend that reads it after the release sends nothing.
     */
    private SendData mSend;
    /**
     * mbRunning is true while the resend loop is scheduled. mPassView is the button whose press
     * was ignored, so its release (and no other button's) sends no stop. mlastTime is the uptime of
     * the last accepted press or stop.
     */
    private boolean mbRunning = false;
    private View mPassView;
    private long mlastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(JACK_VIEW);
        setContentView(LayoutManager.getJackView());
        EquipManager mgr = EquipManager.getInstance();
        EquipHeader header = mgr.getHeaderFromViewID(JACK_VIEW);
        if (header!=null){
            TextView tvTitle = (TextView)findViewById(R.id.textTitle);
            tvTitle.setText(header.getName());
        }
        Button btnHome = (Button)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                pressToHome();
            }
        });
        Button btnBack = (Button)findViewById(R.id.btnBack);
        setBackButtonState(btnBack);
        Button btnSetting = (Button)findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                pressToSetup();
            }
        });
        Button btnInfo = (Button)findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                pressToInfo();
            }
        });
        Button btnWarningLight = (Button) findViewById(R.id.btnWarningLight);
        setWarningLightButton(btnWarningLight);
        decorateWarningButton(btnWarningLight);
        ImageButton btnFrontUp = (ImageButton)findViewById(R.id.btnFrontUp);
        btnFrontUp.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                EquipManager mgr = EquipManager.getInstance();
                // Looks up the front item under its primary ID and falls back to "Electric From
                // Jacks". The same lookup in onCreate decides whether the front controls are
                // shown.
                EquipItem item = mgr.getEquipFormID("Electric Front Jacks");
                if (item==null){
                    item = mgr.getEquipFormID("Electric From Jacks");
                }
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Code 3 is passed for this up button. motorMove uses it as the operate
                        // byte and to pick the pressed up drawable.
                        motorMove(v, item, 3);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Release, cancel and outside events all stop the motor, so a cancelled
                        // gesture still sends a stop.
                        motorStop(v, item, 8, 3);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        ImageButton btnFrontDown = (ImageButton)findViewById(R.id.btnFrontDown);
        btnFrontDown.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                EquipManager mgr = EquipManager.getInstance();
                EquipItem item = mgr.getEquipFormID("Electric Front Jacks");
                if (item==null){
                    item = mgr.getEquipFormID("Electric From Jacks");
                }
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        motorMove(v, item, 4);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        motorStop(v, item, 8, 4);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        EquipItem item = mgr.getEquipFormID("Electric Front Jacks");
        if (item==null){
            item = mgr.getEquipFormID("Electric From Jacks");
        }
        if (item==null){
            btnFrontUp.setVisibility(View.INVISIBLE);
            btnFrontDown.setVisibility(View.INVISIBLE);
            TextView tvTitle = (TextView)findViewById(R.id.txtFront);
            tvTitle.setVisibility(View.INVISIBLE);
        }
        ImageButton btnRearUp = (ImageButton)findViewById(R.id.btnrearUp);
        btnRearUp.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                EquipManager mgr = EquipManager.getInstance();
                EquipItem item = mgr.getEquipFormID("Electric Rear Jacks");
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        motorMove(v, item, 3);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Rear stops pass type 4, which motorStop keeps because only front IDs are
                        // forced to 8.
                        motorStop(v, item, 4, 3);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        ImageButton btnRearDown = (ImageButton)findViewById(R.id.btnrearDown);
        btnRearDown.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                EquipManager mgr = EquipManager.getInstance();
                EquipItem item = mgr.getEquipFormID("Electric Rear Jacks");
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        motorMove(v, item, 4);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        motorStop(v, item, 4, 4);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        item = mgr.getEquipFormID("Electric Rear Jacks");
        if (item==null){
            btnRearUp.setVisibility(View.INVISIBLE);
            btnRearDown.setVisibility(View.INVISIBLE);
            TextView tvTitle = (TextView)findViewById(R.id.txtrear);
            tvTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // A fresh thread is started on every onStart because onStop quits the previous looper, and
        // a quit looper cannot be restarted.
        handlerThread = new HandlerThread("JackMotor");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onStop(){
        super.onStop();
        if (mHandler!=null){
            // release any held button so the motor gets a stop command
            long time = SystemClock.uptimeMillis();
            // The synthetic release is dispatched while mHandler is still set, because motorStop
            // calls mHandler.removeCallbacks. The handler is cleared only afterward.
            MotionEvent upEvent = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
            dispatchTouchEvent(upEvent);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
            mHandler = null;
        }
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        int viewID = getType();
        EquipManager mgr = EquipManager.getInstance();
        EquipHeader header = mgr.getHeaderFromViewID(viewID);
        if (header!=null){
            // setTitle sets the activity title from the header for the view ID returned by
            // getType(). This is separate from the textTitle view filled in onCreate.
            setTitle(header.getName());
        }
        update();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void update(){
        super.update();
        Button btnBack = (Button)findViewById(R.id.btnBack);
        setBackButtonState(btnBack);
        // Any update cancels a running resend loop, even one started by a button that is still
        // held. The release still sends its stop in motorStop.
        if (mbRunning){
            mHandler.removeCallbacks(runMotor);
            mbRunning = false;
        }
        SingleState state = SingleState.getInstance();
        ImageButton btnFrontUp = (ImageButton)findViewById(R.id.btnFrontUp);
        ImageButton btnFrontDown = (ImageButton)findViewById(R.id.btnFrontDown);
        ImageButton btnRearUp = (ImageButton)findViewById(R.id.btnrearUp);
        ImageButton btnRearDown = (ImageButton)findViewById(R.id.btnrearDown);
        // Buttons are disabled only when SingleState reports the motor running and the no-update
        // flag is clear. motorMove sets that flag, so updates that arrive during a press leave the
        // buttons enabled.
        boolean bSafe = state.getMotorRunning() && !state.getNOUpdate();
        if (bSafe){
            removeCommand();
        }
        btnFrontUp.setBackgroundResource(bSafe ? R.drawable.button_disable : R.drawable.button_up_standard);
        btnFrontDown.setBackgroundResource(bSafe ? R.drawable.button_disable : R.drawable.button_down_standard);
        btnRearUp.setBackgroundResource(bSafe ? R.drawable.button_disable : R.drawable.button_up_standard);
        btnRearDown.setBackgroundResource(bSafe ? R.drawable.button_disable : R.drawable.button_down_standard);
        btnFrontUp.setEnabled(!bSafe);
        btnFrontDown.setEnabled(!bSafe);
        btnRearUp.setEnabled(!bSafe);
        btnRearDown.setEnabled(!bSafe);
        btnFrontUp.invalidate();
        btnFrontDown.invalidate();
        btnRearUp.invalidate();
        btnRearDown.invalidate();
        // When bSafe is true the flag is already false. This branch is therefore what clears the
        // flag set by motorMove, on the first update after a press.
        if (!bSafe){
            state.setNOUpdate(false);
        }
    }

    private void motorMove(View v, EquipItem item, int code){
        SingleState state = SingleState.getInstance();
        // The no-update flag is set even when the press is then ignored, so update() keeps the
        // buttons enabled in both cases.
        state.setNOUpdate(true);
        // ignore presses that follow too quickly after the last action
        if (SystemClock.uptimeMillis()-mlastTime<500){
            mPassView = v;
            return;
        }
        mPassView = null;
        mbRunning = true;

        SendData data = new SendData();
        data.type = (short)item.getType();
        // The type is chosen from the item ID: front IDs use 8 and every other item uses 4.
        if (item.getID().equals("Electric Front Jacks")||item.getID().equals("Electric From Jacks")){
            data.type = 8;
        } else {
            data.type = 4;
        }
        data.ioAddress = (short)item.getIOAddress();
        // The operate byte carries the button's code, 3 or 4, unchanged.
        data.operate = (byte)code;
        mSend = data;
        // A zero delay sends the first command at once on the handler thread. runMotor then
        // reschedules itself every 400 ms.
        mHandler.postDelayed(runMotor, 0);
        v.setBackgroundResource((code==3)?R.drawable.button_up_down:R.drawable.button_down_down);
        // The timestamp is taken after the command is scheduled. Both the 500 ms press check and
        // motorStop's 400 ms wait measure from it.
        mlastTime = SystemClock.uptimeMillis();
    }

    private void motorStop(View v, EquipItem item, int type, int code){
        // Only the release of the button whose press was ignored returns here. The next accepted
        // press clears mPassView.
        if (mPassView == v){
            return;
        }
        // Blocks the calling thread until at least 400 ms have passed since mlastTime. For
        // example, a press at 2000 ms released at 2100 ms waits until 2400 ms before the stop goes
        // out.
        while (SystemClock.uptimeMillis()-mlastTime<400){
            try {
                Thread.sleep(0);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Clearing mSend before cancelling means a runMotor pass already under way finds no
        // command if it reads mSend after this point.
        mSend = null;
        SendData data = new SendData();
        data.type = (short)type;
        // Front IDs are forced to type 8. Other items keep the type the caller passed.
        if (item.getID().equals("Electric Front Jacks")||item.getID().equals("Electric From Jacks")){
            data.type = 8;
        }
        data.ioAddress = (short)item.getIOAddress();
        // Operate 2 is sent on every release, whatever the direction. The direction only decides
        // which standard drawable is restored.
        data.operate = 2;
        mHandler.removeCallbacks(runMotor);
        mbRunning = false;
        UIControl ctrl = UIControl.getInstance();
        // The stop goes out directly through send on this thread, not through the handler, so it
        // does not queue behind pending resends.
        ctrl.send(data);
        v.setBackgroundResource((code==3)?R.drawable.button_up_standard:R.drawable.button_down_standard);
        mlastTime = SystemClock.uptimeMillis();
    }

    // resends the current motor command while the button is held
    private final Runnable runMotor = new Runnable(){
        @Override
        public void run(){
            // Checking mbRunning first lets a cancelled loop end without rescheduling, even if
            // this pass was already queued.
            if (mbRunning){
                UIControl ctrl = UIControl.getInstance();
                SendData send = mSend;
                if (send!=null){
                    ctrl.sendSingle(send);
                }
                // The loop reschedules itself only from inside run, so removeCallbacks plus
                // mbRunning=false is enough to end it.
                mHandler.postDelayed(runMotor, 400);
            }
        }
    };

    /**
     * Cancels the resend loop without touching mSend or sending a stop. update() calls it just
     * before disabling the buttons.
     */
    public void removeCommand(){
        if (mbRunning){
            mHandler.removeCallbacks(runMotor);
            mbRunning = false;
        }
    }
}
