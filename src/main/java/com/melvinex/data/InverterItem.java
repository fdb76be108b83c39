/*
 * Equipment item holding an inverter's voltage, current, frequency and error code readings.
 */
package com.melvinex.data;

public class InverterItem extends EquipItem {
	// voltage
	private float mfVoltage;
	// current
	private float mfCurrent;
	// frequency
	private float mfFrequency;
	// error code
	private int mErrorCode;

	public InverterItem() {
		// The readings start at -1 and the error code at 0 until the setters store values.
		mfVoltage = mfCurrent = mfFrequency = -1;
		mErrorCode = 0;
	}

	// getters&setters
	public void setVoltage(float voltage) {
		mfVoltage = voltage;
	}

	public float getVoltage() {
		return mfVoltage;
	}

	public void setCurrent(float current) {
		mfCurrent = current;
	}

	public float getCurrent() {
		return mfCurrent;
	}

	public void setFrequency(float freq) {
		mfFrequency = freq;
	}

	public float getFrequency() {
		return mfFrequency;
	}

	public void setErrorCode(int code) {
		mErrorCode = code;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
