/*
 * Generator item adding an hour meter, auto and schedule mode flags, and a schedule week with
 * start and end times. The fields are package-private, so classes in this package can read them
 * directly; mSchduleWeek has a setter but no getter.
 */
package com.melvinex.data;

public class GeneratorItem extends EquipItem {
	public static final int OPERATE_GENERATOR_PRIME_ON = 10;

	boolean mbAuto;
	boolean mbSchdule;
	int mSchduleWeek;
	int mSchduleStartTime;
	int mSchduleEndTime;
	float mfHourMeter;
	
	public void setHourMeter(float value){
		mfHourMeter = value;
	}
	
	public float getHourMeter(){
		return mfHourMeter;
	}
	
	public void setAutoMode(boolean auto){
		mbAuto = auto;
	}
	
	public boolean getAutoMode(){
		return mbAuto;
	}
	
	public void setSchduleMode(boolean schdule){
		mbSchdule = schdule;
	}
	
	public boolean getSchduleMode(){
		return mbSchdule;
	}

	public void setSchduleWeek(int week){
		mSchduleWeek = week;
	}

	public void setSchduleStartTime(int time){
		mSchduleStartTime = time;
	}
	
	public int getSchduleStartTime(){
		return mSchduleStartTime ;
	}
	
	public void setSchduleEndTime(int time){
		mSchduleEndTime = time ;
	}
	
	public int getSchduleEndTime(){
		return mSchduleEndTime;
	}
}
