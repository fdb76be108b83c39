/*
 * Shows live AC readings for an inverter screen. After onCreate wires the base activity's header
 * buttons, each onResume calls update(). update() looks up four InverterItem records in the
 * EquipManager singleton by fixed ID and writes their voltage, current and, for three of them,
 * frequency into labelled TextViews. Every reading passes through getInverterString, so a value of
 * -1 shows as dashes instead of a number. If the manager returns nothing for an ID, that item's
 * TextViews are left as they were.
 */
package com.melvinex.ncsp3.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.common.LayoutManager;
import com.melvinex.data.EquipManager;
import com.melvinex.data.InverterItem;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;

import java.util.Locale;

public class InverterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewIndex(INVERTER_VIEW);
        setContentView(LayoutManager.getInverterLayout());
        Button btnHome = (Button)findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                pressToHome();
            }
        });
        Button btnBack = (Button)findViewById(R.id.btnBack);
        // The back button's state is set here from the base class and set again on every update().
        setBackButtonState(btnBack);
        Button btnSetup = (Button)findViewById(R.id.btnSetting);
        btnSetup.setOnClickListener(new View.OnClickListener(){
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
        Button btnWarning = (Button)findViewById(R.id.btnWarningLight);
        setWarningLightButton(btnWarning);
        decorateWarningButton(btnWarning);
    }

    @Override
    public synchronized void onResume(){
        super.onResume();
        // Refreshing here makes the readings show the manager's current data each time the screen
        // returns to the foreground, not only when it is first created.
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
        updateInvertState();
    }

    private void updateInvertState(){
        EquipManager mgr = EquipManager.getInstance();
        // The cast assumes the manager stores an InverterItem under this ID. A null result skips
        // the block and leaves the transfer-switch labels as the layout set them.
        InverterItem acSwitch = (InverterItem)mgr.getEquipFormID("AC Transfer Switch 1");
        if (acSwitch!=null){
            TextView tvVoltage = (TextView)findViewById(R.id.txtACVoltage);
            TextView tvCurrent = (TextView)findViewById(R.id.txtACCurrent);
            TextView tvFrequency = (TextView)findViewById(R.id.txtACFrequency);
            tvVoltage.setText("Voltage: "+getInverterString(acSwitch.getVoltage())+"V");
            tvCurrent.setText("Current: "+getInverterString(acSwitch.getCurrent())+"A");
            tvFrequency.setText("Frequency: "+getInverterString(acSwitch.getFrequency())+"Hz");
        }
        InverterItem invOutput = (InverterItem)mgr.getEquipFormID("Inverter AC Output 1");
        if (invOutput!=null){
            TextView tvVoltage = (TextView)findViewById(R.id.txtACLoadVoltage);
            TextView tvCurrent = (TextView)findViewById(R.id.txtACLoadCurrent);
            TextView tvFrequency = (TextView)findViewById(R.id.txtACLoadFrequency);
            tvVoltage.setText("Voltage: "+getInverterString(invOutput.getVoltage())+"V");
            tvCurrent.setText("Current: "+getInverterString(invOutput.getCurrent())+"A");
            tvFrequency.setText("Frequency: "+getInverterString(invOutput.getFrequency())+"Hz");
        }
        InverterItem invInput = (InverterItem)mgr.getEquipFormID("Inverter AC Input 1");
        if (invInput!=null){
            TextView tvVoltage = (TextView)findViewById(R.id.txtACInputVoltage);
            TextView tvCurrent = (TextView)findViewById(R.id.txtACInputCurrent);
            TextView tvFrequency = (TextView)findViewById(R.id.txtACInputFrequency);
            tvVoltage.setText("Voltage: "+getInverterString(invInput.getVoltage())+"V");
            tvCurrent.setText("Current: "+getInverterString(invInput.getCurrent())+"A");
            tvFrequency.setText("Frequency: "+getInverterString(invInput.getFrequency())+"Hz");
        }
        // The battery-charge item has only voltage and current labels, so its frequency is never
        // read.
        InverterItem invBattery = (InverterItem)mgr.getEquipFormID("Inverter Battery Charge 1");
        if (invBattery!=null){
            TextView tvVoltage = (TextView)findViewById(R.id.txtBatteryVoltage);
            TextView tvCurrent = (TextView)findViewById(R.id.txtBatteryCurrent);
            tvVoltage.setText("Voltage: "+getInverterString(invBattery.getVoltage())+"V");
            tvCurrent.setText("Current: "+getInverterString(invBattery.getCurrent())+"A");
        }
    }

    // -1 marks a value that is not available
    private String getInverterString(float value){
        // An exact comparison with -1 works because the marker is exactly representable as a
        // float. Any other value, including 0, is formatted as a number.
        if (value==-1){
            return " ----";
        } else {
            // Formats to one decimal place with a minimum width of three, using the device locale.
            // For example, 120.46 gives "120.5", 5 gives "5.0", and a locale with a decimal comma
            // gives "120,5".
            return String.format(Locale.getDefault(), "%3.1f", value);
        }
    }
}
