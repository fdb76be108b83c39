/*
 * Edits the timed schedule of HVAC zones, one zone shown at a time, and sends every zone's
 * schedule to the device on Save. The values live in the shared HVACSchdule singleton indexed by
 * mZone. The time pickers, temperature bars and mode switch write into it as soon as the user
 * changes them, and update() reads the current zone back into the title, time buttons, labels and
 * bars. Save builds one 56-byte message from the four "HVAC n" items' schedule bytes followed by a
 * record for each zone, sends it and closes the screen. Cancel closes without sending, though
 * edits already written to the singleton remain there.
 */
package com.melvinex.ncsp3.main;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvinex.common.Equip;
import com.melvinex.common.LayoutManager;
import com.melvinex.common.SendData;
import com.melvinex.connect.UIControl;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.HVACItem;
import com.melvinex.data.HVACSchdule;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.util.ArrayList;

public class HVACSchduleActivity extends BaseActivity {
    private Handler mHandler=new Handler();
    private TextView mtxtTitle;
    private TextView mtxtTempA,mtxtTempB;
    private Button mbtnStartTime,mbtnEndTime,mbtnModeB,mbtnLeft,mbtnRight;
    private SeekBar mbarTempA,mbarTempB;
    private TimePickerDialog mStratTimeDlg,mEndTimeDlg;
    /**
     * Zone being edited, 0 to 3 as wrapped by pressToChangedZone; starts from the "ZONE" intent
     * extra, default 0.
     */
    private int mZone=0;
    private ArrayList<EquipItem> maryHVAC;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutManager.getHVACScheduleLayout());
        setViewIndex(HVAC_SCHDULE);
        maryHVAC= EquipManager.getInstance().getItemsFromViewID(HVAC_VIEW);
        Intent intent=getIntent();
        mZone=intent.getIntExtra("ZONE",0);
        // All three init methods run here in onCreate, before onResume, because update() writes
        // into the views they look up.
        initBaseUI();
        initTitleUI();
        initSchduleUI();
    }
    @Override
    public synchronized void  onResume() {
        super.onResume();
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    private void initBaseUI(){
        Button btnHome=findViewById(R.id.btnBack);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressToHome();
            }
        });
        Button btnCancel=findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btnSave=findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressSaveToSchdule();
            }
        });
    }
    private void initTitleUI(){
        mtxtTitle=findViewById(R.id.textTitle);
        mbtnLeft=findViewById(R.id.btnLeft);
        mbtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressToChangedZone(-1);
            }
        });
        mbtnRight=findViewById(R.id.btnRight);
        mbtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressToChangedZone(1);
            }
        });
        // The zone arrows are hidden, and an invisible view gets no clicks, so the zone stays the
        // one passed in unless these are made visible.
        mbtnLeft.setVisibility(View.INVISIBLE);
        mbtnRight.setVisibility(View.INVISIBLE);
    }
    private void initSchduleUI() {
        //inital listener for StartTime
        mbtnStartTime=findViewById(R.id.btnStartTime);
        mbtnStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the zone's stored start, e.g. 450 minutes gives 7 and 30
                // (7:30 AM).
                HVACSchdule app=HVACSchdule.getInstnace();
                int time=app.getStartTime(mZone);
                int hh=time/60;
                int mm=time%60;
                mStratTimeDlg=new TimePickerDialog(HVACSchduleActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog,mStartPickListener,hh,mm,false);
                mStratTimeDlg.show();
            }
        });
        //inital listener for EndTime
        mbtnEndTime=findViewById(R.id.btnEndTime);
        mbtnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HVACSchdule app=HVACSchdule.getInstnace();
                int time=app.getEndTime(mZone);
                int hh=time/60;
                int mm=time%60;
                mEndTimeDlg=new TimePickerDialog(HVACSchduleActivity.this,
                        android.R.style.Theme_DeviceDefault_Light_Dialog,mEndPickListener,hh,mm,false);
                mEndTimeDlg.show();
            }
        });
        mtxtTempA=findViewById(R.id.txtTempA);
        mtxtTempB=findViewById(R.id.txtTempB);
        mbtnModeB=findViewById(R.id.btnModeB);
        mbtnModeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pressChangeMode();
            }
        });
        mbarTempA=findViewById(R.id.barTempA);
        // Progress 0 to 35 is an offset above HVACItem.MIN_TEMPERATURE; setTemperatureA and
        // updateTemp add and subtract that same minimum.
        mbarTempA.setMax(35);
        mbarTempA.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            // The value is read and stored only when the finger lifts, so the label does not
            // follow the thumb while dragging.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTemperatureA();
            }
        });
        mbarTempB=findViewById(R.id.barTempB);
        mbarTempB.setMax(35);
        mbarTempB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setTemperatureB();
            }
        });
    }
    /**
     * Writes the new start into the singleton first, then pushes the end forward if it now lies
     * before the start; it never moves the end back.
     */
    private TimePickerDialog.OnTimeSetListener mStartPickListener=new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            HVACSchdule app=HVACSchdule.getInstnace();
            int endtime=app.getEndTime(mZone);
            int starttime=hourOfDay*60+minute;
            String txt=getSchduleTimeToString(starttime);
            mbtnStartTime.setText(txt);
            //save to app
            app.setStartTime(mZone,starttime);
            //if start time lager after end time then
            // refresh end time after 1 min, at most 11:59 PM (1439), the last minute of the day
            if(endtime<starttime){
                // Example: a start of 11:00 PM (1380) over an end of 1:00 PM (780) makes the end
                // 1381; a start of 1439 leaves the end equal to the start.
                endtime=Math.min(starttime+1,1439);
                txt=getSchduleTimeToString(endtime);
                mbtnEndTime.setText(txt);
                app.setEndTime(mZone,endtime);
            }
        }
    };
    private TimePickerDialog.OnTimeSetListener mEndPickListener=new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            HVACSchdule app=HVACSchdule.getInstnace();
            // Compares against the start already stored for the zone; a picked end before it is
            // dropped and the button keeps its old text.
            int starttime=app.getStartTime(mZone);
            int endtime=hourOfDay*60+minute;
            //ignore an end time before the start time
            if(endtime<starttime) return;
            String txt=getSchduleTimeToString(endtime);
            mbtnEndTime.setText(txt);
            app.setEndTime(mZone,endtime);
        }
    };
    private void pressToChangedZone(int delta){
        // Wraps within 0 to 3: 3 plus 1 becomes 0 and 0 minus 1 becomes 3; update() then shows the
        // new zone's values.
        mZone+=delta;
        if(mZone==4) mZone=0;
        if(mZone<0) mZone=3;
        update();
    }
    private void setTemperatureA(){
        HVACSchdule app=HVACSchdule.getInstnace();
        int val=mbarTempA.getProgress();
        // Example: progress 10 stores MIN_TEMPERATURE plus 10 for the current zone.
        val+=HVACItem.MIN_TEMPERATURE;
        String ts=getTempToString(val);
        mtxtTempA.setText(ts);
        //save
        app.setTempA(mZone,val);
    }
    private void setTemperatureB(){
        HVACSchdule app=HVACSchdule.getInstnace();
        int val=mbarTempB.getProgress();
        val+=HVACItem.MIN_TEMPERATURE;
        String ts=getTempToString(val);
        mtxtTempB.setText(ts);
        //save
        app.setTempB(mZone,val);
    }
    private void pressChangeMode(){
        HVACSchdule hvac=HVACSchdule.getInstnace();
        // Flips the zone's flag; updateMode then shows it on the switch and enables or disables
        // bar B.
        boolean mode= !hvac.getAbility(mZone);
        hvac.setAbility(mZone,mode);
        updateMode();
    }
    private void pressSaveToSchdule(){
        // 56 bytes is room for 4 schedule bytes plus four 13-byte zone records; new arrays start
        // zeroed, so a missing HVAC item leaves 0 in its slot.
        byte[] data=new byte[56];
        //先把schedule写入
        EquipManager manager=EquipManager.getInstance();
        String[] items={"HVAC 1","HVAC 2","HVAC 3","HVAC 4"};
        for(int i=0;i<items.length;i++){
            HVACItem item=(HVACItem)manager.getEquipFormID(items[i]);
            if(item!=null){
                // getSchedule is narrowed to a byte, so only its low 8 bits are sent.
                data[i]=(byte)item.getSchedule();
            }
        }
        //13 bytes per zone after the 4 schedule bytes
        int index=4;
        HVACSchdule app=HVACSchdule.getInstnace();
        // Each record is the zone number counted from 1, the 0xFF byte, start and end as four
        // big-endian bytes each, then tempA, tempB and 1 or 0 for the flag. The temperatures keep
        // only their low 8 bits. Zone 0 starts at index 4, zone 1 at 17, zone 2 at 30.
        for(int i=0;i<HVACSchdule.HVAC_SCHDULE_MAX;i++){
            int stime=app.getStartTime(i);
            int etime=app.getEndTime(i);
            int tempA=app.getTempA(i);
            int tempB=app.getTempB(i);
            int ability=app.getAbility(i) ? 1:0;
            data[index++]=(byte)(i+1);
            data[index++]=(byte)0xFF;//Upper,Not use
            data[index++]=(byte)((stime>>24)&0xFF);
            data[index++]=(byte)((stime>>16)&0xFF);
            data[index++]=(byte)((stime>>8)&0xFF);
            data[index++]=(byte)((stime>>0)&0xFF);
            data[index++]=(byte)((etime>>24)&0xFF);
            data[index++]=(byte)((etime>>16)&0xFF);
            data[index++]=(byte)((etime>>8)&0xFF);
            data[index++]=(byte)((etime>>0)&0xFF);
            data[index++]=(byte)tempA;
            data[index++]=(byte)tempB;
            data[index++]=(byte)ability;
        }
        SendData senddata=new SendData();
        senddata.type= Equip.DEVICE_TYPE_DC;
        senddata.operate=Equip.OPEATOR_DC_SET_HVAC_SCHDULE;
        senddata.data=data;
        UIControl.getInstance().send(senddata);
        // Sends all zones at once, then closes without waiting for a reply.
        finish();
    }
    @Override
    public void update(){
        // Each step reads the singleton for mZone, so after a zone change every control shows that
        // zone.
        super.update();
        updateTitle();
        updateTime();
        updateTemp();
        updateMode();
    }
    private void updateTitle(){
        String rs=getResources().getString(R.string.havcschedule);
        // Title is the resource text plus the 1-based zone, e.g. zone 0 shows number 1.
        String txt = String.format("%s %d",rs,mZone+1);
        mtxtTitle.setText(txt);
    }
    private void updateTime(){
        HVACSchdule app=HVACSchdule.getInstnace();
        int starttime=app.getStartTime(mZone);
        int endtime=app.getEndTime(mZone);
        mbtnStartTime.setText(getSchduleTimeToString(starttime));
        mbtnEndTime.setText(getSchduleTimeToString(endtime));
    }
    private void updateTemp(){
        HVACSchdule app=HVACSchdule.getInstnace();
        int tempA=app.getTempA(mZone);
        int tempB=app.getTempB(mZone);
        mtxtTempA.setText(getTempToString(tempA));
        mtxtTempB.setText(getTempToString(tempB));
        // Reverses the offset used by the bars, so a stored MIN_TEMPERATURE plus 10 puts the thumb
        // at 10.
        mbarTempA.setProgress(tempA-HVACItem.MIN_TEMPERATURE);
        mbarTempB.setProgress(tempB-HVACItem.MIN_TEMPERATURE);
    }
    private void updateMode(){
        HVACSchdule app=HVACSchdule.getInstnace();
        if(app.getAbility(mZone)){
            mbtnModeB.setBackgroundResource(R.drawable.c_switch_on);
            // mutate() gives this bar its own thumb drawable state, so hiding the thumb with alpha
            // 0 does not change other views sharing that drawable; the disabled bar ignores
            // touches.
            mbarTempB.getThumb().mutate().setAlpha(255);
            mbarTempB.setEnabled(true);
        }else{
            mbtnModeB.setBackgroundResource(R.drawable.c_switch_off);
            mbarTempB.getThumb().mutate().setAlpha(0);
            mbarTempB.setEnabled(false);
        }
    }
    private String getTempToString(int val){
        // Shows the stored number with a Fahrenheit mark, with no conversion.
        return String.format("%d°F",val);
    }
    /**
     * Same 12-hour format as the picker values: 0 gives "12:00 AM", 780 gives "01:00 PM", 1439
     * gives "11:59 PM".
     */
    private String getSchduleTimeToString(int time){
        int hh=time/60;
        int mm=time%60;
        String unit=(hh < 12) ? "AM" : "PM";
        if(hh>=12) hh-=12;
        return String.format("%02d:%02d %s",hh==0 ? 12 : hh,mm,unit);
    }
}
