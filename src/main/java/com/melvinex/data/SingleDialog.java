/*
 * Builds and tracks the app's popup dialogs for device events: input alarms, low battery voltage,
 * generator states, over-current, travel lock, HVAC errors and a progress box. Each popup is drawn
 * over whichever activity SingleState reports as current. One shared instance holds a Dialog
 * reference per kind of popup: an eight-slot array for input alarms, two fields for the two
 * batteries, and a map keyed by code for HVAC errors. Most show methods first test that reference.
 * If the dialog is still showing with a live window they return; otherwise they drop it and post
 * work to the UI thread to build a fresh one. The dialogs are built by showAlertDialog,
 * showNotifyDialog or getDialog, and a close method or the popup's Dismiss button dismisses it and
 * usually clears the field, so the next show builds anew.
 */
package com.melvinex.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.Equip;
import com.melvinex.common.LayoutManager;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.utility.FunctionUtility;

import java.util.HashMap;
import java.util.Locale;

public class SingleDialog {
    /**
     * One slot per input alarm, indexed by the nID passed to showInputAlarm and closeInputAlarm.
     * An index must stay within 0..7, the range closeInputAlarm checks.
     */
    private Dialog[] mInputAlertDialog = new Dialog[8];
    /**
     * mLowPowerDialog2 belongs to IO address 2 and mLowPowerDialog1 to every other address, as
     * chosen in showPowerWarning and closePowerWarning.
     */
    private Dialog mLowPowerDialog1, mLowPowerDialog2;
    private Dialog mWaterHeaterDialog, mOverCurrentDialog;
    private Dialog mGeneratorAutoDialog, mGeneratorDialog, mGeneratorActived;
    private Dialog mCheckClockDialog, mCheckHouseDialog, mTravelLockDialog;
    private Dialog mGenerator2AutoDialog, mGeneratorFailDialog;
    private Dialog mSchduleActiveDialog, mGeneratorFristDialog, mGeneratorSecondDialog;
    private HashMap<Integer, Dialog> mTankWarningDialog = new HashMap<>();
    private HashMap<Integer, Dialog> mHvacTemperatureDialog = new HashMap<>();
    /**
     * HVAC error popups keyed by error code, so popups for two different codes can be open
     * together. The entry for a code is replaced, not removed, when a new popup is built for it.
     */
    private HashMap<Integer, Dialog> mHvacErrorDialog = new HashMap<>();
    /**
     * Created lazily by getInstance. All dialog fields live on this one object, so every caller
     * shares the same open popups.
     */
    private static SingleDialog sThis;

    private SingleDialog() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SingleDialog getInstance() {
        if (sThis == null) {
            sThis = new SingleDialog();
        }
        return sThis;
    }

    /**
     * Used only to check whether the low-voltage notification for a battery is enabled before its
     * popup is considered.
     */
    private NotificationsAgent notificationsAgent = new NotificationsAgent();

    /**
     * Shows the input-alarm popup for slot nID, titled with the alarm equipment's name. A popup
     * that is still showing with its window attached is kept, and the call does nothing. A stale
     * one is cancelled and its slot cleared first.
     */
    public void showInputAlarm(int nID) {
        if (mInputAlertDialog[nID] != null) {
            Dialog _dlg = mInputAlertDialog[nID];

            // A dialog counts as live only when it is showing and its decor view still has a
            // window token. A dialog left behind by an activity that has gone has no token, so it
            // falls through to be cancelled and rebuilt.
            if (!(_dlg.isShowing() && _dlg.getWindow().getDecorView().getWindowToken() != null)) {
                mInputAlertDialog[nID].cancel();
                mInputAlertDialog[nID] = null;
            } else {
                return;
            }
        }

        // Views must be created on the UI thread, so the lookup and building are posted to the
        // current activity rather than run on the calling thread.
        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Slot nID maps to type-66 equipment at address nID + 1, so slot 0 reads address
                // 1. If no item exists, nothing is shown and the slot stays null. A dialog that an
                // earlier call put in the slot meanwhile is left as the only one.
                EquipItem equip = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_ALARM, nID + 1);
                if (equip == null || mInputAlertDialog[nID] != null) return;
                String alarm = equip.getName();

                mInputAlertDialog[nID] = showAlertDialog(alarm);

                Button btnDismiss = mInputAlertDialog[nID].findViewById(R.id.btnDismiss);
                // The slot index rides on the button's tag, so the click listener clears the slot
                // it belongs to, whichever alarm it was built for.
                btnDismiss.setTag(nID);

                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int _nID = (int) view.getTag();
                        mInputAlertDialog[_nID].dismiss();
                        mInputAlertDialog[_nID] = null;
                    }
                });
                mInputAlertDialog[nID].show();
                mInputAlertDialog[nID].getWindow().getDecorView().setTag(nID);
            }
        });
    }

    /**
     * Closes the popup in slot nID on the calling thread. IDs below 0 or above 7 return at once,
     * and an empty slot makes this a no-op.
     */
    public void closeInputAlarm(int nID) {
        if ((nID < 0) || (nID > 7))
            return;

        if (mInputAlertDialog[nID] != null) {
            mInputAlertDialog[nID].dismiss();
            mInputAlertDialog[nID] = null;
        }
    }

    /**
     * Shows the low-voltage popup for the battery at nIOAddress. Nothing happens if there is no
     * voltage equipment at that address or its notification is switched off. These checks run on
     * the calling thread before any UI work is queued.
     */
    public void showPowerWarning(final int nIOAddress, String str) {
        final Dialog _dlg;

        final EquipItem item = EquipManager.getInstance().getEquip(Equip.DEVICE_TYPE_VOLTAGE, nIOAddress);
        if (item == null)return;

        if (!notificationsAgent.getNotificationStatusById(item.getID())) return;

        // Address 2 selects the second battery's popup; any other value, including 0 or 3, selects
        // the first.
        if (nIOAddress == 2)
            _dlg = mLowPowerDialog2;
        else
            _dlg = mLowPowerDialog1;

        // A stale dialog here is cancelled but its field is not cleared. The field is overwritten
        // when the posted runnable assigns the new dialog.
        if (_dlg != null) {
            if (!(_dlg.isShowing() && _dlg.getWindow().getDecorView().getWindowToken() != null)) {
                _dlg.cancel();
            } else {
                return;
            }
        }


        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BaseActivity mainActivity = SingleState.getInstance().getCurrentActivity();
                mainActivity.update();
                String str_lower = mainActivity.getString(R.string.lowbatteryVoltage);
                String str_battery = "Battery 1";
                if (nIOAddress == 2)
                    str_battery = "Battery 2";
                NotificationsAgent notificationsAgent = new NotificationsAgent();
                // The threshold is read through a fresh agent at build time, so the popup shows
                // the value stored when it is drawn, not when the call was made.
                float threshold_value = notificationsAgent.getNotificationValueById(item.getID());
                String strAlert = "";
                // French puts the battery name after the warning text
                if (mainActivity.getResources().getConfiguration().locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                    // Locale.US keeps a dot as the decimal separator in the formatted threshold,
                    // even when the UI language, such as French, would use a comma.
                    strAlert = str_lower + " " + str_battery.toLowerCase() + ": " + String.format(Locale.US, mainActivity.getString(R.string.house_dc), threshold_value);
                } else {
                    // Gives, for example, "Battery 1 " + the low-voltage text + ": " + the
                    // formatted value. The French branch instead gives the text, then " battery 1:
                    // ", then the value.
                    strAlert = str_battery + " " + str_lower + ": " + String.format(Locale.US, mainActivity.getString(R.string.house_dc), threshold_value);
                }

                Button btnDismiss;

                // The new dialog is stored in the battery's field before show, so a
                // closePowerWarning arriving afterward finds it.
                if (nIOAddress == 2) {
                    mLowPowerDialog2 = showAlertDialog(strAlert);
                    btnDismiss = mLowPowerDialog2.findViewById(R.id.btnDismiss);
                } else {
                    mLowPowerDialog1 = showAlertDialog(strAlert);
                    btnDismiss = mLowPowerDialog1.findViewById(R.id.btnDismiss);
                }
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dlg;

                        if (nIOAddress == 2)
                            dlg = mLowPowerDialog2;
                        else
                            dlg = mLowPowerDialog1;

                        if (dlg != null) {
                            // The dialog is dismissed and its field cleared only if it is still
                            // showing. A dialog already gone keeps its field until the next show
                            // replaces it.
                            if (dlg.isShowing()) {
                                dlg.dismiss();
                                if (nIOAddress == 2) {
                                    mLowPowerDialog2 = null;
                                } else {
                                    mLowPowerDialog1 = null;
                                }
                            }
                        }
                        // Pressing Dismiss for either battery resets the low-power info in
                        // SingleState to -1 and an empty string.
                        SingleState.getInstance().setLowPowerInfo(-1, "");
                    }
                });

                if (nIOAddress == 2)
                    mLowPowerDialog2.show();
                else
                    mLowPowerDialog1.show();
            }
        });
    }

    /**
     * Closes one battery's popup. The field is cleared at once on the calling thread, while the
     * cancel itself runs later on the UI thread through the captured reference.
     */
    public void closePowerWarning(int nIOAddress) {
        final Dialog _dlg;

        if (nIOAddress == 2) {
            _dlg = mLowPowerDialog2;
        } else
            _dlg = mLowPowerDialog1;

        if (_dlg != null) {
            SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (_dlg != null) {
                        // A dialog whose window has already been detached is left alone rather
                        // than cancelled.
                        if (_dlg.getWindow().getDecorView().getWindowToken() == null) return;

                        _dlg.cancel();
                    }
                }

            });

            if (nIOAddress == 2)
                mLowPowerDialog2 = null;
            else
                mLowPowerDialog1 = null;
        }
    }

    /**
     * Shows the water-heater warning unless one is already live. A stale instance is cancelled and
     * cleared before a new one is queued.
     */
    public void showWaterHeater() {
        if (mWaterHeaterDialog != null) {
            if (mWaterHeaterDialog.isShowing() && mWaterHeaterDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mWaterHeaterDialog.cancel();
            mWaterHeaterDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.checkwaterheater);

                mWaterHeaterDialog = showAlertDialog(strAlert);

                Button btnDismiss = mWaterHeaterDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mWaterHeaterDialog.dismiss();
                        mWaterHeaterDialog = null;
                    }
                });

                // Shown only after the listener is attached, so the button never acts on a
                // half-built dialog.
                mWaterHeaterDialog.show();
            }
        });
    }

    /**
     * Dismisses on the calling thread and clears the field, so the next showWaterHeater builds a
     * new dialog.
     */
    public void closeWaterHeater() {
        if (mWaterHeaterDialog != null) {
            mWaterHeaterDialog.dismiss();
            mWaterHeaterDialog = null;
        }
    }

    /**
     * Shows the generator warning. It does nothing if there is no equipment with ID "Generator",
     * and a live popup also makes it return early.
     */
    public void showGenerator() {
        if (mGeneratorDialog != null) {
            if (mGeneratorDialog.isShowing() && mGeneratorDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mGeneratorDialog.cancel();
            mGeneratorDialog = null;
        }

        GeneratorItem itemGenerator = (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
        if (itemGenerator == null) return;

        // The generator item's state is reset to 0.0 on the calling thread before the popup is
        // queued, so the reset happens even before the user sees the warning.
        itemGenerator.setState(0.0f);

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.checkgenerator);

                mGeneratorDialog = showAlertDialog(strAlert);

                Button btnDismiss = mGeneratorDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGeneratorDialog.dismiss();
                        mGeneratorDialog = null;
                    }
                });

                mGeneratorDialog.show();
            }
        });
    }

    /**
     * Dismisses and clears the generator warning if one exists; otherwise it does nothing.
     */
    public void closeGenerator() {
        if (mGeneratorDialog != null) {
            mGeneratorDialog.dismiss();
            mGeneratorDialog = null;
        }
    }

    /**
     * Same flow as showGenerator, including the generator lookup and state reset, but with the
     * start/stop message and its own field, so both popups can be open at once.
     */
    public void showGeneratorAuto() {
        if (mGeneratorAutoDialog != null) {
            if (mGeneratorAutoDialog.isShowing() && mGeneratorAutoDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mGeneratorAutoDialog.cancel();
            mGeneratorAutoDialog = null;
        }

        GeneratorItem itemGenerator = (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
        if (itemGenerator == null) return;

        itemGenerator.setState(0.0f);

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.startstopgenerator);

                mGeneratorAutoDialog = showAlertDialog(strAlert);
                Button btnDismiss = mGeneratorAutoDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGeneratorAutoDialog.dismiss();
                        mGeneratorAutoDialog = null;
                    }
                });

                mGeneratorAutoDialog.show();
            }
        });
    }

    /**
     * Dismisses and clears the first auto-generator popup only; mGenerator2AutoDialog is handled
     * by closeGeneratorAuto2.
     */
    public void closeGeneratorAuto() {
        if (mGeneratorAutoDialog != null) {
            mGeneratorAutoDialog.dismiss();
            mGeneratorAutoDialog = null;
        }
    }

    /**
     * Shares the start/stop message and the generator state reset with showGeneratorAuto but keeps
     * a separate field, so the two are opened and closed independently.
     */
    public void showGeneratorAuto2() {
        if (mGenerator2AutoDialog != null) {
            if (mGenerator2AutoDialog.isShowing() && mGenerator2AutoDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mGenerator2AutoDialog.cancel();
            mGenerator2AutoDialog = null;
        }

        GeneratorItem itemGenerator = (GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
        if (itemGenerator == null) return;

        itemGenerator.setState(0.0f);

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.startstopgenerator);

                mGenerator2AutoDialog = showAlertDialog(strAlert);
                Button btnDismiss = mGenerator2AutoDialog
                        .findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGenerator2AutoDialog.dismiss();
                        mGenerator2AutoDialog = null;
                    }
                });

                mGenerator2AutoDialog.show();
            }
        });
    }

    public void closeGeneratorAuto2() {
        if (mGenerator2AutoDialog != null) {
            mGenerator2AutoDialog.dismiss();
            mGenerator2AutoDialog = null;
        }
    }

    /**
     * Uses the notice layout rather than the warning layout, and does no generator lookup or state
     * change.
     */
    public void showGeneratorActived() {
        if (mGeneratorActived != null) {
            if (mGeneratorActived.isShowing() && mGeneratorActived.getWindow().getDecorView().getWindowToken() != null)
                return;

            mGeneratorActived.cancel();
            mGeneratorActived = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.autogenstart);

                mGeneratorActived = showNotifyDialog(strAlert);
                Button btnDismiss = mGeneratorActived
                        .findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGeneratorActived.dismiss();
                        mGeneratorActived = null;
                    }
                });

                mGeneratorActived.show();
            }
        });
    }

    public void closeGeneratorActived() {
        if (mGeneratorActived != null) {
            mGeneratorActived.dismiss();
            mGeneratorActived = null;
        }
    }

    /**
     * Shows the start/stop message as a failure popup. No generator lookup or state reset happens
     * here, unlike the two auto variants.
     */
    public void showGeneratorFailDialog() {
        if (mGeneratorFailDialog != null) {
            if (mGeneratorFailDialog.isShowing() && mGeneratorFailDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mGeneratorFailDialog.cancel();
            mGeneratorFailDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Re-checks on the UI thread. If an earlier queued call has already built this
                // popup, the later one adds no second dialog.
                if (mGeneratorFailDialog != null) return;
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.startstopgenerator);

                mGeneratorFailDialog = showAlertDialog(strAlert);
                Button btnDismiss = mGeneratorFailDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGeneratorFailDialog.dismiss();
                        mGeneratorFailDialog = null;
                    }
                });

                mGeneratorFailDialog.show();
            }
        });
    }

    public void closeGeneratorFailDialog() {
        if (mGeneratorFailDialog != null) {
            mGeneratorFailDialog.dismiss();
            mGeneratorFailDialog = null;
        }
    }

    /**
     * Notice-style popup for the HVAC schedule message, following the same keep-if-live,
     * rebuild-if-stale rule.
     */
    public void showSchduleActivedDlg() {
        if (mSchduleActiveDialog != null) {
            if (mSchduleActiveDialog.isShowing() && mSchduleActiveDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mSchduleActiveDialog.cancel();
            mSchduleActiveDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.havcscheduleactivated);

                mSchduleActiveDialog = showNotifyDialog(strAlert);
                Button btnDismiss = mSchduleActiveDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSchduleActiveDialog.dismiss();
                        mSchduleActiveDialog = null;
                    }
                });

                mSchduleActiveDialog.show();
            }
        });
    }

    public void closeSchduleActivedDlg() {
        if (mSchduleActiveDialog != null) {
            mSchduleActiveDialog.dismiss();
            mSchduleActiveDialog = null;
        }
    }

    /**
     * Shows the first generator's error popup for code nID. Code 0 closes any open popup instead
     * of showing one. The text comes from getGeneratorFristMessage, and a live popup keeps its old
     * text even if nID differs.
     */
    public void showGeneratorFrist(final int nID) {
        if (nID == 0x00) {
            closeGeneratorFrist();
            return;
        }

        if (mGeneratorFristDialog != null) {
            if (mGeneratorFristDialog.isShowing() && mGeneratorFristDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mGeneratorFristDialog.cancel();
            mGeneratorFristDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String strAlert = getGeneratorFristMessage(nID);

                mGeneratorFristDialog = showAlertDialog(strAlert);
                Button btnDismiss = mGeneratorFristDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGeneratorFristDialog.dismiss();
                        mGeneratorFristDialog = null;
                    }
                });
                mGeneratorFristDialog.show();
                // The code is stored on the decor view's tag after show, so the window itself
                // records which code it displays.
                mGeneratorFristDialog.getWindow().getDecorView().setTag(nID);
            }
        });
    }

    /**
     * Dismisses and clears the first generator's error popup; it also runs when showGeneratorFrist
     * receives code 0.
     */
    public void closeGeneratorFrist() {
        if (mGeneratorFristDialog != null) {
            mGeneratorFristDialog.dismiss();
            mGeneratorFristDialog = null;
        }
    }

    /**
     * Same rules as showGeneratorFrist for the second generator, with text from
     * getGeneratorSecondMessage. Code 0 closes the popup.
     */
    public void showGeneratorSecond(final int nID) {
        if (nID == 0x00) {
            closeGeneratorSecond();
            return;
        }

        if (mGeneratorSecondDialog != null) {
            if (mGeneratorSecondDialog.isShowing() && mGeneratorSecondDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mGeneratorSecondDialog.cancel();
            mGeneratorSecondDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String strAlert = getGeneratorSecondMessage(nID);

                mGeneratorSecondDialog = showAlertDialog(strAlert);
                Button btnDismiss = mGeneratorSecondDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mGeneratorSecondDialog.dismiss();
                        mGeneratorSecondDialog = null;
                    }
                });
                mGeneratorSecondDialog.show();
                mGeneratorSecondDialog.getWindow().getDecorView().setTag(nID);
            }
        });
    }

    public void closeGeneratorSecond() {
        if (mGeneratorSecondDialog != null) {
            mGeneratorSecondDialog.dismiss();
            mGeneratorSecondDialog = null;
        }
    }

    /**
     * Shows the short-circuit warning, guarded both before posting and again on the UI thread
     * against a second copy.
     */
    public void showOverCurrent() {
        if (mOverCurrentDialog != null) {
            if (mOverCurrentDialog.isShowing() && mOverCurrentDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mOverCurrentDialog.cancel();
            mOverCurrentDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mOverCurrentDialog != null) return;
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.shortdetceted);

                mOverCurrentDialog = showAlertDialog(strAlert);
                Button btnDismiss = mOverCurrentDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOverCurrentDialog.dismiss();
                        mOverCurrentDialog = null;
                    }
                });
                mOverCurrentDialog.show();

                // The decor view is tagged with the fixed value 1 once the dialog is showing.
                mOverCurrentDialog.getWindow().getDecorView().setTag(1);
            }
        });
    }

    public void closeOverCurrent() {
        if (mOverCurrentDialog != null) {
            mOverCurrentDialog.dismiss();
            mOverCurrentDialog = null;
        }
    }

    /**
     * Despite its name, this shows the BCM battery low-voltage message, using the same
     * keep-or-rebuild rule as the other single popups.
     */
    public void showCheckClock() {
        if (mCheckClockDialog != null) {
            if (mCheckClockDialog.isShowing() && mCheckClockDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mCheckClockDialog.cancel();
            mCheckClockDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.bcmbatterylowvoltage);

                mCheckClockDialog = showAlertDialog(strAlert);
                Button btnDismiss = mCheckClockDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCheckClockDialog.dismiss();
                        mCheckClockDialog = null;
                    }
                });

                mCheckClockDialog.show();
            }
        });
    }

    public void closeCheckClock() {
        if (mCheckClockDialog != null) {
            mCheckClockDialog.dismiss();
            mCheckClockDialog = null;
        }
    }

    /**
     * Shows the house-battery check warning. After show, its decor view is tagged with the fixed
     * value 2.
     */
    public void showCheckHouse() {
        if (mCheckHouseDialog != null) {
            if (mCheckHouseDialog.isShowing() && mCheckHouseDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mCheckHouseDialog.cancel();
            mCheckHouseDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.checkhousebattery);

                mCheckHouseDialog = showAlertDialog(strAlert);
                Button btnDismiss = mCheckHouseDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCheckHouseDialog.dismiss();
                        mCheckHouseDialog = null;
                    }
                });
                mCheckHouseDialog.show();

                mCheckHouseDialog.getWindow().getDecorView().setTag(2);
            }
        });
    }

    public void closeCheckHouse() {
        if (mCheckHouseDialog != null) {
            mCheckHouseDialog.dismiss();
            mCheckHouseDialog = null;
        }
    }

    /**
     * Shows the travel-lock warning. The UI-thread re-check stops two queued calls from each
     * building a dialog.
     */
    public void showTravelLock() {
        if (mTravelLockDialog != null) {
            if (mTravelLockDialog.isShowing() && mTravelLockDialog.getWindow().getDecorView().getWindowToken() != null)
                return;

            mTravelLockDialog.cancel();
            mTravelLockDialog = null;
        }

        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTravelLockDialog != null) return;
                Resources res = SingleState.getInstance().getCurrentActivity().getResources();
                String strAlert = res.getString(R.string.travellockengaged);

                mTravelLockDialog = showAlertDialog(strAlert);
                Button btnDismiss = mTravelLockDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTravelLockDialog.dismiss();
                        mTravelLockDialog = null;
                    }
                });
                mTravelLockDialog.show();
            }
        });
    }

    public void closeTravelLock() {
        if (mTravelLockDialog != null) {
            mTravelLockDialog.dismiss();
            mTravelLockDialog = null;
        }
    }

    /**
     * Shows a notice popup for one HVAC error code, kept separately per code in mHvacErrorDialog.
     * A live popup for the same code makes the call return. Different codes each get their own
     * dialog.
     */
    public void showHvacErrorDialog(int errorCode) {
        Dialog _dlg = mHvacErrorDialog.get(errorCode);
        if (_dlg != null) {
            if (!(_dlg.isShowing() && _dlg.getWindow().getDecorView().getWindowToken() != null)) {
                _dlg.cancel();
            } else {
                return;
            }
        }

        final int _errorCode = errorCode;
        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This second check tests only isShowing, not the window token, before building on
                // the UI thread.
                if (mHvacErrorDialog.get(_errorCode) != null && mHvacErrorDialog.get(_errorCode).isShowing()) return;
                Activity activity = SingleState.getInstance().getCurrentActivity();
                Resources res = activity.getResources();
                // The code is formatted into the hvac_error_msg pattern using the device's default
                // locale.
                String strAlert = String.format(res.getString(R.string.hvac_error_msg), _errorCode);

                final Dialog dialog = showNotifyDialog(strAlert);
                TextView textView = dialog.findViewById(R.id.textText);
                // Letting the text view wrap its content lets a long error message grow the box
                // instead of being clipped to the layout's fixed height.
                textView.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                if (LayoutManager.isPhone())
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * 0.9f);

                mHvacErrorDialog.put(_errorCode, dialog);

                Button btnDismiss = dialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing leaves the map entry in place. The next call for this code
                        // sees it is no longer showing and replaces it.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Builds, but does not show, a notice dialog with msg in its text view. Callers attach their
     * own Dismiss handling and then call show.
     */
    @SuppressLint("InflateParams")
    public Dialog showNotifyDialog(String msg) {
        final SingleState myInstance = SingleState.getInstance();
        BaseActivity mainActivity = myInstance.getCurrentActivity();

        Dialog dlgNotice = new Dialog(mainActivity);
        Window window = dlgNotice.getWindow();

        window.setGravity(Gravity.CENTER);
        // Window features must be requested before setContentView; requesting one afterward makes
        // Android throw.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A default ColorDrawable is transparent, so only the inflated layout is drawn and not the
        // standard dialog frame.
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);
        FunctionUtility.setOverlayDialog(myInstance.getCurrentActivity().getApplicationContext(), window);

        View view = LayoutInflater.from(mainActivity).inflate(
                R.layout.dialog_notice, null);
        dlgNotice.setContentView(view);

        TextView textView = view.findViewById(R.id.textText);
        textView.setText(msg);
        // Neither the back key nor a tap outside closes the dialog. Only its Dismiss button or a
        // close method in this class can remove it.
        dlgNotice.setCancelable(false);
        dlgNotice.setCanceledOnTouchOutside(false);
        return dlgNotice;
    }

    /**
     * Same construction as showNotifyDialog but inflates the warning layout. Most warning popups
     * in this class are built here and shown by the caller.
     */
    @SuppressLint("InflateParams")
    public Dialog showAlertDialog(String msg) {
        final SingleState myInstance = SingleState.getInstance();
        BaseActivity mainActivity = myInstance.getCurrentActivity();

        Dialog dlgAlert = new Dialog(mainActivity);
        Window window = dlgAlert.getWindow();
        window.setGravity(Gravity.CENTER);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);
        FunctionUtility.setOverlayDialog(myInstance.getCurrentActivity().getApplicationContext(), window);

        View view = LayoutInflater.from(mainActivity).inflate(
                R.layout.dialog_warning, null);
        dlgAlert.setContentView(view);

        TextView textView = view.findViewById(R.id.textText);
        textView.setText(msg);

        dlgAlert.setCancelable(false);
        dlgAlert.setCanceledOnTouchOutside(false);

        return dlgAlert;
    }

    private Dialog notificationsDialog;

    /**
     * The whole check runs on the UI thread. A stale dialog reference is dropped without cancel
     * before a new notice is built.
     */
    public void showNotificationsUpdate() {
        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notificationsDialog != null) {
                    if (notificationsDialog.isShowing() && notificationsDialog.getWindow().getDecorView().getWindowToken() != null)
                        return;

                    notificationsDialog = null;
                }

                BaseActivity activity = SingleState.getInstance().getCurrentActivity();
                String strAlert = activity.getString(R.string.notifications_change);

                notificationsDialog = showNotifyDialog(strAlert);
                Button btnDismiss = notificationsDialog.findViewById(R.id.btnDismiss);
                btnDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notificationsDialog.dismiss();
                        notificationsDialog = null;
                    }
                });
                notificationsDialog.show();

            }
        });
    }

    private Dialog invalidTemperature;

    /**
     * Builds and shows the invalid-temperature notice directly on the calling thread, with no
     * runOnUiThread, so it must be called from the UI thread.
     */
    public void showInvalidTemperatureSetting() {
        if (invalidTemperature != null) {
            if (invalidTemperature.isShowing() && invalidTemperature.getWindow().getDecorView().getWindowToken() != null)
                return;
            invalidTemperature.cancel();
            invalidTemperature = null;
        }
        SingleState myInstance = SingleState.getInstance();
        BaseActivity mainActivity = myInstance.getCurrentActivity();

        String strAlert = mainActivity.getString(R.string.invalid_temperature);

        invalidTemperature = showNotifyDialog(strAlert);
        Button btnDismiss = invalidTemperature.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invalidTemperature.dismiss();
                invalidTemperature = null;
            }
        });
        invalidTemperature.show();
    }

    /**
     * Maps a first-generator code to message text. Codes 2, 3 and 4 have their own strings; every
     * other code, including 1, gets the GeneratorError0 text.
     */
    private String getGeneratorFristMessage(int nID) {
        BaseActivity mainActivity = SingleState.getInstance().getCurrentActivity();

        String msg = mainActivity.getResources().getString(R.string.GeneratorError0);
        switch (nID) {
            case 0x02:
                msg = mainActivity.getResources().getString(R.string.GeneratorMsg1);
                break;
            case 0x03:
                msg = mainActivity.getResources().getString(R.string.GeneratorMsg2);
                break;
            case 0x04:
                msg = mainActivity.getResources().getString(R.string.GeneratorMsg3);
                break;
            default:
                break;
        }

        return msg;
    }

    /**
     * Maps a second-generator code to its own string for each listed code. Any code not listed
     * falls back to the GeneratorError0 text, for example 5 or 100.
     */
    private String getGeneratorSecondMessage(int nID) {
        BaseActivity mainActivity = SingleState.getInstance().getCurrentActivity();

        String msg = mainActivity.getResources().getString(R.string.GeneratorError0);
        switch (nID) {
            case 2: msg = mainActivity.getResources().getString(R.string.Generator2Error2); break;
            case 3: msg = mainActivity.getResources().getString(R.string.Generator2Error3); break;
            case 4: msg = mainActivity.getResources().getString(R.string.Generator2Error4); break;
            case 12: msg = mainActivity.getResources().getString(R.string.Generator2Error12); break;
            case 13: msg = mainActivity.getResources().getString(R.string.Generator2Error13); break;
            case 14: msg = mainActivity.getResources().getString(R.string.Generator2Error14); break;
            case 15: msg = mainActivity.getResources().getString(R.string.Generator2Error15); break;
            case 19: msg = mainActivity.getResources().getString(R.string.Generator2Error19); break;
            case 22: msg = mainActivity.getResources().getString(R.string.Generator2Error22); break;
            case 23: msg = mainActivity.getResources().getString(R.string.Generator2Error23); break;
            case 27: msg = mainActivity.getResources().getString(R.string.Generator2Error27); break;
            case 29: msg = mainActivity.getResources().getString(R.string.Generator2Error29); break;
            case 31: msg = mainActivity.getResources().getString(R.string.Generator2Error31); break;
            case 32: msg = mainActivity.getResources().getString(R.string.Generator2Error32); break;
            case 35: msg = mainActivity.getResources().getString(R.string.Generator2Error35); break;
            case 36: msg = mainActivity.getResources().getString(R.string.Generator2Error36); break;
            case 37: msg = mainActivity.getResources().getString(R.string.Generator2Error37); break;
            case 38: msg = mainActivity.getResources().getString(R.string.Generator2Error38); break;
            case 41: msg = mainActivity.getResources().getString(R.string.Generator2Error41); break;
            case 42: msg = mainActivity.getResources().getString(R.string.Generator2Error42); break;
            case 43: msg = mainActivity.getResources().getString(R.string.Generator2Error43); break;
            case 45: msg = mainActivity.getResources().getString(R.string.Generator2Error45); break;
            case 47: msg = mainActivity.getResources().getString(R.string.Generator2Error47); break;
            case 48: msg = mainActivity.getResources().getString(R.string.Generator2Error48); break;
            case 51: msg = mainActivity.getResources().getString(R.string.Generator2Error51); break;
            case 52: msg = mainActivity.getResources().getString(R.string.Generator2Error52); break;
            case 54: msg = mainActivity.getResources().getString(R.string.Generator2Error54); break;
            case 56: msg = mainActivity.getResources().getString(R.string.Generator2Error56); break;
            case 57: msg = mainActivity.getResources().getString(R.string.Generator2Error57); break;
            case 58: msg = mainActivity.getResources().getString(R.string.Generator2Error58); break;
            case 81: msg = mainActivity.getResources().getString(R.string.Generator2Error81); break;
            case 82: msg = mainActivity.getResources().getString(R.string.Generator2Error82); break;
        }

        return msg;
    }

    /**
     * The single progress dialog; showProgressDlg, setProgress and closeProgressDlg all act on
     * this field.
     */
    private Dialog dlgProgress;
    /**
     * Last value passed to setProgress; the posted runnable reads it when it runs.
     */
    private int mProgress;

    /**
     * Opens a progress box with msg, replacing one that is still showing. It builds on the calling
     * thread, so it is meant to be called from the UI thread.
     */
    public void showProgressDlg(String msg) {
        if (dlgProgress != null) {
            if (dlgProgress.isShowing()) {
                dlgProgress.dismiss();
                dlgProgress = null;
            }
        }

        dlgProgress = getDialog(R.layout.dialog_process);
        TextView textPrompt = (TextView) dlgProgress
                .findViewById(R.id.textText);
        textPrompt.setText(msg);
        Button btnDismiss = (Button) dlgProgress.findViewById(R.id.btnDismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgProgress.dismiss();
                dlgProgress = null;
            }
        });
        // The Dismiss button is made invisible but still takes its space, so the box closes only
        // through closeProgressDlg or a later showProgressDlg.
        dlgProgress.findViewById(R.id.btnDismiss).setVisibility(View.INVISIBLE);

        dlgProgress.show();
    }

    /**
     * Stores the value and posts a text update. The runnable reads the field when it runs, so
     * setProgress(40) then setProgress(41) before the UI thread runs shows "41%" both times. With
     * no progress dialog open, nothing is displayed.
     */
    public void setProgress(int progress) {
        this.mProgress = progress;
        SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "%d%%" turns 41 into "41%", the doubled percent sign giving one literal %.
                String strPercent = String.format("%d%%", mProgress);
                if (dlgProgress != null) {
                    TextView textProgress = (TextView) dlgProgress.findViewById(R.id.textProcess);
                    textProgress.setText(strPercent);
                }
            }
        });
    }

    /**
     * Dismisses and clears the progress box; later setProgress calls then change no text until a
     * new box is opened.
     */
    public void closeProgressDlg() {
        if (dlgProgress != null) {
            dlgProgress.dismiss();
            dlgProgress = null;
        }
    }

    /**
     * Generic builder for any layout ID, with the same untitled, transparent, non-cancelable
     * window as the other builders. No text is set and the dialog is returned unshown.
     */
    public Dialog getDialog(int sourceID) {
        final SingleState myInstance = SingleState.getInstance();

        Dialog dlg = new Dialog(myInstance.getCurrentActivity());
        Window window = dlg.getWindow();
        window.setGravity(Gravity.CENTER);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);
        FunctionUtility.setOverlayDialog(myInstance.getCurrentActivity().getApplicationContext(), window);

        View view = LayoutInflater.from(myInstance.getCurrentActivity()).inflate(sourceID, null);
        dlg.setContentView(view);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }
}
