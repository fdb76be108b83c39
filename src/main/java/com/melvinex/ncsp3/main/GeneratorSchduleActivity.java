/*
 * Lets the user pick a daily generator run window as a start and end time, and sends it to the
 * device. Times live in mStartTime and mEndTime as minutes after midnight. onResume asks the
 * device for the current schedule, and update() later copies the values held by the "Generator"
 * item into those fields and the two buttons. The picker listeners keep the end no earlier than
 * the start. Save packs both times with the item's schedule mode into one message and closes the
 * screen.
 */
package com.melvinex.ncsp3.main;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.melvinex.common.Equip;
import com.melvinex.common.LayoutManager;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipManager;
import com.melvinex.data.GeneratorItem;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.util.Locale;

public class GeneratorSchduleActivity extends BaseActivity {
    private Button mbtnStartTime,mbtnEndTime;
    /**
     * Minutes after midnight, 0 to 1439 when set by a picker; both stay 0 until update() or a
     * picker fills them.
     */
    private int mStartTime,mEndTime;
    private TimePickerDialog mStratTimeDlg,mEndTimeDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setViewIndex(GENERATOR_SCHDULE);
        setContentView(LayoutManager.getGeneratorScheduleLayout());
        InitButton();
    }
    private void InitButton(){
        //listener for btuback
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //listener for start time button
        mbtnStartTime=findViewById(R.id.btnStartTime);
        mbtnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Splits the stored minutes back into the picker's hour and minute, e.g. 870 gives
                // 14 and 30; the false argument shows a 12-hour clock.
                int hh=mStartTime/60;
                int mm=mStartTime%60;
                mStratTimeDlg=new TimePickerDialog(GeneratorSchduleActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog,mStartPickListener,hh,mm,false);
                mStratTimeDlg.show();
            }
        });
        //listener for end time button
        mbtnEndTime=findViewById(R.id.btnEndTime);
        mbtnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hh=mEndTime/60;
                int mm=mEndTime%60;
                mEndTimeDlg=new TimePickerDialog(GeneratorSchduleActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog,mEndPickListener,hh,mm,false);
                mEndTimeDlg.show();
            }
        });
        //listener for canel button
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });
        //listener for save button
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSetData();
            }
        });

    }
    /**
     * Handles a chosen start time; it only moves the end forward, never back.
     */
    private TimePickerDialog.OnTimeSetListener mStartPickListener=new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            // The picker passes the hour and then the minute.
            mStartTime=hourOfDay*60+minute;
            String txt=getSchduleTimeToString(mStartTime);
            mbtnStartTime.setText(txt);
            //if start time lager after end time then
            // refresh end time after 1 min, at most 11:59 PM (1439), the last minute of the day
            if(mEndTime<mStartTime){
                // Example: a start of 10:00 PM (1320) over an end of 9:00 PM (1260) moves the end
                // to 1321, 10:01 PM; a start of 1439 leaves the end equal to the start.
                mEndTime=Math.min(mStartTime+1,1439);
                txt=getSchduleTimeToString(mEndTime);
                mbtnEndTime.setText(txt);
            }
        }
    };
    private TimePickerDialog.OnTimeSetListener mEndPickListener=new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            int time=hourOfDay*60+minute;
            //ignore an end time before the start time
            if(time<mStartTime) return;
            mEndTime=time;
            String txt=getSchduleTimeToString(mEndTime);
            mbtnEndTime.setText(txt);
        }
    };

    @Override
    public synchronized void onResume() {
        super.onResume();
        // Requests the schedule on each resume; the buttons keep their old text until update()
        // runs with the item's values.
        queryScheduleState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    private void sendSetData(){
        GeneratorItem item=(GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
        // Payload is the leading byte, then start and end as four big-endian bytes each, then 1 or
        // 0 for the item's schedule mode; e.g. 870 becomes 00 00 03 66.
        byte[] data={(byte)0xFF,
                (byte)((mStartTime>>24)&0xFF),
                (byte)((mStartTime>>16)&0xFF),
                (byte)((mStartTime>>8)&0xFF),
                (byte)(mStartTime&0xFF),
                (byte)((mEndTime>>24)&0xFF),
                (byte)((mEndTime>>16)&0xFF),
                (byte)((mEndTime>>8)&0xFF),
                (byte)(mEndTime&0xFF),
                (item.getSchduleMode() ? (byte) 0x01 :0x00),
        };
        SendData send=new SendData();
        send.type=Equip.DEVICE_TYPE_DC;
        send.operate=Equip.OPEATOR_DC_SET_GENERATOR_SCHDULE;
        send.data=data;
        UIControl.getInstance().send(send);
        // The screen closes right after send returns, without waiting for a reply; the transition
        // call suppresses the closing animation.
        finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void update() {
        updateGeneratorSchdule();
    }
    private void queryScheduleState(){
        SendData data=new SendData();
        data.type=Equip.DEVICE_TYPE_DC;
        data.operate=Equip.OPEATOR_DC_GET_GENERATOR_SCHDULE;
        UIControl.getInstance().send(data);
    }
    private void updateGeneratorSchdule(){
        GeneratorItem item=(GeneratorItem) EquipManager.getInstance().getEquipFormID("Generator");
        // Overwrites any unsaved picker choice with the item's values.
        mStartTime=item.getSchduleStartTime();
        mEndTime=item.getSchduleEndTime();
        mbtnStartTime.setText(getSchduleTimeToString(mStartTime));
        mbtnEndTime.setText(getSchduleTimeToString(mEndTime));
    }
    /**
     * Formats minutes as a 12-hour clock string: 870 gives hh 14, so PM and "02:30 PM"; 720 gives
     * "12:00 PM".
     */
    private String getSchduleTimeToString(int time){
        int hh=time/60;
        int mm=time%60;
        String unit=(hh < 12) ? "AM" : "PM";
        if(hh>=12) hh-=12;
        // Hour 0, at midnight or after the PM shift, shows as 12, so 0 gives "12:00 AM".
        if(hh==0) hh=12;
        return String.format(Locale.getDefault(),"%02d:%02d %s",hh,mm,unit);
    }
}
