/*
 * Process-wide store for four HVAC schedule slots, each with a start and end time, two
 * temperatures and an enabled flag, reached through the instance returned by getInstnace. Slots
 * are indexed 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
 */
package com.melvinex.data;

public class HVACSchdule {
	public static final int HVAC_SCHDULE_MAX = 4;
	private static HVACSchdule sThis = null;
	private int[] mStartTime;
	private int[] mEndTime;
	private int[] mTempA;
	private int[] mTempB;
	private boolean[] mbAbility;
	
	/**
	 * Creates the instance and allocates its arrays on the first call; later calls return the same
	 * object.
	 */
	public static HVACSchdule getInstnace() {
		if (sThis == null) {
			sThis = new HVACSchdule();
			sThis.init();
		}
		return sThis;
	}
	
	public void init() {
		mStartTime = new int[HVAC_SCHDULE_MAX];
		mEndTime = new int[HVAC_SCHDULE_MAX];
		mTempA = new int[HVAC_SCHDULE_MAX];
		mTempB = new int[HVAC_SCHDULE_MAX];
		mbAbility = new boolean[HVAC_SCHDULE_MAX];
	}
	
	public void setStartTime(int idx, int value) {
		mStartTime[idx] = value;
	}
	
	public int getStartTime(int idx) {
		return mStartTime[idx];
	}
	
	public void setEndTime(int idx, int value) {
		mEndTime[idx] = value;
	}
	
	public int getEndTime(int idx) {
		return mEndTime[idx];
	}
	
	public void setTempA(int idx, int value) {
		mTempA[idx] = value;
	}
	
	/**
	 * Clamps on read only: a stored 100 is returned as 90 and a stored 40 as 55, while the stored
	 * value stays unchanged.
	 */
	public int getTempA(int idx) {
		if (mTempA[idx] < HVACItem.MIN_TEMPERATURE)
			return HVACItem.MIN_TEMPERATURE;
		if (mTempA[idx] > HVACItem.MAX_TEMPERATURE)
			return HVACItem.MAX_TEMPERATURE;
		return mTempA[idx];
	}
	
	public void setTempB(int idx, int value) {
		mTempB[idx] = value;
	}
	
	/**
	 * Same read-time clamp as getTempA.
	 */
	public int getTempB(int idx) {
		if (mTempB[idx] < HVACItem.MIN_TEMPERATURE)
			return HVACItem.MIN_TEMPERATURE;
		if (mTempB[idx] > HVACItem.MAX_TEMPERATURE)
			return HVACItem.MAX_TEMPERATURE;
		return mTempB[idx];
	}
	
	public void setAbility(int idx, boolean b) {
		mbAbility[idx] = b;
	}
	
	public boolean getAbility(int idx) {
		return mbAbility[idx];
	}
}
