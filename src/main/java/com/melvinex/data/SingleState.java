/*
 * Process-wide holder of app state, reached through getInstance. Runtime flags such as move mode,
 * travel lock, motor, warning light and floor-plan sync, plus the low-power entry and the two
 * activities, live only in memory. Passcode, default DC, first start, RV style and panic popup are
 * saved in the "Setting" preferences file, and the token is read from the "data" file. All of
 * these go through the activity stored by setBaseActivity, so that method must be called before
 * any of them.
 */
package com.melvinex.data;

import android.content.SharedPreferences;

import com.melvinex.ncsp3.BaseActivity;

public class SingleState {
	private static SingleState sThis = null;
    private static String DEFAULT_DC="DefaultDC";
    private static String FRISTSTART="FristStart";
	private static String PANIC_POPUP="PanicPopup";
	private static String PASSCODE="Passcode";
	private static String RVSTYLE="RVStyle";

	private boolean passcodeIdentified;

	/**
	 * mBaseAct supplies the Context for every preferences access; mCurrentAct is only stored and
	 * returned.
	 */
	private BaseActivity mBaseAct = null;
	private BaseActivity mCurrentAct = null;

	private boolean mbMoveMode = false;
	private boolean mbTravelLock = false;
	private boolean mbNoUpdate = false;
	/**
	 * Static, so the flag belongs to the class rather than the instance; the instance methods
	 * forbidMotor and isForbidMotor reach it.
	 */
	private static boolean forbidMotor = false;

	private boolean syncFloorPlan;

	private boolean mbMotorRunning = false;
	private boolean mbWarningLight = false;
	
	private boolean mbDemo = false;
	private boolean mboldhvac =false;

	/**
	 * Holds -1 and the empty name until setLowPowerInfo stores an entry.
	 */
	private int mLowPowerIndex = -1;
	private String mLowPowerName = "";

	private String btMac;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static SingleState getInstance() {
		if (sThis == null) {
			sThis = new SingleState();
		}
		return sThis;
	}

	// setters/getters
	public void setBaseActivity(BaseActivity activity) {
		mBaseAct = activity;
	}

	public BaseActivity getBaseActivity() {
		return mBaseAct;
	}

	public void setCurrentActivity(BaseActivity activity) {
		mCurrentAct = activity;
	}

	public BaseActivity getCurrentActivity() {
		return mCurrentAct;
	}

	public void setMoveMode(boolean b) {
		mbMoveMode = b;
	}

	public boolean getMoveMode() {
		return mbMoveMode;
	}

	public void setTravelLock(boolean b) {
		mbTravelLock = b;
	}

	public boolean getTravelLock() {
		return mbTravelLock;
	}

	public void setNOUpdate(boolean b) {
		mbNoUpdate = b;
	}

	public boolean getNOUpdate() {
		return mbNoUpdate;
	}

	public void forbidMotor(boolean forbidMotor) {
		SingleState.forbidMotor = forbidMotor;
	}

	public boolean isForbidMotor() {
		return forbidMotor;
	}

	public void setLowPowerInfo(int index, String name) {
		mLowPowerIndex = index;
		mLowPowerName = name;
	}

	public int getLowPowerIndex() {
		return mLowPowerIndex;
	}

	public String getLowPowerName() {
		return mLowPowerName;
	}

	public void setMotorRunning(boolean b) {
		mbMotorRunning = b;
	}

	public boolean getMotorRunning() {
		return mbMotorRunning;
	}

	public void setWarningLight(boolean b) {
		mbWarningLight = b;
	}

	public boolean getWarningLight() {
		return mbWarningLight;
	}
	
	public void setDemoMode(boolean demo) {
		mbDemo = demo;
	}

	public boolean isDemoMode() {
		return mbDemo;
	}

	public void setOldHVACSchedule(boolean b) {
		mboldhvac = b;
	}

	public boolean getOldHVACSchedule() {
		return mboldhvac;
	}



	public void setPasscode(String passcode){
		 writeData(PASSCODE, passcode);
	}
	public String getPasscode(){
		 return readData(PASSCODE);
	}

	public void setDefautDC(String dc){
		 writeData(DEFAULT_DC, dc);
	}
	public String getDefaultDC(){
		 return readData(DEFAULT_DC);
	}

	public void setFristStart(Boolean firstStart){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		SharedPreferences.Editor edit=shared.edit();
		edit.putBoolean(FRISTSTART, firstStart);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		edit.apply();
	}
	public boolean getFristStart(){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		// Defaults to true when the key has never been written.
		return shared.getBoolean(FRISTSTART,true);
	}


	public boolean getRVStyle(){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		// Defaults to false when no style has been saved.
		return shared.getBoolean(RVSTYLE,false);
	}
	
	public void setRVStyle(boolean style){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		SharedPreferences.Editor edit=shared.edit();
		edit.putBoolean(RVSTYLE, style);
		edit.apply();
	}

	
	public String getToken(){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("data", BaseActivity.MODE_PRIVATE);
		// Falls back to a fixed string when nothing is stored under "token".
		return shared.getString("token", "!@#ASDF213!@#");
	}
	


	/**
	 * Shared by setPasscode and setDefautDC, which store strings under their keys in the "Setting"
	 * file.
	 */
	private void writeData(String key,String value){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		SharedPreferences.Editor edit=shared.edit();
		edit.putString(key, value);
		edit.apply();
	}

	private String readData(String key){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		// Returns the empty string for a key that has no stored value.
		return shared.getString(key, "");
	}

	public void setPanicPopup(Boolean popup){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		SharedPreferences.Editor edit=shared.edit();
		edit.putBoolean(PANIC_POPUP, popup);
		edit.apply();
	}

	public boolean needPanicPopup(){
		SharedPreferences shared=getBaseActivity().getSharedPreferences("Setting", BaseActivity.MODE_PRIVATE);
		// Defaults to true, so the popup is wanted until setPanicPopup(false) has been saved.
		return shared.getBoolean(PANIC_POPUP,true);
	}

	public void setSyncFloorPlan(boolean syncFloorPlan){
		this.syncFloorPlan = syncFloorPlan;
	}

	public boolean isSyncFloorPlan(){
		return  syncFloorPlan;
	}

	public String getBtMac() {
		return btMac;
	}

	public void setBtMac(String btMac) {
		this.btMac = btMac;
	}

	public void passcodeIdentified(boolean flag){
		passcodeIdentified = flag;
	}

	public boolean isPasscodeIdentified(){
		return passcodeIdentified;
	}
}
