/*
 * Routes outgoing commands. Over Bluetooth, send queues each command and a 600 ms timer writes the
 * head of the queue again until it is acknowledged or has been written three times. Without
 * Bluetooth, commands go to the cloud link when it is connected and are dropped otherwise.
 * Acknowledgements reach removeLastCommand through RVCanReceiveDC, and init must run before send
 * because it creates the queue.
 */
package com.melvinex.connect;

import android.app.Activity;

import com.melvinex.common.Equip;
import com.melvinex.common.SendData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UIControl {
	
	private static UIControl sThis;
	private UIListener mListener;	
	private boolean mbFristSend;
	private int mSendState=0;
	
	private ArrayList<SendData> marySend;
	
	/**
	 * A daemon timer, so it does not keep the process alive.
	 */
	private Timer timer=new Timer(true);
	private TimerTask mSendTimerTask;
	
	private int mSendCount;
		
	public UIControl() {
	}
	
	public static UIControl getInstance(){
		if(sThis==null){
			sThis=new UIControl();
		}
		return sThis;
	}	
	
	/**
	 * Runs once; later calls return early. Registers RVCanReceive as the listener.
	 */
	public void init(Activity act) {
		if(marySend!=null){
			return;
		}
		marySend=new ArrayList<SendData>();
		RVCanReceive rVCanReceive=RVCanReceive.getInstance();
		rVCanReceive.init();
		setListener(rVCanReceive);
		mSendCount=0;
	}
	
	public void setFristSend(boolean bFristSend) {
		this.mbFristSend=bFristSend;
	}
	
	public boolean isFristSend() {
		return mbFristSend;
	}

	public void setSendState(int state){
		mSendState=state;
	}

	public int getSendState(){
		return mSendState;
	}

	/**
	 * The first command is written at once and the timer started; later commands wait in the
	 * queue. Unacknowledged, it is written at 0, 600 and 1200 ms, and the next command at 1800 ms.
	 */
	public synchronized void send(SendData sendData) {
		if(BTControl.getInstance().isConnected()){
			marySend.add(sendData);
			if(mSendTimerTask==null){
                parserSendData();
				mSendTimerTask=new SendTimerTask();
				timer.schedule(mSendTimerTask, 600, 600);
			}		
		}else{
			CloudControl cloudControl=CloudControl.getInstance();
			if(cloudControl.isConnected()){
				cloudControl.send(sendData);
			}
		}
	}
	
	/**
	 * Written once, with no queue and no retries.
	 */
	public synchronized void sendSingle(SendData sendData) {
		if(BTControl.getInstance().isConnected()){
			BTControl.getInstance().write(sendData.getByte());
		}else{
			CloudControl cloudControl=CloudControl.getInstance();
			if(cloudControl.isConnected()){
				cloudControl.send(sendData);
			}
		}
	}
	
	public void setListener(UIListener listener) {
		mListener=listener;
	}
	
	public UIListener getListener() {
		return mListener;
	}
	
	/**
	 * An empty queue cancels the timer and clears it, so the next send restarts it.
	 */
	private synchronized void parserSendData() {
        if (marySend.size() == 0) {
            if (mSendTimerTask != null) {
                mSendTimerTask.cancel();
                mSendTimerTask=null;
            }
            return;
        }
        SendData sendData=marySend.get(0);

        BTControl.getInstance().write(sendData.getByte());
        mSendCount++;

        // each command is written up to three times before it is dropped
        if(mSendCount==3){
            mSendCount=0;
            if(marySend.size()>0) marySend.remove(0);
            if(marySend.size()==0){
                if(mSendTimerTask!=null){
                    mSendTimerTask.cancel();
                    mSendTimerTask=null;
                }
            }
        }
	}
	
	/**
	 * Returns the head of the queue, the command currently being retried, not the newest.
	 */
	public synchronized SendData getLastCommand(){
		if(marySend.size()>0){
			return marySend.get(0);
		}
		return null;
	}
	
	/**
	 * Resetting the count gives the next command its full three writes.
	 */
	public synchronized void removeLastCommand() {
		if(marySend.size()>0){
			marySend.remove(0);
			mSendCount=0;
		}
	}
	
	/**
	 * The timer stops on its next tick, when it finds the queue empty.
	 */
	public synchronized void clearAllCommand() {
		if(marySend.size()>0){
			marySend.clear();
			mSendCount=0;
		}
	}
	
	/**
	 * Queues the GUID request at ioAddress 1; the reply is handled by
	 * RVCanReceiveDC.updateFloorPlanGuid.
	 */
	public void getFloorPlanGUID() {
		SendData sendData = new SendData(); 
		sendData.type = Equip.DEVICE_TYPE_DC; 
		sendData.operate = Equip.OPEATOR_DC_GET_FLOORPLAN_GUID; 
		sendData.ioAddress = 1; 
		send(sendData);
	}
	
	public class SendTimerTask extends TimerTask {

        @Override
        public void run() {
            parserSendData();
        }

    }
}
