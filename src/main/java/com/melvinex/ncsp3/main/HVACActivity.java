/*
 * Shows one thermostat zone at a time from the HVAC list held in maryHVAC, with its setpoint,
 * mode, heat source, fan, roof vent and schedule switch. Each button press changes the zone's
 * HVACItem in place, redraws through update(), and queues a command. keepStateforCommand copies
 * the zone into mHVACSend, and a Runnable posted three seconds later packs that copy into bytes
 * and hands it to UIControl. Each further press restarts the delay, and switching zones runs any
 * pending command at once. Schedule switch changes are sent straight away as one 56-byte packet.
 * On resume, outside demo mode, the screen also requests schedule state and covers the window with
 * a spinner until closeProgress is called.
 */
package com.melvinex.ncsp3.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvinex.common.Equip;
import com.melvinex.common.LayoutManager;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.HVACItem;
import com.melvinex.data.HVACSchdule;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

public class HVACActivity extends BaseActivity {

    /**
     * Built on the thread that constructs the activity, so posted commands run on that looper and
     * never overlap the click handlers that edit the same items.
     */
    private Handler mHandler = new Handler();

    private Button mbtnLeft;
    private Button mbtnRight;
    private TextView mtxtTitle;

    /**
     * Index into maryHVAC of the zone on screen; it wraps in pressToChangedZone and is passed to
     * the schedule screen as the "ZONE" extra.
     */
    private int mZone = 0;

    private SeekBar mseekSet;
    private TextView mtxtSource;
    private TextView mtxtFan;
    private Button mbtnMode;
    private Button mbtnSource;
    private Button mbtnFan;

    private TextView mtxtVent;
    private Button mbtnVent;
    private TextView mtxtVentFan;
    private Button mbtnVentFan;
    private TextView mtxtVentFlow;
    private Button mbtnVentFlow;

    private Button mbtnSchdule;
    private TextView mtxtStartTime;
    private TextView mtxtEndTime;

    /**
     * Snapshot read by both runnables; because it is a fresh copy, the bytes sent reflect the
     * state at the last press, not whatever the live item holds when the timer fires.
     */
    private HVACItem mHVACSend;
    /**
     * Spinner placed directly on the window's decor view by queryScheduleState; null whenever none
     * is shown.
     */
    private ProgressBar mProgress;

    /**
     * A Runnable that also records whether it is waiting on the handler, so forceCommand can tell
     * a pending send from an idle one without asking the Handler.
     */
    private abstract static class HvacRunnable implements Runnable {
        /**
         * True from the moment a send is scheduled until run() finishes the send; it means pending
         * rather than executing.
         */
        protected boolean sbCommandRunning = false;

        public abstract boolean isSbCommandRunning();

        public abstract void setSbCommandIsRunning();
    }

    /**
     * Thermostat packet of five bytes: heater setpoint quantity low byte then high byte, cool
     * setpoint quantity low then high, then fan mode. For example, a heater quantity of 0x0123
     * becomes bytes 0x23, 0x01. The operate code comes from getModeToOpeate on the same snapshot.
     */
    private HvacRunnable mHVACCommand = new HvacRunnable() {
        @Override
        public void run() {
            // mHVACSend is always assigned before the pending flag is set, so this only stops a
            // run when nothing was ever prepared.
            if (mHVACSend == null)
                return;

            int heaterTempID = mHVACSend.getHeaterTempQuantity();
            int coolTempID = mHVACSend.getCoolTempQuantity();

            byte[] arySend = new byte[5];
            arySend[0] = (byte) (heaterTempID & 0xff);
            arySend[1] = (byte) ((heaterTempID >> 8) & 0xff);
            arySend[2] = (byte) (coolTempID & 0xff);
            arySend[3] = (byte) ((coolTempID >> 8) & 0xff);
            arySend[4] = (byte) mHVACSend.getFanMode();

            SendData sd = new SendData();
            sd.type = Equip.DEVICE_TYPE_THERMOSTAT;
            sd.ioAddress = (short) mHVACSend.getIOAddress();
            sd.operate = getModeToOpeate(mHVACSend);
            sd.data = arySend;

            UIControl.getInstance().sendSingle(sd);

            // Clears the pending state and the item's sending mark; mZone still names the
            // snapshotted zone because a zone change flushes pending commands before mZone moves.
            sbCommandRunning = false;
            ((HVACItem) maryHVAC.get(mZone)).setSendingCommand(false);
        }

        @Override
        public boolean isSbCommandRunning() {
            return sbCommandRunning;
        }

        @Override
        public void setSbCommandIsRunning() {
            sbCommandRunning = true;
        }
    };

    /**
     * Vent packet of seven bytes: a fixed first byte, vent fan, a mode byte, two 0xff filler
     * bytes, then the cool setpoint quantity low byte and high byte. Unlike the thermostat packet,
     * no operate code is set.
     */
    private HvacRunnable mVentCommand = new HvacRunnable() {
        @Override
        public void run() {
            if (mHVACSend == null)
                return;

            byte[] arySend = new byte[7];
            // flow 1 = in, vent mode 2 = open
            int flow = (mHVACSend.getVentFlow() == HVACItem.FLOW_IN) ? 1 : 0;
            int mode = (mHVACSend.getVentMode() == HVACItem.VENT_ON) ? 4 : 0;
            arySend[0] = (byte) 21;
            arySend[1] = (byte) mHVACSend.getVentFan();//fan
            // mode is 4 or 0, so shifted it adds 0x10 or nothing; flow adds 0x01 or nothing. Vent
            // open with flow in gives 0x40 | 0x10 | 0x01 = 0x51, vent closed with flow out gives
            // 0x40.
            arySend[2] = (byte) (0x40 | (mode << 2) | flow);   //Mode
            arySend[3] = (byte) 0xff;
            arySend[4] = (byte) 0xff;
            int coolTemp = mHVACSend.getCoolTempQuantity();
            arySend[5] = (byte) (coolTemp & 0xff);
            arySend[6] = (byte) ((coolTemp >> 8) & 0xff);

            SendData sd = new SendData();
            sd.type = Equip.DEVICE_TYPE_ROOF_FAN;
            sd.ioAddress = (short) mHVACSend.getIOAddress();
            sd.data = arySend;

            UIControl.getInstance().sendSingle(sd);

            sbCommandRunning = false;
            ((HVACItem) maryHVAC.get(mZone)).setSendingCommand(false);
        }

        @Override
        public boolean isSbCommandRunning() {
            return sbCommandRunning;
        }

        @Override
        public void setSbCommandIsRunning() {
            sbCommandRunning = true;
        }
    };

    private ArrayList<EquipItem> maryHVAC;

    /**
     * The layout must be set before the init methods look up views, and maryHVAC must be loaded
     * before any update; update reads maryHVAC.get(mZone), so the list needs at least one entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutManager.getHVACLayout());
        setViewIndex(HVAC_VIEW);

        maryHVAC = EquipManager.getInstance().getItemsFromViewID(HVAC_VIEW);

        initBaseUI();
        initTitleUI();
        initHVACUI();
    }

    /**
     * Redraws first so the screen shows current values, then starts the schedule request, which
     * puts the spinner over that content.
     */
    @Override
    synchronized public void onResume() {
        super.onResume();

        update();

        if (!SingleState.getInstance().isDemoMode()) {
            queryScheduleState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Wires the shared header buttons to the base class navigation helpers.
     */
    private void initBaseUI() {
        Button btn = (Button) findViewById(R.id.btnHome);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressToHome();
            }
        });

        btn = (Button) findViewById(R.id.btnBack);
        setBackButtonState(btn);

        btn = (Button) findViewById(R.id.btnSetting);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressToSetup();
            }
        });

        btn = (Button) findViewById(R.id.btnInfo);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressToInfo();
            }
        });

        btn = (Button) findViewById(R.id.btnWarningLight);
        setWarningLightButton(btn);
        decorateWarningButton(btn);

        btn = (Button) findViewById(R.id.btnSchedule);
        // Opens the schedule editor for the zone on screen, without a transition animation.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(HVACActivity.this, HVACSchduleActivity.class);

                //Bundle Zone information to HVAC schdule
                it.putExtra("ZONE", mZone);

                it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(it);
            }
        });
    }

    /**
     * Sends the schedule request, then shows a centered indeterminate spinner. The old one is
     * closed first so repeated resumes leave at most one spinner on the window.
     */
    private void queryScheduleState() {
        SendData sd = new SendData();
        sd.type = Equip.DEVICE_TYPE_DC;
        sd.operate = Equip.OPEATOR_DC_GET_HVAC_SCHDULE;
        UIControl.getInstance().send(sd);

        closeProgress();
        mProgress = new ProgressBar(this);
        // The decor view is treated as a FrameLayout, so FrameLayout params are used for the
        // gravity to take effect.
        mProgress.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((FrameLayout.LayoutParams) mProgress.getLayoutParams()).gravity = Gravity.CENTER;
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.VISIBLE);

        ((ViewGroup) getWindow().getDecorView()).addView(mProgress);
    }

    /**
     * Calling this again, or with no spinner shown, does nothing, because mProgress is cleared
     * after removal.
     */
    public void closeProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
            ((ViewGroup) getWindow().getDecorView()).removeView(mProgress);
            mProgress = null;
        }
    }

    /**
     * Left and right arrows step the zone by -1 and +1.
     */
    private void initTitleUI() {
        mtxtTitle = (TextView) findViewById(R.id.textTitle);

        mbtnLeft = (Button) findViewById(R.id.btnLeft);
        mbtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressToChangedZone(-1);
            }
        });

        mbtnRight = (Button) findViewById(R.id.btnRight);
        mbtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressToChangedZone(1);
            }
        });
    }

    /**
     * Finds the HVAC views and wires each button to its press handler.
     */
    private void initHVACUI() {
        mseekSet = (SeekBar) findViewById(R.id.barTemp);
        // Progress runs from 0 to MAX_TEMPERATURE - MIN_TEMPERATURE, so a degree value is progress
        // plus MIN_TEMPERATURE.
        mseekSet.setMax(HVACItem.MAX_TEMPERATURE - HVACItem.MIN_TEMPERATURE);
        mseekSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb applies the value, so a drag queues one command instead
                // of one per step; programmatic setProgress in updateSetTemperture also sends
                // nothing, since onProgressChanged is empty.
                setTemperature();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        mtxtSource = (TextView) findViewById(R.id.txtSource);
        mtxtFan = (TextView) findViewById(R.id.txtFan);

        mbtnMode = (Button) findViewById(R.id.btnMode);
        mbtnMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressHVACMode();
            }
        });

        mbtnSource = (Button) findViewById(R.id.btnSource);
        mbtnSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressHVACSource();
            }
        });

        mbtnFan = (Button) findViewById(R.id.btnFan);
        mbtnFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressHVACFan();
            }
        });

        mtxtVent = (TextView) findViewById(R.id.txtVent);
        mbtnVent = (Button) findViewById(R.id.btnVent);
        mbtnVent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressVent();
            }
        });

        mtxtVentFan = (TextView) findViewById(R.id.txtVentFan);
        mbtnVentFan = (Button) findViewById(R.id.btnVentFan);
        mbtnVentFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressVentFan();
            }
        });

        mtxtVentFlow = (TextView) findViewById(R.id.txtVentFlow);
        mbtnVentFlow = (Button) findViewById(R.id.btnVentFlow);
        mbtnVentFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressVentFlow();
            }
        });

        mbtnSchdule = (Button) findViewById(R.id.btnScheduleOn);
        mbtnSchdule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressSchduleChanged();
            }
        });

        mtxtStartTime = (TextView) findViewById(R.id.txtStartTime);
        mtxtEndTime = (TextView) findViewById(R.id.txtStopTime);
    }

    /**
     * Sends any pending command now, on this thread, then drops its posted copy so it is not sent
     * a second time. Both run on the handler's thread, so the timer cannot fire between the two
     * calls.
     */
    private void forceCommand() {
        if (mHVACCommand != null && mHVACCommand.isSbCommandRunning()) {
            mHVACCommand.run();
            mHandler.removeCallbacks(mHVACCommand);
        }

        if (mVentCommand != null && mVentCommand.isSbCommandRunning()) {
            mVentCommand.run();
            mHandler.removeCallbacks(mVentCommand);
        }

    }

    /**
     * Flushes pending commands first so they go out with the zone they were built for. Wrap
     * example with three zones: 2 + 1 = 3 equals the size and becomes 0, and 0 - 1 = -1 becomes 2;
     * only steps of one are handled.
     */
    private void pressToChangedZone(int iDirection) {
        forceCommand();

        int iAllZone = maryHVAC.size();

        mZone += iDirection;
        if (mZone == iAllZone)
            mZone = 0;
        else if (mZone < 0)
            mZone = iAllZone - 1;

        update();
    }

    /**
     * Converts slider progress to degrees, for example progress 10 gives MIN_TEMPERATURE + 10. In
     * fan, cool, heat and auto modes both setpoints get the same quantity. In off mode the label
     * still changes and a command is still queued, but the setpoints stay as they were.
     */
    private void setTemperature() {
        int progress = mseekSet.getProgress();
        int iSetTemp = progress + HVACItem.MIN_TEMPERATURE;

        String sData = String.format("%d°F", iSetTemp);

        TextView txt = (TextView) findViewById(R.id.txtSetTemp);
        txt.setText(sData);

        HVACItem hvac = (HVACItem) maryHVAC.get(mZone);
        int iMode = hvac.getMode();
        // fan, cool, heat and auto modes
        if (iMode == HVACItem.DEVICE_THERMOSTAT_FAN_MODE || iMode == HVACItem.DEVICE_THERMOSTAT_COOLER_MODE || iMode == HVACItem.DEVICE_THERMOSTAT_HEATER_MODE || iMode == HVACItem.DEVICE_THERMOSTAT_AUTO_MODE) {
            hvac.setCoolTempQuantity(HVACItem.getQuantityFromTemperture(iSetTemp));
            hvac.setHeaterTempQuantity(HVACItem.getQuantityFromTemperture(iSetTemp));
        }

        sendHVACCommand();
    }

    /**
     * Cycles off, fan, cool, heat, auto, back to off. When the item's heat text is null or "No",
     * cool and heat both go straight to off, so heat and auto are skipped. An unrecognised mode
     * becomes 0.
     */
    private void pressHVACMode() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int iMode = hvac.getMode();
        // 1 = off, 2 = fan, 4 = cool, 8 = heat, 16 = auto
        switch (iMode) {
            case HVACItem.DEVICE_THERMOSTAT_OFF_MODE:
                iMode = HVACItem.DEVICE_THERMOSTAT_FAN_MODE;
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_MODE:
                iMode = HVACItem.DEVICE_THERMOSTAT_COOLER_MODE;
                break;

            case HVACItem.DEVICE_THERMOSTAT_COOLER_MODE:
                if (hvac.getHeat() == null || hvac.getHeat().equals("No"))
                    iMode = HVACItem.DEVICE_THERMOSTAT_OFF_MODE;
                else
                    iMode = HVACItem.DEVICE_THERMOSTAT_HEATER_MODE;
                break;
            case HVACItem.DEVICE_THERMOSTAT_HEATER_MODE:
                if (hvac.getHeat() == null || hvac.getHeat().equals("No"))
                    iMode = HVACItem.DEVICE_THERMOSTAT_OFF_MODE;
                else
                    iMode = HVACItem.DEVICE_THERMOSTAT_AUTO_MODE;
                break;
            case HVACItem.DEVICE_THERMOSTAT_AUTO_MODE:
                iMode = HVACItem.DEVICE_THERMOSTAT_OFF_MODE;
                break;

            default:
                iMode = 0;
                break;
        }
        hvac.setMode(iMode);

        sendHVACCommand();

        update();
    }

    /**
     * Toggles between electric and gas only when the item's heat text names the other source;
     * otherwise it returns with no change and no command. A source of 0 is left alone, and an
     * unrecognised value is reset to 0 and sent.
     */
    private void pressHVACSource() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int iSource = hvac.getSource();

        // 0 = none, 1 = gas, 4 = electric
        switch (iSource) {
            case 0:
                return;

            case HVACItem.HEATER_SOURCE_ELECTRIC:
                if (hvac.getHeat().indexOf("Gas") >= 0)
                    iSource = HVACItem.HEATER_SOURCE_GAS;
                else
                    return;
                break;

            case HVACItem.HEATER_SOURCE_GAS:
                if (hvac.getHeat().indexOf("Electric") >= 0)
                    iSource = HVACItem.HEATER_SOURCE_ELECTRIC;
                else
                    return;
                break;

            default:
                iSource = 0;
                break;
        }

        hvac.setSource(iSource);

        sendHVACCommand();

        update();
    }

    /**
     * Cycles auto, low, high, and from off back to auto. What follows high depends on the mode:
     * heat with gas goes to off, heat with another source goes to auto, cool and auto go to auto,
     * and fan mode goes back to low. Any other mode leaves the fan at high, and an unrecognised
     * fan value is left unchanged but still sent.
     */
    private void pressHVACFan() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int iFan = hvac.getFanMode();

        // 0 = off, 1 = low, 3 = high, 4 = auto
        switch (iFan) {
            case HVACItem.DEVICE_THERMOSTAT_FAN_AUTO:
                iFan = HVACItem.DEVICE_THERMOSTAT_FAN_LOW;
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_LOW:
                iFan = HVACItem.DEVICE_THERMOSTAT_FAN_HIGH;
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_HIGH:
                int iMode = hvac.getMode();
                switch (iMode) {
                    case HVACItem.DEVICE_THERMOSTAT_HEATER_MODE:
                        if (hvac.getSource() == HVACItem.HEATER_SOURCE_GAS)
                            iFan = HVACItem.DEVICE_THERMOSTAT_FAN_OFF;
                        else
                            iFan = HVACItem.DEVICE_THERMOSTAT_FAN_AUTO;
                        break;

                    case HVACItem.DEVICE_THERMOSTAT_COOLER_MODE:
                    case HVACItem.DEVICE_THERMOSTAT_AUTO_MODE:
                        iFan = HVACItem.DEVICE_THERMOSTAT_FAN_AUTO;
                        break;

                    case HVACItem.DEVICE_THERMOSTAT_FAN_MODE:
                        iFan = HVACItem.DEVICE_THERMOSTAT_FAN_LOW;
                        break;
                }
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_OFF:
                iFan = HVACItem.DEVICE_THERMOSTAT_FAN_AUTO;
                break;
        }
        hvac.setFanMode(iFan);

        sendHVACCommand();

        update();
    }

    /**
     * Debounces thermostat changes: any earlier post is cancelled and a fresh snapshot is posted
     * to run in 3000 ms. Three presses one second apart produce a single send about three seconds
     * after the last press, carrying the last state.
     */
    private void sendHVACCommand() {
        mHandler.removeCallbacks(mHVACCommand);
        keepStateforCommand();
        mHVACCommand.setSbCommandIsRunning();
        mHandler.postDelayed(mHVACCommand, 3000);
    }

    /**
     * Copies every thermostat and vent field into a new item. Because both commands read this one
     * snapshot, a vent press also refreshes the data that a still-pending thermostat command will
     * send. The live item is marked as sending until the runnable clears it.
     */
    private void keepStateforCommand() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        mHVACSend = new HVACItem();
        mHVACSend.init();
        mHVACSend.setType(hvac.getType());
        mHVACSend.setIOAddress(hvac.getIOAddress());
        mHVACSend.setEnvTempQuantity(hvac.getEnvTempQuantity());
        mHVACSend.setCoolTempQuantity(hvac.getCoolTempQuantity());
        mHVACSend.setHeaterTempQuantity(hvac.getHeaterTempQuantity());
        mHVACSend.setMode(hvac.getMode());
        mHVACSend.setSource(hvac.getSource());
        mHVACSend.setFanMode(hvac.getFanMode());
        mHVACSend.setVentMode(hvac.getVentMode());
        mHVACSend.setVentFan(hvac.getVentFan());
        mHVACSend.setVentFlow(hvac.getVentFlow());
        hvac.setSendingCommand(true);
    }

    /**
     * Maps the mode to the operate byte. Heat and auto choose their code by heat source; if the
     * source is neither gas nor electric, the result is 0, the same as off and as any unrecognised
     * mode.
     */
    private byte getModeToOpeate(HVACItem hvac) {
        byte bRet = 0;
        switch (hvac.getMode()) {
            case HVACItem.DEVICE_THERMOSTAT_HEATER_MODE:
                if (hvac.getSource() == HVACItem.HEATER_SOURCE_GAS)
                    bRet = HVACItem.OPERATE_THERMOSTAT_AUX_HEAT;
                else if (hvac.getSource() == HVACItem.HEATER_SOURCE_ELECTRIC)
                    bRet = HVACItem.OPERATE_THERMOSTAT_HEAT_ON;
                break;
            case HVACItem.DEVICE_THERMOSTAT_AUTO_MODE:
                if (hvac.getSource() == HVACItem.HEATER_SOURCE_GAS)
                    bRet = HVACItem.OPERATE_THERMOSTAT_AUTO_ON;
                else if (hvac.getSource() == HVACItem.HEATER_SOURCE_ELECTRIC)
                    bRet = HVACItem.OPERATE_THERMOSTAT_AUTO_ON_2;
                break;
            case HVACItem.DEVICE_THERMOSTAT_COOLER_MODE:
                bRet = HVACItem.OPERATE_THERMOSTAT_COOL_ON;
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_MODE:
                bRet = HVACItem.OPERATE_THERMOSTAT_FAN;
                break;

            case HVACItem.DEVICE_THERMOSTAT_OFF_MODE:
                break;
        }
        return bRet;
    }

    /**
     * Toggles the vent between open and closed; other values are kept and still sent. The redraw
     * comes before the delayed send, so the screen changes at once.
     */
    private void pressVent() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int iVent = hvac.getVentMode();
        // 1 = close, 2 = open
        switch (iVent) {
            case HVACItem.VENT_ON:
                iVent = HVACItem.VENT_OFF;
                break;
            case HVACItem.VENT_OFF:
                iVent = HVACItem.VENT_ON;
                break;
        }
        hvac.setVentMode(iVent);
        update();

        sendVentCommand();
    }

    /**
     * Cycles the vent fan off, low, medium, high, back to off.
     */
    private void pressVentFan() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int iFan = hvac.getVentFan();
        switch (iFan) {
            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_OFF:
                iFan = HVACItem.DEVICE_THERMOSTAT_VENT_FAN_LOW;
                break;

            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_LOW:
                iFan = HVACItem.DEVICE_THERMOSTAT_VENT_FAN_MEDIUM;
                break;

            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_MEDIUM:
                iFan = HVACItem.DEVICE_THERMOSTAT_VENT_FAN_HIGH;
                break;

            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_HIGH:
                iFan = HVACItem.DEVICE_THERMOSTAT_VENT_FAN_OFF;
                break;
        }
        hvac.setVentFan(iFan);
        update();

        sendVentCommand();
    }

    /**
     * Toggles the vent air flow between in and out.
     */
    private void pressVentFlow() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int iFlow = hvac.getVentFlow();
        // 1 = in, 2 = out
        switch (iFlow) {
            case HVACItem.FLOW_OUT:
                iFlow = HVACItem.FLOW_IN;
                break;
            case HVACItem.FLOW_IN:
                iFlow = HVACItem.FLOW_OUT;
                break;
        }
        hvac.setVentFlow(iFlow);
        update();

        sendVentCommand();
    }

    /**
     * A schedule value of 0 means off; turning it on stores the zone position plus one, which
     * updateSchdule uses to choose the schedule entry. For example, the third zone goes from 0 to
     * 3 and back to 0. Unlike the other controls, this is sent at once rather than after a delay.
     */
    private void pressSchduleChanged() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int iSchedule = hvac.getSchedule();
        hvac.setSchedule(iSchedule == 0 ? mZone + 1 : 0);

        update();

        sendSchedule();
    }

    /**
     * Packs the whole schedule state, not just this zone. Bytes 0 to 3 hold the schedule value of
     * the items found by the four fixed ids, and a missing item leaves 0. From offset 4, each
     * 13-byte entry holds: entry number plus one, 0xff, start time, end time, temperature A,
     * temperature B, and an enabled flag.
     */
    private void sendSchedule() {
        // 4 zone bytes followed by 4 schedule items of 13 bytes each
        byte[] arySend = new byte[56];

        EquipManager em = EquipManager.getInstance();
        String[] aryHVACID = {"HVAC 1", "HVAC 2", "HVAC 3", "HVAC 4"};

        for (int i = 0; i < 4; i++) {
            HVACItem hvac = (HVACItem) em.getEquipFormID(aryHVACID[i]);
            if (hvac != null)
                arySend[i] = (byte) hvac.getSchedule();
        }

        HVACSchdule hs = HVACSchdule.getInstnace();
        int sIndex = 4;
        for (int i = 0; i < HVACSchdule.HVAC_SCHDULE_MAX; i++, sIndex += 13) {
            int iStartTime = hs.getStartTime(i);
            int iEndTime = hs.getEndTime(i);
            int iTempA = hs.getTempA(i);
            int iTempB = hs.getTempB(i);
            int iAbiltity = (hs.getAbility(i) ? 1 : 0);

            arySend[sIndex + 0] = (byte) (i + 1);
            arySend[sIndex + 1] = -1;

            // Times are written big-endian, unlike the little-endian setpoints in the thermostat
            // packet. A start of 390 minutes (0x186, shown as 06:30 AM) becomes 00 00 01 86.
            arySend[sIndex + 2] = (byte) ((iStartTime >> 24) & 0xff);
            arySend[sIndex + 3] = (byte) ((iStartTime >> 16) & 0xff);
            arySend[sIndex + 4] = (byte) ((iStartTime >> 8) & 0xff);
            arySend[sIndex + 5] = (byte) ((iStartTime >> 0) & 0xff);

            arySend[sIndex + 6] = (byte) ((iEndTime >> 24) & 0xff);
            arySend[sIndex + 7] = (byte) ((iEndTime >> 16) & 0xff);
            arySend[sIndex + 8] = (byte) ((iEndTime >> 8) & 0xff);
            arySend[sIndex + 9] = (byte) ((iEndTime >> 0) & 0xff);

            arySend[sIndex + 10] = (byte) iTempA;
            arySend[sIndex + 11] = (byte) iTempB;
            arySend[sIndex + 12] = (byte) iAbiltity;
        }

        SendData sd = new SendData();
        sd.type = Equip.DEVICE_TYPE_DC;
        sd.operate = Equip.OPEATOR_DC_SET_HVAC_SCHDULE;
        sd.data = arySend;

        UIControl.getInstance().send(sd);
    }

    private void sendVentCommand() {
        mHandler.removeCallbacks(mVentCommand);
        keepStateforCommand();
        mVentCommand.setSbCommandIsRunning();
        mHandler.postDelayed(mVentCommand, 3000);
    }

    /**
     * Redraws everything from the item at mZone; it runs on resume, after a zone change and after
     * most presses.
     */
    @Override
    public void update() {
        super.update();

        Button btn = (Button) findViewById(R.id.btnBack);
        setBackButtonState(btn);

        updateTitle();
        updateHVAC();
        updateVent();
        updateSchdule();
    }

    /**
     * On phones, names longer than 16 characters are cut to their first 16 characters followed by
     * "...", so a 20-character name shows 16 characters plus the ellipsis.
     */
    private void updateTitle() {
        String sTitle = ((HVACItem) maryHVAC.get(mZone)).getName();

        if (LayoutManager.isPhone() && sTitle.length() > 16) {
            sTitle = sTitle.substring(0, 16) + "...";
        }

        mtxtTitle.setText(sTitle);
    }

    /**
     * updateHVACMode must come last: in off mode it replaces the set temperature text written by
     * updateSetTemperture with "-°F" and hides the controls that earlier calls filled in.
     */
    private void updateHVAC() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));

        float fTemp = HVACItem.getTempertureFromQuantity(hvac.getEnvTempQuantity());
        updateEnvTemperture(fTemp);

        updateSetTemperture(hvac);

        updateHVACFanMode(hvac.getFanMode());

        updateHVACSource(hvac.getSource());

        updateHVACMode(hvac.getMode());
    }

    /**
     * Shows or hides the whole vent group together. updateVentFlow runs afterwards and may hide
     * the flow controls again, so this order must be kept.
     */
    private void updateVent() {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        int visible = (hvac.getVentEnable() ? View.VISIBLE : View.INVISIBLE);

        mtxtVent.setVisibility(visible);
        mbtnVent.setVisibility(visible);

        mtxtVentFan.setVisibility(visible);
        mbtnVentFan.setVisibility(visible);

        mtxtVentFlow.setVisibility(visible);
        mbtnVentFlow.setVisibility(visible);

        updateVentFan(hvac.getVentFan());
        updateVentFlow(hvac.getVentFlow());
        updateVentMode(hvac.getVentMode());
    }

    /**
     * When the old schedule format is flagged, both the schedule switch and the schedule screen
     * button are shown off and disabled. Otherwise, a schedule value from 1 to 4 selects entry
     * value - 1 and shows its times; values outside 0 to 4 leave the views as they were.
     */
    private void updateSchdule() {
        if (SingleState.getInstance().getOldHVACSchedule()) {
            mbtnSchdule.setBackgroundResource(R.drawable.c_switch_off);
            mbtnSchdule.setEnabled(false);
            Button btnSchdule = (Button) findViewById(R.id.btnSchedule);
            btnSchdule.setEnabled(false);

            mtxtStartTime.setVisibility(View.INVISIBLE);
            mtxtEndTime.setVisibility(View.INVISIBLE);
        } else {
            HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));

            switch (hvac.getSchedule()) {
                case 0:
                    mbtnSchdule.setBackgroundResource(R.drawable.c_switch_off);
                    mtxtStartTime.setVisibility(View.INVISIBLE);
                    mtxtEndTime.setVisibility(View.INVISIBLE);
                    break;

                case 1:
                case 2:
                case 3:
                case 4:
                    mbtnSchdule.setBackgroundResource(R.drawable.c_switch_on);

                    HVACSchdule hs = HVACSchdule.getInstnace();
                    int index = hvac.getSchedule() - 1;
                    int iStartTime = hs.getStartTime(index);
                    int iEndTime = hs.getEndTime(index);

                    mtxtStartTime.setText(getSchduleTimeToString(iStartTime));
                    mtxtEndTime.setText(getSchduleTimeToString(iEndTime));

                    mtxtStartTime.setVisibility(View.VISIBLE);
                    mtxtEndTime.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest degree, so 71.6 shows 72. A negative
     * reading shows "-°F" instead.
     */
    private void updateEnvTemperture(float fTemp) {
        String sData = String.format("%d°F", (int) (0.5f + fTemp));
        if (fTemp < 0)
            sData = "-°F";

        TextView txt = (TextView) findViewById(R.id.txtEnvTemp);
        txt.setText(sData);
    }

    /**
     * Fan, cool and auto show the cool setpoint and heat shows the heater setpoint; any other mode
     * starts from 0. The value is rounded, clamped to MIN_TEMPERATURE..MAX_TEMPERATURE, then
     * written to both the label and the slider as an offset from MIN_TEMPERATURE.
     */
    private void updateSetTemperture(HVACItem hvac) {
        float fTemp;
        int iTemp;

        switch (hvac.getMode()) {
            case HVACItem.DEVICE_THERMOSTAT_FAN_MODE:
            case HVACItem.DEVICE_THERMOSTAT_COOLER_MODE:
            case HVACItem.DEVICE_THERMOSTAT_AUTO_MODE:
                fTemp = HVACItem.getTempertureFromQuantity(hvac.getCoolTempQuantity());
                iTemp = (int) (0.5f + fTemp);
                break;
            case HVACItem.DEVICE_THERMOSTAT_HEATER_MODE:
                fTemp = HVACItem.getTempertureFromQuantity(hvac.getHeaterTempQuantity());
                iTemp = (int) (0.5f + fTemp);
                break;

            default:
                iTemp = 0;
                break;
        }

        if (iTemp <= HVACItem.MIN_TEMPERATURE)
            iTemp = HVACItem.MIN_TEMPERATURE;

        if (iTemp > HVACItem.MAX_TEMPERATURE)
            iTemp = HVACItem.MAX_TEMPERATURE;

        String sData = String.format("%d°F", iTemp);

        TextView txt = (TextView) findViewById(R.id.txtSetTemp);
        txt.setText(sData);

        mseekSet.setProgress(iTemp - HVACItem.MIN_TEMPERATURE);
    }

    /**
     * Fan values outside the four cases leave the button's previous text.
     */
    private void updateHVACFanMode(int iFan) {
        switch (iFan) {
            case HVACItem.DEVICE_THERMOSTAT_FAN_OFF:
                mbtnFan.setText(getResources().getString(R.string.off));
                mbtnFan.setBackgroundResource(R.drawable.circle_empty);
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_LOW:
                mbtnFan.setText(getResources().getString(R.string.low));
                mbtnFan.setBackgroundResource(R.drawable.circle_empty);
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_HIGH:
                mbtnFan.setText(getResources().getString(R.string.high));
                mbtnFan.setBackgroundResource(R.drawable.circle_empty);
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_AUTO:
                mbtnFan.setText(getResources().getString(R.string.auto));
                mbtnFan.setBackgroundResource(R.drawable.circle_empty);
                break;
        }
    }

    /**
     * A source of 0 or any other value leaves the previous text in place.
     */
    private void updateHVACSource(int iSource) {
        switch (iSource) {
            case HVACItem.HEATER_SOURCE_ELECTRIC:
                mbtnSource.setText(getResources().getString(R.string.electric));
                break;

            case HVACItem.HEATER_SOURCE_GAS:
                mbtnSource.setText(getResources().getString(R.string.gas));
                break;
        }
    }

    /**
     * Off hides the slider, source and fan controls and shows "-°F". Cool and fan hide only the
     * source controls, and auto and heat show everything.
     */
    private void updateHVACMode(int iMode) {
        switch (iMode) {
            case HVACItem.DEVICE_THERMOSTAT_OFF_MODE:
                mbtnMode.setText(getResources().getString(R.string.off));
                mbtnMode.setBackgroundResource(R.drawable.circle_empty);

                TextView txt = (TextView) findViewById(R.id.txtSetTemp);
                txt.setText("-°F");

                mseekSet.setVisibility(View.INVISIBLE);
                mtxtSource.setVisibility(View.INVISIBLE);
                mbtnSource.setVisibility(View.INVISIBLE);
                mtxtFan.setVisibility(View.INVISIBLE);
                mbtnFan.setVisibility(View.INVISIBLE);
                break;

            case HVACItem.DEVICE_THERMOSTAT_AUTO_MODE:
                mbtnMode.setText(getResources().getString(R.string.auto));
                mbtnMode.setBackgroundResource(R.drawable.button_auto);

                mseekSet.setVisibility(View.VISIBLE);
                mtxtSource.setVisibility(View.VISIBLE);
                mbtnSource.setVisibility(View.VISIBLE);
                mtxtFan.setVisibility(View.VISIBLE);
                mbtnFan.setVisibility(View.VISIBLE);
                break;

            case HVACItem.DEVICE_THERMOSTAT_HEATER_MODE:
                mbtnMode.setText(getResources().getString(R.string.heat));
                mbtnMode.setBackgroundResource(R.drawable.button_orange);

                mseekSet.setVisibility(View.VISIBLE);
                mtxtSource.setVisibility(View.VISIBLE);
                mbtnSource.setVisibility(View.VISIBLE);
                mtxtFan.setVisibility(View.VISIBLE);
                mbtnFan.setVisibility(View.VISIBLE);
                break;

            case HVACItem.DEVICE_THERMOSTAT_COOLER_MODE:
                mbtnMode.setText(getResources().getString(R.string.cool));
                mbtnMode.setBackgroundResource(R.drawable.button_blue);

                mseekSet.setVisibility(View.VISIBLE);
                mtxtSource.setVisibility(View.INVISIBLE);
                mbtnSource.setVisibility(View.INVISIBLE);
                mtxtFan.setVisibility(View.VISIBLE);
                mbtnFan.setVisibility(View.VISIBLE);
                break;

            case HVACItem.DEVICE_THERMOSTAT_FAN_MODE:
                mbtnMode.setText(getResources().getString(R.string.fan));
                mbtnMode.setBackgroundResource(R.drawable.button_green);

                mseekSet.setVisibility(View.VISIBLE);
                mtxtSource.setVisibility(View.INVISIBLE);
                mbtnSource.setVisibility(View.INVISIBLE);
                mtxtFan.setVisibility(View.VISIBLE);
                mbtnFan.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updateVentFan(int iVentFan) {
        switch (iVentFan) {
            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_LOW:
                mbtnVentFan.setText(getResources().getString(R.string.low));
                mbtnVentFan.setBackgroundResource(R.drawable.circle_empty);
                break;

            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_MEDIUM:
                mbtnVentFan.setText(getResources().getString(R.string.medium));
                mbtnVentFan.setBackgroundResource(R.drawable.circle_empty);
                break;

            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_HIGH:
                mbtnVentFan.setText(getResources().getString(R.string.high));
                mbtnVentFan.setBackgroundResource(R.drawable.circle_empty);
                break;

            case HVACItem.DEVICE_THERMOSTAT_VENT_FAN_OFF:
                mbtnVentFan.setText(getResources().getString(R.string.off));
                mbtnVentFan.setBackgroundResource(R.drawable.circle_empty);
                break;
        }
    }

    /**
     * Flow controls appear only when the vent and vent flow are both enabled and the vent fan is
     * not off. The label text is still refreshed while they are hidden by the fan being off.
     */
    private void updateVentFlow(int iFlow) {
        HVACItem hvac = ((HVACItem) maryHVAC.get(mZone));
        if (hvac.getVentEnable() && hvac.getVentFlowEnabled()) {
            if (hvac.getVentFan() != HVACItem.DEVICE_THERMOSTAT_VENT_FAN_OFF) {
                mtxtVentFlow.setVisibility(View.VISIBLE);
                mbtnVentFlow.setVisibility(View.VISIBLE);
            } else {
                mtxtVentFlow.setVisibility(View.INVISIBLE);
                mbtnVentFlow.setVisibility(View.INVISIBLE);
            }

            switch (iFlow) {
                case HVACItem.FLOW_IN:
                    mbtnVentFlow.setText(getResources().getString(R.string.in));
                    mbtnVentFlow.setBackgroundResource(R.drawable.circle_empty);
                    break;

                case HVACItem.FLOW_OUT:
                    mbtnVentFlow.setText(getResources().getString(R.string.out));
                    mbtnVentFlow.setBackgroundResource(R.drawable.circle_empty);
                    break;
            }
        } else {
            mtxtVentFlow.setVisibility(View.INVISIBLE);
            mbtnVentFlow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Vent values other than open and closed leave the previous button text.
     */
    private void updateVentMode(int iVentMode) {
        switch (iVentMode) {
            case HVACItem.VENT_OFF:
                mbtnVent.setText(getResources().getString(R.string.close));
                break;

            case HVACItem.VENT_ON:
                mbtnVent.setText(getResources().getString(R.string.open));
                break;
        }
    }

    /**
     * Treats the value as minutes since midnight and formats it on a 12-hour clock. 0 gives 12:00
     * AM, 750 gives hour 12 and minute 30, which becomes 12:30 PM, and 1439 gives 11:59 PM.
     */
    private String getSchduleTimeToString(int iTime) {
        int iHour = iTime / 60;
        int iMinutes = iTime % 60;

        String sPerid = (iHour < 12 ? "AM" : "PM");
        if (iHour >= 12)
            iHour -= 12;

        if (iHour == 0)
            iHour = 12;

        return String.format("%02d:%02d %s", iHour, iMinutes, sPerid);
    }
}
