/*
 * Turns incoming device frames into equipment state and on-screen feedback. Frames enter through
 * recive and wait in a shared list. A background thread started by init takes them one at a time
 * in arrival order and hands each to a handler chosen by frame type; DC frames go to
 * RVCanReceiveDC. Handlers write into EquipManager items and SingleState flags, open or close
 * SingleDialog dialogs, and refresh the current activity on its UI thread only when it shows the
 * affected equipment. While UIControl reports a first send, the notification, BCM function and
 * trigger-configuration handlers each request the next status, chaining the initial sync.
 */
package com.melvinex.connect;

import android.os.Handler;
import android.util.Log;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.Equip;
import com.melvinex.common.ReceiveData;
import com.melvinex.common.SendData;
import com.melvinex.data.DimmerLightItem;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.GeneratorItem;
import com.melvinex.data.HVACItem;
import com.melvinex.data.HeaterItem;
import com.melvinex.data.InverterItem;
import com.melvinex.data.LightItem;
import com.melvinex.data.SingleDialog;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.PasscodeActivity;
import com.melvinex.ncsp3.main.GeneratorActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Apart from work posted to the UI thread, handlers run one after another on the receive thread,
 * so frames are applied in the order they arrive.
 */
public class RVCanReceive implements UIListener {

    // Motor threshold voltage
    private float mfMotorThreshold;
    /**
     * Loop condition of parserReceive; the receive thread keeps polling while this stays false.
     */
    private boolean mbStop = false;

    /**
     * Created lazily by getInstance and public, so every caller reaches the same instance.
     */
    public static RVCanReceive sThis = null;
    private ReceiveData mReceive;

    /**
     * Creates the instance on the first call and returns that same object afterwards; creating it
     * does not call init, which still has to run once before frames arrive.
     */
    public static RVCanReceive getInstance() {
        if (sThis == null)
            sThis = new RVCanReceive();

        return sThis;
    }

    /**
     * Handles every DEVICE_TYPE_DC frame; it is created in init, so resetFloorPlanSync also needs
     * init to have run first.
     */
    private RVCanReceiveDC mReceiveDC;

    /**
     * Must run before recive or cleanReceiveData, since both lock saryReceive, which is created
     * here. The 10.8 in mfMotorThreshold becomes 216 in the 0.05 steps used by updateVoltage.
     */
    public void init() {
        mReceiveDC = new RVCanReceiveDC();
        saryReceive = new ArrayList<ReceiveData>();
        // The receive thread runs parserReceive until mbStop turns true; init starts a new thread
        // and a new list on each call, so it should be called once.
        mReceiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                parserReceive();
            }
        });
        mReceiveThread.start();
        mfMotorThreshold = 10.8f;
    }

    /**
     * Consumer loop: peeks at the oldest frame, handles it, then removes it, so a frame stays in
     * the list until its handler returns. An exception thrown by a handler is not caught here and
     * ends the thread.
     */
    private void parserReceive() {
        while (!mbStop) {
            // An empty list is polled every 100 ms rather than waited on, so a new frame can wait
            // up to that long before it is handled.
            if (saryReceive.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            ReceiveData receive;
            // Only the read is locked; handling happens outside the lock so recive can keep adding
            // frames while a slow handler runs.
            synchronized (saryReceive) {
                receive = saryReceive.get(0);
            }

            // DC, login-result and lost-connection frames are routed here; every other type goes
            // through parserEquip.
            switch (receive.getType()) {
                case Equip.DEVICE_TYPE_DC:
                    mReceiveDC.parserDCData(receive);
                    break;
                case Equip.DEVICE_TYPE_POPUP_MSG:
                    // Login result
                    SingleState.getInstance().getCurrentActivity().loginResult(receive);
                    break;
                case Equip.DEVICE_TYPE_LOST_CONNECTION_MSG:
                    // The frame goes to whichever activity is current at this moment, on the
                    // receive thread.
                    SingleState.getInstance().getCurrentActivity().lostConnection(receive);
                    break;
                default:
                    parserEquip(receive);
                    break;
            }

            synchronized (saryReceive) {
                // The list may have been emptied by cleanReceiveData while the frame was handled,
                // and new frames queued since, so the handled frame is removed by identity.
                saryReceive.remove(receive);
            }
        }
    }

    /**
     * Producer side of the queue: appends under the same lock parserReceive uses, so frames are
     * handled in the order they were added, whatever thread delivers them.
     */
    @Override
    public void recive(ReceiveData receive) {
        synchronized (saryReceive) {
            saryReceive.add(receive);
        }
    }

    /**
     * Second-level dispatch by frame type; a type with no case here is ignored, because the switch
     * has no default branch.
     */
    private void parserEquip(ReceiveData receive) {
        switch (receive.getType()) {
            case Equip.DEVICE_TYPE_LIGHT:
                updateLight(receive);
                break;
            case Equip.DEVICE_TYPE_SLIDE:
                // Slide, awning and hitch frames share updateMotorLike, which tracks only whether
                // some motor is running, not which one.
                updateMotorLike(receive);
                break;
            case Equip.DEVICE_TYPE_TANK:
                processTank(receive);
                break;
            case Equip.DEVICE_TYPE_VOLTAGE:
                updateVoltage(receive);
                break;
            case Equip.DEVICE_TYPE_AWNING:
                updateMotorLike(receive);
                break;
            case Equip.DEVICE_TYPE_HITCH:
                updateMotorLike(receive);
                break;
            case Equip.DEVICE_TYPE_WATER_PUMP:
                updateWaterPump(receive);
                break;
            case Equip.DEVICE_TYPE_WATER_HEATER:
                updateWaterHeater(receive);
                break;
            case Equip.DEVICE_TYPE_TRIGGER:
                updateTriggerState(receive);
                break;
            case Equip.DEVICE_TYPE_DIGITAL_INPUT:
                updateInput(receive);
                break;
            case Equip.DEVICE_TYPE_GENERATOR:
                updateGenerator(receive);
                break;
            case Equip.DEVICE_TYPE_MESSAGE:
                updateMessage(receive);
                break;
            case Equip.DEVICE_TYPE_THERMOSTAT:
                updateHVAC(receive);
                break;
            case Equip.DEVICE_TYPE_THERMOSTAT_AMBIENT:
                updateHVACAmbient(receive);
                break;
            case Equip.DEVICE_TYPE_ROOF_FAN:
                updateHVACVent(receive);
                break;
            case Equip.DEVICE_TYPE_ACK:
                processAck(receive);
                break;
            case Equip.DEVICE_TYPE_DIMMER:
                updateDimmer(receive);
                break;
            case Equip.DEVICE_TYPE_DM_RV:
                // The whole payload must equal one HVAC_DM_SAMPLE row, in length and in every
                // byte, to pick an error code; rows 0 to 4 give 1, 2, 4, 5 and 8.
                int result = 0;
                if (Arrays.equals(receive.data, HVAC_DM_SAMPLE[0])) {
                    result = 1;
                } else if (Arrays.equals(receive.data, HVAC_DM_SAMPLE[1])) {
                    result = 2;
                } else if (Arrays.equals(receive.data, HVAC_DM_SAMPLE[2])) {
                    result = 4;
                } else if (Arrays.equals(receive.data, HVAC_DM_SAMPLE[3])) {
                    result = 5;
                } else if (Arrays.equals(receive.data, HVAC_DM_SAMPLE[4])) {
                    result = 8;
                }

                // With no match the dialog is still asked to show, with code 0; the call is made
                // on the receive thread, not posted.
                SingleDialog.getInstance().showHvacErrorDialog(result);
                break;
            case Equip.DEVICE_TYPE_BCM_FUNCTION:
                updateBCMFunctionState(receive);
                break;
            case Equip.DEVICE_TYPE_BCM_GENERATOR:
                updateBcmGenerator(receive);
                break;
            case Equip.DEVICE_TYPE_BCM_NOTIFICATIONS:
                // Held in a final local so each posted action reads its own frame.
                final ReceiveData notification = receive;
                // Notification frames are handled on the UI thread, so every runOnUiThread call
                // inside updateNotification runs at once.
                SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateNotification(notification);
                    }
                });
                break;
            case Equip.DEVICE_TYPE_BCM_TRIGGER_CONFIGURATION:
                updateTriggerConfiguration(receive);
                break;
            case Equip.DEVICE_TYPE_ATS_AC:
            // These four types share one handler, which looks the item up by the frame's own type,
            // so each type keeps its own InverterItem.
            case Equip.DEVICE_TYPE_INVERTER_AC:
            case Equip.DEVICE_TYPE_CHARGER_AC:
            case Equip.DEVICE_TYPE_CHARGER_BATTERY:
                updateInverter(receive);
                break;
            case Equip.DEVICE_TYPE_TANK_HEATER:
                updateTankHeater(receive);
                break;
        }
    }

    /**
     * Posts a refresh to the UI thread; the current activity is looked up again when the action
     * runs, so if the screen changed in between, the newer screen is the one refreshed.
     */
    private void updateUI() {
        SingleState.getInstance().getCurrentActivity()
                .runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SingleState.getInstance().getCurrentActivity().update();
                    }
                });
    }

    /**
     * Drops the last sent command from UIControl once the device acknowledges it. An
     * acknowledgement that does not match the newest command is ignored, and that command stays
     * pending.
     */
    private void processAck(ReceiveData receive) {
        // The first payload byte names the acknowledged command type, read unsigned as 0 to 255.
        int type = receive.getData()[0] & 0xFF;
        UIControl uiControl = UIControl.getInstance();
        SendData sendData = uiControl.getLastCommand();
        if (sendData != null) {
            // Both the type and the IO address must match; the operate field is only logged, not
            // compared.
            if (sendData.type == type
                    && sendData.ioAddress == receive.ioAddress) {
                // Delete the latest processed order
                Log.i("debug", "processAck : " + sendData.operate
                        + ", receive.ioAddress : " + receive.ioAddress);
                uiControl.removeLastCommand();
            }
        }
    }

    /**
     * Digital inputs are told apart by IO address; addresses without a case are ignored.
     */
    private void updateInput(ReceiveData receive) {
        final byte[] data = receive.getData();
        final BaseActivity activity = SingleState.getInstance().getCurrentActivity();
        switch (receive.ioAddress) {
            case Equip.DEVICE_IO_DIGITAL_INPUT_ALARM:
                updateInputAlarm(receive);
                break;
            // A second byte of 1 shows the water-heater dialog and any other value closes it; data
            // is final so the posted action reads this frame's array.
            case 10: // Water heater
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SingleDialog singleDialog = SingleDialog.getInstance();

                        if (data[1] == 1)
                            singleDialog.showWaterHeater();
                        else
                            singleDialog.closeWaterHeater();
                    }
                });
                break;
            case 14:
                // A first byte of 5 shows the generator dialog; any other value closes both the
                // generator dialog and its failure dialog.
                if (data[0] == 5) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SingleDialog.getInstance().showGenerator();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SingleDialog singleDialog = SingleDialog.getInstance();

                            singleDialog.closeGenerator();
                            singleDialog.closeGeneratorFailDialog();
                        }
                    });
                }
                break;
        }

    }

    /**
     * Message frames are told apart by IO address, and each case reads its own payload layout.
     */
    private void updateMessage(ReceiveData receive) {
        final byte data[] = receive.getData();
        final BaseActivity activity = SingleState.getInstance().getCurrentActivity();
        switch (receive.ioAddress) {
            case Equip.DEVICE_IO_GENERATOR_FAULT_FIRST_CODE:
                updateGeneratorFaultFrist(data[0]);
                break;
            case Equip.DEVICE_IO_GENERATOR_FAULT_SECOND_CODE:
                updateGeneratorFaultSecond(data[0]);
                break;
            // Bytes 1 to 3 form a 24-bit count that is multiplied by ten, then byte 0 is added.
            // For bytes {5, 0x10, 0, 0}: 16 × 10 + 5 = 165.
            case Equip.DEVICE_IO_GENERATOR_HOURMETER_TIME: {
                float hours = data[0] & 0xFF;
                int upper = (data[3] & 0xFF) << 16 | (data[2] & 0xFF) << 8;
                float time = ((data[1] & 0xFF) | upper) * 10.0f + hours;

                // Without a generator item the frame is dropped; the model is updated even when
                // the generator screen is not open.
                if (EquipManager.getInstance().getEquipFormID("Generator") == null) break;
                ((GeneratorItem) EquipManager.getInstance().getEquipFormID(
                        "Generator")).setHourMeter(time);
                if (activity.getType() != BaseActivity.GENERATOR_VIEW) break;

                updateUI();
            } break;
            case 9:
                // A non-zero first byte drops the frame; return and break have the same effect
                // here because nothing follows the switch.
                if (data[0] != 0) return;

                // Only 0x01 in the second byte stores auto mode as true; any other value stores
                // false.
                boolean bIsAutoMode = data[1] == 0x01 ? true : false;
                if (EquipManager.getInstance().getEquipFormID("Generator") == null) break;
                ((GeneratorItem) EquipManager.getInstance().getEquipFormID(
                        "Generator")).setAutoMode(bIsAutoMode);

                if (activity.getType() == BaseActivity.GENERATOR_VIEW) updateUI();

                break;
            case Equip.DEVICE_IO_ALARM_TO_OCP:
                updateOverCurrent(data[0]);
                break;
            // Only a first byte of 1 acts here; the travel-lock dialog is closed by
            // updateNotification when its lock byte is 0.
            case 22:
                if(data[0] == 1){ // open
                    // Outside the main screen the current screen is closed before the travel-lock
                    // dialog is shown; on the main screen the dialog is shown and the screen
                    // refreshed in place.
                    if(activity.getType() != BaseActivity.MAIN_VIEW){ // main
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() { // switch to main
                                SingleState.getInstance().getCurrentActivity().closeView();
                                SingleDialog.getInstance().showTravelLock();
                            }
                        });
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SingleDialog.getInstance().showTravelLock();
                                activity.update();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * A code of 1 shows the over-current dialog; any other value, including 0, closes it. The call
     * runs on the receive thread.
     */
    private void updateOverCurrent(int data) {
        SingleDialog singleDialog = SingleDialog.getInstance();

        if (data == 1)
            singleDialog.showOverCurrent();
        else
            singleDialog.closeOverCurrent();
    }

    /**
     * The fault byte arrives sign-extended to int, so 0x80 is passed to the dialog as -128.
     */
    private void updateGeneratorFaultFrist(int data) {
        SingleDialog singleDialog = SingleDialog.getInstance();
        singleDialog.showGeneratorFrist(data);
    }

    /**
     * As with the first fault code, the byte is passed sign-extended and otherwise unchanged.
     */
    private void updateGeneratorFaultSecond(int data) {
        SingleDialog singleDialog = SingleDialog.getInstance();
        singleDialog.showGeneratorSecond(data);
    }

    /**
     * Each of the first four payload bytes is one alarm channel, and every non-zero byte opens the
     * alarm dialog for its index; zero bytes close nothing. The array is read only when the action
     * runs on the UI thread.
     */
    private void updateInputAlarm(final ReceiveData receive) {
        SingleState.getInstance().getCurrentActivity()
                .runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        byte[] data = receive.getData();
                        SingleDialog singleDialog = SingleDialog.getInstance();

                        for (int i = 0; i < 4; i++) {
                            if (data[i] != 0) {
                                singleDialog.showInputAlarm(i);
                            }
                        }
                    }
                });

    }

    /**
     * Stores a tank level as a fraction: byte 0 is the current reading and byte 1 the full-scale
     * value, both unsigned. For 30 and 120 the stored state is 0.25.
     */
    private void processTank(ReceiveData receive) {
        BaseActivity activity = SingleState.getInstance()
                .getCurrentActivity();

        byte data[] = receive.getData();
        float curr = data[0] & 0xFF;
        float max = data[1] & 0xFF;
        // If byte 1 is 0, the float division gives Infinity or NaN instead of throwing, and that
        // value is stored.
        float percent = curr / max;
        EquipManager.getInstance().setState(percent, Equip.DEVICE_TYPE_TANK, receive.ioAddress);
        int type = activity.getType();
        // The model is updated for every tank frame, but the screen is refreshed only on the tank,
        // fuel or generator views.
        if (type != BaseActivity.TANK_VIEW && type != BaseActivity.FUEL_VIEW && type != BaseActivity.GENERATOR_VIEW) return;

        updateUI();
    }

    /**
     * Tracks supply voltage per source in 0.05 V units. Address 1 drives the motor lockout and an
     * immediate low-power warning; address 2 warns only after a delay. The stored last value
     * decides whether a frame crosses the alert level, so a warning fires once on the way down and
     * closes once on the way up.
     */
    private void updateVoltage(final ReceiveData receive) {
        byte[] data = receive.getData();

        // Little-endian unsigned 16-bit value in 0.05 V steps: bytes {0xF0, 0x00} give 240, which
        // is 12.0 V.
        int voltage = ((data[1] & 0xFF) << 8) + (data[0] & 0xFF);
        // Odd readings round up to the next even step, so 241 becomes 242.
        if (voltage % 2 != 0)
            voltage += 1;

        SingleState singleState = SingleState.getInstance();
        EquipItem equipItem = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_VOLTAGE, receive.getAddress());
        if (equipItem == null)
            return;

        float lastVoltage = equipItem.getMfLastState();
        BaseActivity activity = SingleState.getInstance().getCurrentActivity();

        // -1 marks an item with no stored reading; 288 (14.4 V) is used instead, so a first
        // reading below the alert level counts as a downward crossing.
        if (lastVoltage == -1) {
            lastVoltage = 288;
            if (equipItem.getIOAddress() == 2) {
                // For the second source, a missing reading also cancels any delayed warning still
                // pending.
                mHandler.removeCallbacks(runB2Voltage);
            }
        }

        // A new agent is created for each frame, and the alert level and enable flag are read by
        // item ID each time.
        NotificationsAgent notificationsAgent = new NotificationsAgent();
        float notificationValue = notificationsAgent.getNotificationValueById(equipItem.getID());
        // The configured level is in volts; dividing by 0.05 puts it in frame units, so 12.0
        // becomes 240.
        float alertVoltage = notificationValue / 0.05f;
        boolean notificationStatusById = notificationsAgent.getNotificationStatusById(equipItem.getID());
        float motorSwitchVoltage = mfMotorThreshold / 0.05f;// The motor switch voltage parameter
        // Only when notifications are enabled for this item, and only for address 1, does the
        // reading switch the motor lockout on (below the threshold) or off.
        if (notificationStatusById && equipItem.getIOAddress() == 1) {
            if (voltage < motorSwitchVoltage)
                singleState.forbidMotor(true);
            else
                singleState.forbidMotor(false);

        }

        // Main source below the alert level: the value is always stored, and only on the frame
        // that crosses downward are the low-power info and the warning set.
        if (notificationStatusById && voltage < alertVoltage && equipItem.getIOAddress() == 1) {// Main power voltage dropped below the alert voltage
            equipItem.setState(voltage);
            equipItem.setMfLastState(voltage);
            if (lastVoltage >= alertVoltage)
                singleState.setLowPowerInfo(equipItem.getIOAddress(),
                        equipItem.getName());

            SingleDialog singleDialog = SingleDialog.getInstance();
            // On the main screen the view refreshes, and the warning appears only on the crossing
            // frame.
            switch (activity.getType()) {
                case BaseActivity.MAIN_VIEW:
                    updateUI();
                    if (lastVoltage >= alertVoltage)
                        singleDialog.showPowerWarning(equipItem.getIOAddress(),
                                equipItem.getName());
                    break;
                case BaseActivity.AWNING_VIEW:
                case BaseActivity.SLIDES_VIEW:
                case BaseActivity.HITCH_VIEW:
                case BaseActivity.JACK_VIEW:
                case BaseActivity.TRIGGER_VIEW:
                    // Below the motor threshold the motor screens are closed without a warning; at
                    // or above it there is no break, so they fall through to default and get the
                    // same crossing warning as any other screen.
                    if (voltage < motorSwitchVoltage) {// Below the motor threshold the motor view is closed
                        activity.closeView();
                        break;
                    }
                default:
                    if (lastVoltage >= alertVoltage)
                        singleDialog.showPowerWarning(equipItem.getIOAddress(),
                                equipItem.getName());

                    break;
            }


        } else if (notificationStatusById && lastVoltage >= alertVoltage && voltage < alertVoltage && equipItem.getIOAddress() == 2) {// Second power source dropped below the alert voltage; warn after 3 minutes
            if(!mbVoltageRun){
                equipItem.setState(voltage);
                equipItem.setMfLastState(voltage);
                // runB2Voltage shows the second-source warning 180000 ms after the downward
                // crossing. The value is stored here only on the crossing frame; later low frames
                // are stored by the else branch below.
                mHandler.postDelayed(runB2Voltage, 180000);

            }
        } else {
            // Reached for readings at or above the alert level, for items with notifications
            // disabled, and for second-source readings that stay low after the crossing.
            if (equipItem.getIOAddress() == 1) {
                // Upward crossing on the main source clears the low-power info and closes its
                // warning; for example, last 230 and now 242 with an alert level of 240.
                if (lastVoltage < alertVoltage && voltage >= alertVoltage) {
                    singleState.setLowPowerInfo(-1, "");
                    SingleDialog.getInstance().closePowerWarning(equipItem.getIOAddress());
                }
                equipItem.setState(voltage);
                equipItem.setMfLastState(voltage);

                if (activity.getType() == BaseActivity.MAIN_VIEW)
                    updateUI();

            } else if (equipItem.getIOAddress() == 2) {
                equipItem.setState(voltage);
                equipItem.setMfLastState(voltage);
                // Upward crossing on the second source cancels a warning still waiting in mHandler
                // and closes one already shown.
                if(lastVoltage < alertVoltage && voltage >= alertVoltage){
                    mHandler.removeCallbacks(runB2Voltage);
                    SingleDialog.getInstance().closePowerWarning(equipItem.getIOAddress());
                }
            }
        }

        // The voltage screen is refreshed for every frame whose item was found, whichever branch
        // ran.
        if (activity.getType() == BaseActivity.VOLTAGE_VIEW)
            updateUI();
    }

    private void updateLight(final ReceiveData receive) {
        final byte[] data = receive.getData();

        boolean bState = false;
        if (data[0] == 1)
            bState = true;

        final EquipManager equipManager = EquipManager.getInstance();
        // Byte 0 of 1 means on, and anything else off. The state is stored by address before the
        // item is looked up, so the lookup sees the new state.
        equipManager.setState(bState ? 1f : 0f, Equip.DEVICE_TYPE_LIGHT, receive.getAddress());

        EquipItem equipItem = equipManager.getEquip(Equip.DEVICE_TYPE_LIGHT, receive.getAddress());
        final BaseActivity activity = SingleState.getInstance().getCurrentActivity();
        // A light named "Warning Light" also sets the SingleState flag and skips the
        // interior-light check; on the light screen that screen is closed rather than refreshed.
        if (equipItem != null && equipItem.getName().equals("Warning Light")) {
            SingleState.getInstance().setWarningLight(bState);
            if (activity.getType() != BaseActivity.LIGHT_VIEW)
                updateUI();
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SingleState.getInstance().getCurrentActivity().closeView();
                    }
                });
            }
            return;
        }

        // Other lights refresh only the light and awning screens.
        int type = activity.getType();
        switch (type) {
            case BaseActivity.LIGHT_VIEW:
            case BaseActivity.AWNING_VIEW:
                updateUI();
                break;
        }
        // Either spreads this frame to the light groups, when it is the interior light itself, or
        // recomputes the interior-light item from them.
        checkInteriorLightState(receive);
    }

    /**
     * Stores a tank heater's on/off state; byte 0 of 1 is on, and anything else is off.
     */
    private void updateTankHeater(final ReceiveData receive) {
        byte[] data = receive.getData();

        boolean bState = false;
        if (data[0] == 1)
            bState = true;

        EquipManager equipManager = EquipManager.getInstance();
        // Address 0x22 (34) maps to 1
        int address = receive.getAddress();
        // Addresses other than 34 and 35 are stored unchanged.
        if (34 == address) address = 1;

        // Address 0x23 (35) maps to 2
        if (35 == address) address = 2;

        equipManager.setState(bState ? 1f : 0f, Equip.DEVICE_TYPE_TANK_HEATER, address, 2);
        int type = SingleState.getInstance().getCurrentActivity().getType();
        if (BaseActivity.TANK_VIEW == type) {
            updateUI();
        }
    }

    /**
     * Byte 0 of a dimmer frame is the level, and byte 1, when present, is the support flag.
     */
    private void updateDimmer(final ReceiveData receive) {
        byte[] data = receive.getData();
        byte value = data[0];

        final DimmerLightItem equipItem = (DimmerLightItem) EquipManager.getInstance()
                .getEquip(Equip.DEVICE_TYPE_DIMMER, receive.getAddress());
        if (equipItem == null)
            return;

        // A byte 1 of 0 marks the dimmer as supported, and a one-byte frame also counts as
        // supported. Only supported dimmers join the interior-light set.
        boolean bSupport = data.length > 1 ? data[1] == 0 : true;
        equipItem.setSupport(bSupport);
        // A non-zero level turns the item on and stores the level unsigned, so 0xC8 becomes 200; a
        // zero level turns it off and keeps the last stored level.
        if (value != 0) {
            equipItem.setState(1);
            equipItem.setValue(value & 0xFF);
        } else {
            equipItem.setState(0);
        }

        SingleState singleState = SingleState.getInstance();
        // With SingleState's no-update flag set, the model still changes, but the screen refresh
        // and the interior-light check are skipped.
        boolean bNotUpdate = singleState.getNOUpdate();
        if (!bNotUpdate) {
            if(singleState.getCurrentActivity().getType() == BaseActivity.LIGHT_VIEW){
                updateUI();
            }
            checkInteriorLightState(receive);
        }
    }

    /**
     * Keeps a light group and its shortcut item in step. Group 0 means no group, and a null group
     * list also ends the call without changes.
     */
    private void setShortCutState(EquipItem equipItem, boolean bState) {
        LightItem lightItem = (LightItem) equipItem;
        int group = lightItem.getGroup();
        if (group == 0)
            return;

        int sum = 0;

        EquipManager equipManager = EquipManager.getInstance();
        ArrayList<LightItem> values = equipManager.getLightGroup(group);
        if (values == null)
            return;

        boolean shortCut = lightItem.getShortCut();

        // A shortcut item sets the whole group; otherwise the shortcut follows the group state
        if (shortCut) {
            for (int i = 0; i < values.size(); i++) {
                values.get(i).setState(bState ? 1f : 0f);
            }
        } else {
            // The count starts at the group size; each off member subtracts one and each on member
            // adds one, so 0 means all off and twice the size means all on. For three lights with
            // two on: 3 + 2 - 1 = 4, so the shortcut keeps its state.
            sum = values.size();
            for (int i = 0; i < values.size(); i++) {
                float fState = values.get(i).getState();
                if (fState == 0)
                    sum--;
                else
                    sum++;
            }

            // The shortcut item is fetched separately and may be absent, in which case nothing
            // changes.
            if (sum == 0) {
                LightItem totalItem = equipManager.getLightShortCut(group);
                if (totalItem != null)
                    totalItem.setState(0f);
            } else if (sum == values.size() * 2) {
                LightItem totalItem = equipManager.getLightShortCut(group);
                if (totalItem != null)
                    totalItem.setState(1f);
            }
        }
    }

    /**
     * Byte 0 of 1 means the pump is on; any other value stores 0.
     */
    private void updateWaterPump(ReceiveData receive) {
        byte[] data = receive.getData();

        float state = 0;
        if (data[0] == 1)
            state = 1;

        EquipManager equipManager = EquipManager.getInstance();
        equipManager.setState(state, Equip.DEVICE_TYPE_WATER_PUMP, receive.getAddress());
        int type = SingleState.getInstance().getCurrentActivity().getType();
        if (type == BaseActivity.WATER_VIEW) {
            updateUI();
        }
    }

    private void updateWaterHeater(final ReceiveData receive) {
        final byte[] data = receive.getData();

        // A second byte of 1 shows the water-heater dialog and returns, so the heater state in
        // that frame is not stored.
        if (data[1] == 1) {
            SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showWaterHeater();
                }
            });
            return;
        }

        byte state = data[0];
        // A state of 2 is stored as 0; other values, including 1, are stored as they are.
        if (state == 2) {
            state = 0;
        }
        HeaterItem heaterItem = (HeaterItem) EquipManager.getInstance()
                .getEquipFormID("Water Heater");
        if (heaterItem == null)
            return;

        heaterItem.setState(state);

        int type = SingleState.getInstance().getCurrentActivity().getType();

        if (type == BaseActivity.WATER_VIEW) {
            updateUI();
        }
    }

    /**
     * Byte 0 of 2 clears the motor-running flag and every other value sets it; slides, awnings and
     * hitches share one flag.
     */
    private void updateMotorLike(ReceiveData receive) {
        byte data[] = receive.getData();

        final SingleState singleState = SingleState.getInstance();
        if (data[0] == 2)
            singleState.setMotorRunning(false);
        else
            singleState.setMotorRunning(true);

        // Only the motor screens are refreshed.
        switch (singleState.getCurrentActivity().getType()) {
            case BaseActivity.AWNING_VIEW:
            case BaseActivity.SLIDES_VIEW:
            case BaseActivity.HITCH_VIEW:
            case BaseActivity.JACK_VIEW:
            case BaseActivity.TRIGGER_VIEW:
                updateUI();
                break;
            default:
                break;
        }
    }

    /**
     * Trigger frames are keyed by IO address rather than getAddress(); byte 0 of 1 is on, and
     * anything else is off.
     */
    private void updateTriggerState(ReceiveData receive) {
        byte data[] = receive.getData();

        float state = 0;
        if (data[0] == 1)
            state = 1;
        EquipManager.getInstance().setState(state, Equip.DEVICE_TYPE_TRIGGER, receive.ioAddress);
        SingleState singleState = SingleState.getInstance();
        if (!singleState.getNOUpdate()) {
            int type = singleState.getCurrentActivity().getType();
            if (type == BaseActivity.TRIGGER_VIEW) {
                updateUI();
            }
        }
    }

    /**
     * Byte 0 of 3 is stored as running (1), and every other value as 0.
     */
    private void updateGenerator(ReceiveData receive) {
        final byte data[] = receive.getData();
        GeneratorItem generatorItem = (GeneratorItem) EquipManager
                .getInstance().getEquipFormID("Generator");
        if (generatorItem == null)
            return;

        int state = 0;
        if (data[0] == 3)
            state = 1;

        generatorItem.setState(state);
        // A value of 5 opens the start-failure dialog, from the receive thread.
        if (data[0] == 5) {
            SingleDialog.getInstance().showGeneratorFailDialog();
        }

        BaseActivity activity = SingleState.getInstance().getCurrentActivity();

        if (activity.getType() == BaseActivity.GENERATOR_VIEW) {
            // On the generator screen, which is cast to GeneratorActivity, a state of 3 or 0 ends
            // its starting indication before the refresh.
            if (data[0] == 3 || data[0] == 0)
                ((GeneratorActivity) activity).stopStarting();
            updateUI();
        }
    }

    /**
     * Stores the ambient temperature of the HVAC item at the frame's IO address; the item is
     * looked up as DEVICE_TYPE_HVAC, not as the ambient type.
     */
    private void updateHVACAmbient(ReceiveData receive) {
        byte data[] = receive.getData();

        // The high byte is not masked, so the value is a signed 16-bit number: bytes {0x38, 0xFF}
        // give -256 + 56 = -200.
        int envTemp = (data[1] << 8) + (data[0] & 0xFF);
        HVACItem equipItem = (HVACItem) EquipManager.getInstance().getEquip(
                Equip.DEVICE_TYPE_HVAC, receive.ioAddress);
        if (equipItem == null) {
            return;
        }

        equipItem.setEnvTempQuantity(envTemp);
        int type = SingleState.getInstance().getCurrentActivity().getType();
        if (type == BaseActivity.HVAC_VIEW) {
            updateUI();
        }
    }

    /**
     * Updates the mode, source, fan mode and temperature.
     */
    private void updateHVAC(ReceiveData receive) {
        // Exactly five bytes are required; other lengths are logged and dropped.
        byte data[] = receive.getData();
        if(data.length != 5){
            Log.d("Receive","updateHVAC data format wrong.");
            return;
        }

        HVACItem equipItem = (HVACItem) EquipManager.getInstance().getEquip(
                Equip.DEVICE_TYPE_HVAC, receive.ioAddress);
        if (equipItem == null) {
            return;
        }

        // If there are some instructions to be executed, this state will not be updated to prevent jitter.
        if (equipItem.isSendingCommand()) {
            return;
        }

        // The mode comes from the frame's result field, not the payload. Codes 12, 13, 15 and 20
        // also set the source; codes 1, 11 and 14 leave it unchanged, and unknown codes fall back
        // to mode 1 like code 1.
        switch (receive.result) {
            case 1:
                equipItem.setMode(1);
                break;
            case 11:
                equipItem.setMode(4);
                break;
            case 12:
                equipItem.setMode(8);
                equipItem.setSource(4);
                break;
            case 13:
                equipItem.setMode(16);
                equipItem.setSource(1);
                break;
            case 14:
                equipItem.setMode(2);
                break;
            case 15:
                equipItem.setMode(8);
                equipItem.setSource(1);
                break;
            case 20:
                equipItem.setMode(16);
                equipItem.setSource(4);
                break;
            default:
                equipItem.setMode(1);
                break;
        }

        // Byte 4 is the fan mode, passed as a signed byte.
        equipItem.setFanMode(data[4]);
        // Bytes 2 and 3 form a signed 16-bit setpoint that is written to both the cool and heat
        // setpoints: {0xDC, 0x05} gives 1500.
        int tempQuantity = (data[3] << 8) + (data[2] & 0xFF);
        equipItem.setCoolTempQuantity(tempQuantity);
        equipItem.setHeaterTempQuantity(tempQuantity);

        int type = SingleState.getInstance().getCurrentActivity().getType();
        if (type == BaseActivity.HVAC_VIEW) {
            updateUI();
        }
    }

    /**
     * Roof-fan frames update the vent fields of the HVAC item at this IO address, and are skipped
     * while that item has commands pending. At least seven payload bytes are read.
     */
    private void updateHVACVent(ReceiveData receive) {
        byte[] data = receive.getData();
        HVACItem equipItem = (HVACItem) EquipManager.getInstance().getEquip(
                Equip.DEVICE_TYPE_HVAC, receive.ioAddress);
        if (equipItem == null) {
            return;
        }

        if (equipItem.isSendingCommand()) {
            return;
        }

        // Byte 1 is the fan speed, unsigned.
        equipItem.setVentFan(data[1] & 0xff);

        // The low two bits of byte 2 choose the flow: 0 stores 2, 1 stores 1, and 2 or 3 leave the
        // stored flow unchanged.
        int flow = data[2] & 0x03;
        switch (flow) {
            case 0:
                equipItem.setVentFlow(2);
                break;
            case 1:
                equipItem.setVentFlow(1);
            default:
                break;
        }

        // Bits 2 to 5 of byte 2 are the mode; only 4 stores 2, and every other value stores 1. For
        // byte 0x11 the flow bits are 1 (stored as 1) and the mode bits are 4 (stored as 2).
        int mode = (data[2] >> 2) & 0x0F;
        equipItem.setVentMode(mode == 0x04 ? 2 : 1);

        // Bytes 3–4 and 5–6 are signed 16-bit temperatures, built the same way as in
        // updateHVACAmbient.
        int outsideEnvTempQuantity = (data[4] << 8) + (data[3] & 0xFF);
        int headerEnvTempQuantity = (data[6] << 8) + (data[5] & 0xFF);
        equipItem.setVentEnvTempQuantity(outsideEnvTempQuantity);
        equipItem.setVentEnvTempQuantity(headerEnvTempQuantity);

        int type = SingleState.getInstance().getCurrentActivity().getType();
        if (type == BaseActivity.HVAC_VIEW) {
            updateUI();
        }
    }

    /**
     * Stores AC or battery readings in the InverterItem keyed by frame type and IO address.
     */
    private void updateInverter(ReceiveData receive) {
        byte[] data = receive.getData();

        InverterItem inverterItem = null;
        EquipManager equipManager = EquipManager.getInstance();

        // If the item at that key is not an InverterItem, the cast throws and the frame is
        // dropped.
        try {
            inverterItem = (InverterItem) equipManager.getEquip(receive.type,
                    receive.ioAddress);
        } catch (Exception e) {
            return;
        }
        if (inverterItem == null) {
            return;
        }

        int voltage = ((data[1] & 0xFF) << 8) + (data[0] & 0xFF);
        int current = ((data[3] & 0xFF) << 8) + (data[2] & 0xFF);
        // Voltage is in 0.05 V steps, so 2400 gives 120.0 V.
        float fVoltage = voltage * 0.05f;
        // Current is offset so it can go negative: raw 32000 gives 0 A, 32100 gives 5 A and 31900
        // gives -5 A.
        float fCurrent = current * 0.05f - 1600f;

        inverterItem.setVoltage(fVoltage);
        inverterItem.setCurrent(fCurrent);

        // Battery-charger frames stop after the current and need only four bytes; the other types
        // need seven.
        if (receive.type != Equip.DEVICE_TYPE_CHARGER_BATTERY) {
            // Frequency is signed 16-bit in 1/128 Hz units, so 7680 gives 60 Hz.
            inverterItem.setFrequency(((data[5] << 8) + (data[4] & 0xff))
                    / 128f);
            // Byte 6 is the error code, read unsigned.
            inverterItem.setErrorCode(data[6] & 0xFF);
        }

        int type = SingleState.getInstance().getCurrentActivity().getType();
        if (type == BaseActivity.INVERTER_VIEW) {
            updateUI();
        }
    }

    /**
     * Handles a BCM generator frame: auto mode, hour meter, and then possibly a pending send.
     */
    private void updateBcmGenerator(ReceiveData receive) {
        byte data[] = receive.getData();
        GeneratorItem generatorItem = (GeneratorItem) EquipManager
                .getInstance().getEquipFormID("Generator");
        if (generatorItem == null)
            return;

        // Any non-zero byte 1 means auto.
        generatorItem.setAutoMode(data[1] == 0 ? false : true);

        // Whole hours are bytes 4–6 as a 24-bit count, and byte 3 adds tenths: bytes 3..6 = {5,
        // 0x2C, 0x01, 0} give 300 + 0.5 = 300.5. Byte 3 is signed, so values above 127 subtract.
        float tenths = data[3] / 10f;
        int low = data[4] & 0xFF;
        int middle = (data[5] & 0xFF) << 8;
        int high = (data[6] & 0xFF) << 16;
        generatorItem.setHourMeter((low | middle | high) + tenths);

        SingleState singleState = SingleState.getInstance();
        if (singleState.getCurrentActivity().getType() == BaseActivity.GENERATOR_VIEW) {
            updateUI();
        }

        UIControl uiControl = UIControl.getInstance();
        int sendState = uiControl.getSendState();
        // A send state of 2 makes this frame trigger the DC dimmer-state request, and resetting it
        // to 0 means that happens once.
        if (sendState == 2) {
            // Continue to send
            SendData addressData = new SendData();
            addressData.type = Equip.DEVICE_TYPE_DC;
            addressData.operate = Equip.OPEATOR_DC_GET_DIMMER_STATE;
            uiControl.send(addressData);

            uiControl.setSendState(0);
        }
    }

    /**
     * Applies the BCM's packed status bytes: lights, triggers, tank levels, pump, heater and
     * generator. It then derives the interior light and refreshes the screen.
     */
    private void updateBCMFunctionState(ReceiveData receive) {
        byte[] data = receive.getData();
        byte lightStates[] = {0,0,0,0,0,0,0,0};
        String[] lightNames = {"Light Group 1", "Light Group 2", "Light Group 3", "Light Group 4", "Exterior Lights"
                ,"Security Lights","Awning Light","Warning Light"};

        // Bit i of byte 0 belongs to lightNames[i]: 0x81 turns on Light Group 1 and Warning Light
        // and turns all the others off.
        int onOffKeyLight = data[0] & 0xFF;
        EquipManager equipManager = EquipManager.getInstance();
        SingleState singleState = SingleState.getInstance();

        for (int i = 0; i < 8; i++) {
            lightStates[i] = (byte) (onOffKeyLight >> i & 1);
            // Awning Light is set by type and address 8 instead of by name.
            if (lightNames[i].equals("Awning Light")){
                equipManager.setState(lightStates[i], Equip.DEVICE_TYPE_LIGHT, 8);
            }else {
                // Warning Light sets the SingleState flag and its item, then continues to the name
                // lookup below, which sets the same item again.
                if (lightNames[i].equals("Warning Light")){
                    singleState.setWarningLight(lightStates[i] != 0);
                    if (equipManager.getEquipFormID("Warning Light") != null)
                        equipManager.getEquipFormID("Warning Light").setState(lightStates[i]);
                }

                LightItem lightItem = (LightItem) equipManager.getEquipFormID(lightNames[i]);
                if (lightItem != null){
                    lightItem.setState(lightStates[i]);
                }
            }
        }

        // Update the light group shortcut
        LightItem lightItem_1 = (LightItem) equipManager.getEquipFormID("Light Group 1");
        // Passing Group 1's item either spreads its state over its group, when it is the shortcut,
        // or recomputes the group shortcut from the members.
        if (lightItem_1 != null)
            setShortCutState(lightItem_1, lightItem_1.getState() == 0 ? false : true);

        // Bit j of byte 1 is Trigger j+1.
        int triggerData = data[1] & 0xFF;
        byte triggerStates[] = {0,0,0,0,0,0,0,0};

        String[] TRIGGER = {"Trigger 1", "Trigger 2", "Trigger 3","Trigger 4","Trigger 5",
                "Trigger 6", "Trigger 7","Trigger 8"};
        for (int j = 0 ; j < 8; j ++){
            triggerStates[j] = (byte) (triggerData >> j & 1);
            EquipItem equipItem = equipManager.getEquipFormID(TRIGGER[j]);
            if (equipItem != null) {
                equipItem.setState(triggerStates[j]);
            }
        }

        // Tank levels take two bits each, lowest pair first: byte 0x27 gives 3, 1, 2 and 0 for the
        // four names.
        int freshData = data[2] & 0xFF;
        byte freshLevels[] = {0,0,0,0};

        String[] FRESH = {"Fresh 1", "Fresh 2", "Black 1", "Black 2"
        };
        for (int k = 0; k < 4; k++) {
            freshLevels[k] = (byte) (freshData >> k * 2 & 3);
            equipManager.getEquipFormID(FRESH[k]);
        }

        int grayData  = data[3] & 0xFF;
        byte grayLevels[] = {0,0,0};

        String[] GRAY = {"Gray 1", "Gray 2", "Gray 3"
        };

        for (int j = 0; j < 3; j++) {

            grayLevels[j] = (byte) (grayData >> j * 2 & 3);
            equipManager.getEquipFormID(GRAY[j]);
        }


        int freshData2 = data[4] & 0xFF;
        byte fresh2Levels[] = {0,0};

        String[] FRESH2 = {"Fuel Station", "Generator Fuel"
        };

        for (int m = 0; m < 2; m++) {
            fresh2Levels[m] = (byte) (freshData2 >> m * 2 & 3);
            equipManager.getEquipFormID(FRESH2[m]);
        }

        // In byte 5, bit 0 is the pump, bits 2–3 the heater, bits 4–5 generator running and bit 7
        // auto; bits 1 and 6 are not read. For 0x95 each of the four fields is 1.
        int status = data[5] & 0xFF;
        byte waterPump = (byte) (status & 1 );
        byte heater = (byte) (status >> 2 & 3);
        byte generatorRunning = (byte) (status >> 4 & 3);
        byte generatorAuto = (byte) (status >> 7 & 1);
        byte[] statusFields = new byte[5];
        statusFields[0] = waterPump;
        statusFields[1] = heater;
        statusFields[2] = generatorRunning;
        statusFields[3] = generatorAuto;

        String[] WATERHEATER = {"Water Pump", "Water Heater", "Generator"
        };

        for (int m = 0; m < 3; m++) {
            EquipItem equipItem = equipManager.getEquipFormID(WATERHEATER[m]);
            switch (m){
                case 0:
                    if (equipItem != null ) equipItem.setState(statusFields[0]);
                    break;
                case 1:
                    if (equipItem != null ){
                        // Heater codes 1, 2 and 3 are stored as 7, 8 and 9, while 0 stays 0.
                        if (statusFields[1] == 1){
                            statusFields[1] = 7;
                        }

                        if (statusFields[1] == 2) statusFields[1] = 8;

                        if (statusFields[1] == 3) statusFields[1] = 9;

                        equipItem.setState(statusFields[1]);
                    }
                    break;
                case 2:
                    if (equipItem != null ){
                        int state = 0;
                        // Any non-zero running code counts as running.
                        if (statusFields[2] != 0){
                            state = 1;
                        }
                        ((GeneratorItem) equipItem).setState(state);
                        ((GeneratorItem) equipItem).setAutoMode(statusFields[3] != 0);
                    }
                    break;
            }

        }

        // Passing null makes checkInteriorLightState derive the interior light from the groups
        // just set, instead of copying a frame into them.
        checkInteriorLightState(null);

        final UIControl uiControl = UIControl.getInstance();
        // After the first request status, there is no need to send it again if the notification will reply
        boolean fristSend = uiControl.isFristSend();
        // During the first send, this reply asks for the trigger configuration next.
        if(fristSend){
            final SendData sendData = new SendData();
            sendData.type = Equip.DEVICE_TYPE_GET_STATUS;
            byte[] pData = new byte[1];
            pData[0] = Equip.DEVICE_TYPE_BCM_TRIGGER_CONFIGURATION; // Trigger configuration status
            sendData.data = pData;
            uiControl.sendSingle(sendData);

        }
        // Unlike the other handlers, this refreshes whichever screen is showing.
        updateUI();
    }

    /**
     * Keeps "Interior Lights" consistent with the four light groups and every supported dimmer. An
     * interior-light frame is copied to all of them; any other call turns the interior light on if
     * at least one member is non-zero, and off only when all are zero or absent.
     */
    private void checkInteriorLightState(ReceiveData receive) {
        EquipManager equipManager = EquipManager.getInstance();
        LightItem interiorLights = (LightItem) equipManager.getEquipFormID("Interior Lights");
        LightItem lightGroup1 = (LightItem) equipManager.getEquipFormID("Light Group 1");
        LightItem lightGroup2 = (LightItem) equipManager.getEquipFormID("Light Group 2");
        LightItem lightGroup3 = (LightItem) equipManager.getEquipFormID("Light Group 3");
        LightItem lightGroup4 = (LightItem) equipManager.getEquipFormID("Light Group 4");
        // The result is iterated directly, so it must not be null; unsupported dimmers are left
        // out.
        ArrayList<DimmerLightItem> dimmerLights = equipManager.getEquipArrayFormID("Dimmer");
        ArrayList<EquipItem> unionLights = new ArrayList<>();
        unionLights.add(lightGroup1);
        unionLights.add(lightGroup2);
        unionLights.add(lightGroup3);
        unionLights.add(lightGroup4);

        for (int i = 0; i < dimmerLights.size(); i++){

            if (dimmerLights.get(i).getSupport()){
                unionLights.add(dimmerLights.get(i));
            }

        }


        boolean isOff = true;
        // Only a light frame at the interior address pushes its state down; absent groups stay in
        // the list as null and are skipped.
        if (receive != null && receive.type == Equip.DEVICE_TYPE_LIGHT && receive.ioAddress == Equip.DEVICE_IO_LIGHT_INTERIOR) {
            for (int i = 0; i < unionLights.size(); i++) {
                EquipItem equipItem = unionLights.get(i);
                if (equipItem != null){
                    equipItem.setState(receive.getData()[0] == 1 ? 1 : 0);
                }
            }
        } else {

            for (int j = 0; j < unionLights.size(); j++) {
                if (unionLights.get(j) != null && unionLights.get(j).getState() != 0) {
                    isOff = false;
                }
            }
            // Without an interior item nothing is derived, but the light screen can still refresh.
            if (interiorLights != null){
                if (isOff) {
                    if (interiorLights != null)
                        interiorLights.setState(0);
                } else {
                    if (interiorLights != null)
                        interiorLights.setState(1);
                }
            }
        }
        int type = SingleState.getInstance().getCurrentActivity().getType();
        if(type == BaseActivity.LIGHT_VIEW){
            updateUI();
        }
    }

    /**
     * Delayed second-source warning. It looks up the address-2 voltage item when it fires, so if
     * the item is gone no dialog appears.
     */
    private Runnable runB2Voltage = new Runnable() {

        @Override
        public void run() {
            SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Runs on the UI thread, inside the posted action.
                    EquipItem equipItem = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_VOLTAGE, 2);
                    if(equipItem == null)
                        return;
                    SingleDialog.getInstance().showPowerWarning(equipItem.getIOAddress(), equipItem.getName());
                }
            });
        }
    };

    /**
     * Runs on the UI thread. Every flag in the frame either shows or closes its dialog, so each
     * frame restates the full notification state; at least seven bytes are read.
     */
    private void updateNotification(ReceiveData receive){
         byte[] data = receive.getData();

         SingleDialog singleDialog = SingleDialog.getInstance();

        for (int i = 0; i < 8; i++) {
                byte alarm = (byte) (data[0]>> i & 1);
                if(alarm != 0){
                    singleDialog.showInputAlarm(i-4);
                }
        }

        // In byte 1, bit 0 is the water heater, bit 3 the generator, bit 4 generator auto, bit 5
        // over-current, bit 6 check clock and bit 7 check house; bits 1 and 2 are not read.
        byte WaterHeater = (byte) (data[1]& 1);
        byte Generator = (byte) (data[1] >> 3 & 1 );
        byte GeneratorAuto = (byte) (data[1] >> 4 & 1);
        byte OverCurrent = (byte) (data[1] >> 5 & 1);
        byte CheckClock = (byte) (data[1] >> 6 & 1);
        byte CheckHouse = (byte) (data[1] >> 7 & 1);

        final SingleState singleState = SingleState.getInstance();
        final BaseActivity activity = singleState.getCurrentActivity();

        if(WaterHeater == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showWaterHeater();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SingleDialog.getInstance().closeWaterHeater();
                }
            });
        }

        if(Generator == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showGenerator();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog singleDialog = SingleDialog.getInstance();

                    singleDialog.closeGenerator();
                    singleDialog.closeGeneratorFailDialog();
                }
            });
        }

        if(GeneratorAuto == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showGeneratorAuto();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().closeGeneratorAuto();
                }
            });
        }

        if(OverCurrent == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showOverCurrent();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().closeOverCurrent();
                }
            });
        }

        if(CheckClock == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showCheckClock();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().closeCheckClock();
                }
            });
        }

        if(CheckHouse == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showCheckHouse();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().closeCheckHouse();
                }
            });
        }

        // Any non-zero byte 2 sets the travel lock.
        singleState.setTravelLock(data[2]!=0);
        // Need to close all the interfaces
        if(data[2]!= 0){
            // Outside the main and floor-plan screens, the current screen is marked to show the
            // warning and closed, unless it is a passcode screen not in edit mode, which stays
            // open.
            boolean isLaunchInPasscodeWarning = activity.getType() != BaseActivity.MAIN_VIEW
                    && activity.getType() != BaseActivity.SETUP_FLOORPLAN_VIEW;
            if(isLaunchInPasscodeWarning){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        BaseActivity activity = singleState.getCurrentActivity();
                        activity.setShowWarningDialog(true);
                        if(!(activity instanceof PasscodeActivity) || ((PasscodeActivity) activity).isEditMode())
                            activity.closeView();
                    }
                });
            }else{
                // On the main or floor-plan screen the lock dialog is shown here directly, since
                // this method already runs on the UI thread.
                SingleDialog.getInstance().showTravelLock();
                activity.update();
            }
        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().closeTravelLock();
                    singleState.getCurrentActivity().update();
                }
            });
        }

        // Bits 1 and 2 of byte 3 drive the second set of generator dialogs.
        byte Generator2 = (byte) (data[3] >> 1 & 1);
        byte GeneratorAuto2 = (byte) (data[3] >> 2 & 1);

        if(Generator2 == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showGeneratorActived();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().closeGeneratorActived();
                }
            });
        }

        if(GeneratorAuto2 == 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().showGeneratorAuto2();
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SingleDialog.getInstance().closeGeneratorAuto2();
                }
            });
        }

        // mGeneratorFault is reassigned just below. The first action sees data[5] only because
        // runOnUiThread runs an action at once when called on the UI thread, as
        // Activity.runOnUiThread does and as this method is. If both actions were queued, both
        // would see data[6], so keep each assignment directly before its own action.
        mGeneratorFault = data[5];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleDialog.getInstance().showGeneratorFrist(mGeneratorFault);
            }
        });
        mGeneratorFault = data[6];
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SingleDialog.getInstance().showGeneratorSecond(mGeneratorFault);
            }
        });

        final UIControl uiControl = UIControl.getInstance();
        // After the first request status, there is no need to send it again if the notification will reply
        boolean fristSend = uiControl.isFristSend();
        // During the first send, this reply asks for the BCM function status next.
        if(fristSend){
            final SendData sendData = new SendData();
            sendData.type = Equip.DEVICE_TYPE_GET_STATUS;
            byte[] pData = new byte[1];
            pData[0] = Equip.DEVICE_TYPE_BCM_FUNCTION;
            sendData.data = pData;
            uiControl.sendSingle(sendData);
        }
    }

    /**
     * Each trigger takes two bits, lowest pair first, across bytes 0 and 1: 0 is Output, 1 Latch
     * and 2 Momentary. Byte 0 = 0x24 gives Output, Latch, Momentary and Output for triggers 1 to
     * 4.
     */
    private void updateTriggerConfiguration(ReceiveData receive){
        byte[] data = receive.getData();
        byte status_trigger[] = {0, 0, 0, 0, 0, 0, 0, 0} ;

        status_trigger[0] = (byte) (0x03 & data[0]);
        status_trigger[1] = (byte) (data[0] >> 2 & 3);
        status_trigger[2] = (byte) (data[0] >> 4 & 3);
        status_trigger[3] = (byte) (data[0] >> 6 & 3);

        status_trigger[4] = (byte) (0x03 & data[1]);
        status_trigger[5] = (byte) (data[1] >> 2 & 3);
        status_trigger[6] = (byte) (data[1] >> 4 & 3);
        status_trigger[7] = (byte) (data[1] >> 6 & 3);

        String[] TRIGGER = {"Trigger 1", "Trigger 2", "Trigger 3", "Trigger 4", "Trigger 5",
                "Trigger 6", "Trigger 7", "Trigger 8"};

        EquipManager equipManager = EquipManager.getInstance();
        for (int i = 0; i < 8; i++) {
            EquipItem equipItem = equipManager.getEquipFormID(TRIGGER[i]);
            if (equipItem != null) {
                String str = "";
                // A value of 3 stores an empty setting string.
                switch (status_trigger[i]) {
                    case 0:
                        str = "Output";
                        break;
                    case 1:
                        str = "Latch";
                        break;
                    case 2:
                        str = "Momentary";
                        break;
                    default:
                        break;
                }
                equipItem.setSetting(str);
            }
        }

        final UIControl uiControl = UIControl.getInstance();
        boolean fristSend = uiControl.isFristSend();
        // Last step of the first-send chain, which asks for the DC dimmer state.
        if(fristSend){
            SendData sendData = new SendData();
            sendData.type = Equip.DEVICE_TYPE_DC;
            sendData.operate = Equip.OPEATOR_DC_GET_DIMMER_STATE;
            uiControl.send(sendData);
        }

    }

    /**
     * Drops every queued frame under the list lock; the frame being handled is unaffected until
     * parserReceive removes it.
     */
    public void cleanReceiveData() {
        synchronized (saryReceive) {
            saryReceive.clear();
        }
    }

    /**
     * Passes null to the DC receiver's setHughData; this needs init to have created mReceiveDC.
     */
    public void resetFloorPlanSync() {
        mReceiveDC.setHughData(null);
    }

    /**
     * Started in init, where it runs parserReceive.
     */
    private Thread mReceiveThread;

    /**
     * Exact payloads recognised for DEVICE_TYPE_DM_RV; the row index picks the error code.
     */
    private static final byte HVAC_DM_SAMPLE[][] = {
            {0x40, 0x67, 0x2, 0x0, 0x9, (byte) 0xFF, (byte) 0xFF, 0xF},
            {0x44, 0x5A, 0x1, 0x0, 0x45, (byte) 0xFF, (byte) 0xFF, 0xF},
            {0x44, 0x67, 0x1, 0x0, (byte) 0x9F, (byte) 0xFF, (byte) 0xFF, 0xF},
            {0x44, 0x67, 0x1, 0x0, (byte) 0xAB, (byte) 0xFF, (byte) 0xFF, 0xF},
            {0x40, 0x67, 0x2, 0x0, 0x2D, (byte) 0xFF, (byte) 0xFF, 0xF},
    };
    private boolean mbVoltageRun = false;
    /**
     * Fault code handed to the posted dialog actions in updateNotification.
     */
    private byte mGeneratorFault;
    /**
     * Delays runB2Voltage; a no-argument Handler binds to the looper of the thread that creates
     * this object.
     */
    private Handler mHandler = new Handler();
    /**
     * Static and replaced each time init runs; recive, parserReceive and cleanReceiveData all
     * synchronize on this list.
     */
    private static ArrayList<ReceiveData> saryReceive;
}
