/*
 * Describes one equipment category in the menu: its name, icon base name, view ID, package string
 * and normal or motor type. isEnable decides whether the category is usable from the demo flag,
 * the Bluetooth and cloud connection states, and the travel lock, motor and warning light flags in
 * the shared singletons. getTextColor turns that answer into a colour.
 */
package com.melvinex.data;

import android.graphics.Color;

import com.melvinex.connect.BTControl;
import com.melvinex.connect.CloudControl;
import com.melvinex.connect.ConnectControl;
import com.melvinex.ncsp3.BaseActivity;

public class EquipHeader{
	/**
	 * These are instance constants, not static. The default constructor leaves mnType at 0, which
	 * equals NORMAL_TYPE.
	 */
	public final int NORMAL_TYPE = 0;
	public final int MOTOR_TYPE = 1;

	public String mstrName;
	public String mstrIcon;
	public int mViewID;
	public String mstrPackage;
	public int mnType;	//mNormal=0, motor=1

	public EquipHeader(){
	}

	public EquipHeader(String name, String dir, int id, String classname){
		this.mstrName = name;
		this.mstrIcon = dir;
		this.mViewID = id;
		this.mstrPackage = classname;
		mnType = NORMAL_TYPE;
	}

	public void setName(String name){
		this.mstrName = name;
	}

	public String getName(){
		return mstrName;
	}

	public void setIcon(String dir){
		this.mstrIcon = dir;
	}

	public String getIcon(){
		return mstrIcon;
	}

	/**
	 * Derived icon names add a suffix to the base name; for example "light" gives "light_g" here
	 * and "light_edit" in getMoveIcon.
	 */
	public String getDisIcon(){
		return mstrIcon+"_g";
	}

	public String getMoveIcon(){
		return mstrIcon+"_edit";
	}

	public void setType(int type){
		this.mnType = type;
	}

	public int getType(){
		return mnType;
	}

	public void setViewID(int id){
		mViewID = id;
	}

	public int getViewID(){
		return mViewID;
	}

	public void setPackage(String classname){
		this.mstrPackage = classname;
	}

	public String getPackage(){
		return mstrPackage;
	}

	public int getTextColor(){
		return isEnable() ? Color.WHITE : Color.rgb(50,100,120);
	}

	/**
	 * Demo mode enables everything. Without Bluetooth, only a connected cloud with its menu
	 * enabled helps. In that case the slides, awning, hitch, jack and trigger views and motor-type
	 * headers are disabled, and so is the light view while the warning light is on.
	 */
	public boolean isEnable(){
		SingleState stateControl = SingleState.getInstance();
		if(stateControl.isDemoMode()){
			return true;
		}

		BTControl btControl = BTControl.getInstance();
		if(false == btControl.isConnected()){
			CloudControl cloudControl = CloudControl.getInstance();
			if (cloudControl.isConnected() && cloudControl.isEnableCloudMenu()) {
				if(mViewID == BaseActivity.SLIDES_VIEW ||  mViewID == BaseActivity.AWNING_VIEW || mViewID == BaseActivity.HITCH_VIEW || mViewID == BaseActivity.JACK_VIEW || mViewID == BaseActivity.TRIGGER_VIEW){
					return false;
				}else if(mnType == MOTOR_TYPE){
					return false;
				}
				if(mViewID == BaseActivity.LIGHT_VIEW && stateControl.getWarningLight()){
					return false;
				}
				return true;
			}
			else
				return false;
		}

		// From here on Bluetooth is connected. Its menu flag must be on; then travel lock or a
		// motor ban disables the same motor views and types as the cloud path.
		ConnectControl connectControl = ConnectControl.getInstance();
		if (!connectControl.isEnableBtMenu())
			return false;

		if(true == stateControl.getTravelLock() || stateControl.isForbidMotor()){
			if(mViewID == BaseActivity.SLIDES_VIEW ||  mViewID == BaseActivity.AWNING_VIEW || mViewID == BaseActivity.HITCH_VIEW || mViewID == BaseActivity.JACK_VIEW || mViewID == BaseActivity.TRIGGER_VIEW){
				return false;
			}else if(mnType == MOTOR_TYPE){
				// slide out
				return false;
			}
		}
		if(mViewID == BaseActivity.LIGHT_VIEW){
			if(stateControl.getWarningLight()){
				return false;
			}
		}

		return true;
	}
}
