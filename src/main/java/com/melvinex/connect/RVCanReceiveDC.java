/*
 * Handles replies from the DC device. parserDCData switches on the message's result code and hands
 * each message to an update method. That method writes the decoded values into EquipManager items,
 * SingleState or HVACSchdule, then refreshes the current screen on its UI thread. Replies too
 * large for one frame arrive in pieces that updateHughData gathers into one buffer, kept in the
 * mHugh fields across calls, and then feeds back through parserDCData as one message. Floor plan
 * sync runs as a GUID check, then a full plan request through UIControl when the GUID differs;
 * bundled status replies are split and passed back to RVCanReceive one message at a time.
 */
package com.melvinex.connect;

import android.util.Log;

import com.melvinex.agent.NotificationsAgent;
import com.melvinex.common.AppManager;
import com.melvinex.common.Equip;
import com.melvinex.common.ReceiveData;
import com.melvinex.common.SendData;
import com.melvinex.data.DimmerLightItem;
import com.melvinex.data.EquipItem;
import com.melvinex.data.EquipManager;
import com.melvinex.data.GeneratorItem;
import com.melvinex.data.HVACItem;
import com.melvinex.data.HVACSchdule;
import com.melvinex.data.LightItem;
import com.melvinex.data.SingleDialog;
import com.melvinex.data.SingleState;
import com.melvinex.ncsp3.BaseActivity;
import com.melvinex.ncsp3.R;
import com.melvinex.ncsp3.main.GeneratorActivity;
import com.melvinex.ncsp3.main.HVACActivity;
import com.melvinex.ncsp3.setup.NotificationsActivity;
import com.melvinex.ncsp3.setup.SetupFloorPlanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class RVCanReceiveDC {

    /**
     * Payload bytes carried by the first piece and by each middle piece of a multi-piece reply;
     * mHughIndex advances by this much per piece.
     */
    private static final int DATA_SIZE = 800;

	/**
	 * Total length announced in the first piece; it sizes mHughData.
	 */
	private int mHughTotal=0;
	/**
	 * Reassembly buffer; it is non-null only while a multi-piece transfer is open, and that is
	 * what lets middle and last pieces be accepted.
	 */
	private byte[] mHughData=null;
	/**
	 * Write offset into mHughData for the next piece.
	 */
	private int mHughIndex=0;
	/**
	 * Percent from the previous middle piece; a resent piece with the same percent is copied over
	 * the same offset instead of advancing.
	 */
	private int mLastParcent=0;
	public RVCanReceiveDC() {
		
	}
	
	/**
	 * Dispatches on result, the operator code; codes not listed here are ignored. updateHughData
	 * also re-enters it with the reassembled payload.
	 */
	public void parserDCData(ReceiveData receiveData) {
		
		switch (receiveData.result) {
		case Equip.OPEATOR_DC_CONFIRM_CONNECTION:
			updateConfirmConnection(receiveData);
			break;
		case Equip.OPEATOR_DC_GET_DIMMER_STATE:
			updateDimmerState(receiveData);
			break;
		case Equip.OPEATOR_DC_GET_GENERATOR_SCHDULE:
		case Equip.OPEATOR_DC_UPDATE_GENERATOR_SCHDULE:
			updateGeneratorSchdule(receiveData);
			break;
		case Equip.OPEATOR_DC_GET_HVAC_SCHDULE:
		case Equip.OPEATOR_DC_UPDATE_HVAC_SCHDULE:
			updateHVACSchdule(receiveData);
			break;
		case Equip.OPEATOR_DC_GET_CURRENT_STATE:
			updateCurrentState(receiveData);
			break;
		case Equip.OPEATOR_DC_GET_FLOORPLAN_GUID:
			updateFloorPlanGuid(receiveData);
			break;
		case Equip.OPEATOR_DC_GET_FLOORPLAN:
			updateFloorPlan(receiveData);
			break;
		case Equip.OPEATOR_DC_ACK:
			updateDCACK(receiveData);
			break;
		case Equip.OPEATOR_DC_GETMACADDRESS:
		case Equip.OPEATOR_DC_SETACCOUNT:
		case Equip.OPEATOR_DC_PASSWORD:
			// MAC address, account and password replies go straight to the current screen.
			SingleState.getInstance().getCurrentActivity().updateCloud(receiveData);
			break;
		case Equip.OPEATOR_DC_HVAC_UPDATE_NOTIFICATION:
			updateDCNotification(receiveData);
			break;
			case Equip.OPEATOR_DC_HUGH_DATA:
				updateHughData(receiveData);
				break;
			case Equip.OPERATOR_DC_UPDATE_SETTINGS_NOTIFICATIONS:
				byte[] data = receiveData.data;
				if (data.length > 0) {
					final NotificationsAgent notifyAgent = new NotificationsAgent();
					// Locking the class object rather than this new instance serializes this block
					// with any other code that locks NotificationsAgent.class.
					synchronized (notifyAgent.getClass()) {
                        final BaseActivity mAct = SingleState.getInstance().getCurrentActivity();
                        // Stores the received settings, then rebuilds the notifications for the
                        // current equipment list.
                        notifyAgent.saveNotificationSettings_v01(mAct, data);
                        notifyAgent.loadNotifications(mAct,
                                notifyAgent.generateEquipItemList(mAct));
                        final SingleDialog singleDialog = SingleDialog.getInstance();
                        // The notifications screen is refreshed and the update dialog shown only
                        // when that screen is the current one.
                        if (mAct.getType() == BaseActivity.SETUP_NOTIFICATIONS) {
                            mAct.runOnUiThread(new Runnable() {
                                public void run() {
                                    ((NotificationsActivity) mAct).notifyDataChange();
                                    singleDialog.showNotificationsUpdate();
                                }
                            });
                        }
                        // After new settings arrive, the low-power state is reset and both power
                        // warning dialogs are closed.
                        notifyAgent.compelResetLowPower();
                        singleDialog.closePowerWarning(1);
                        singleDialog.closePowerWarning(2);
					}
				}
				break;
		}
	}
	
	/**
	 * Connection confirmations are accepted and need no further handling.
	 */
	private void updateConfirmConnection(ReceiveData receiveData) {

    }

    /**
     * Ends the retries of the command at the head of UIControl's queue when this acknowledgement
     * matches it by type and ioAddress; an ack that does not match leaves the command to be resent
     * until its three writes are used.
     */
    private void updateDCACK(ReceiveData receiveData) {
		UIControl uiControl=UIControl.getInstance();
		SendData tmpSendData=uiControl.getLastCommand();
		if(tmpSendData!=null){
			if(tmpSendData.type==receiveData.type && tmpSendData.ioAddress==receiveData.ioAddress){
				uiControl.removeLastCommand();
			}
		}
	}

	/**
	 * Reassembles a multi-piece reply. data[0] is the operator of the wrapped message and data[1]
	 * is the piece kind: 1 first, 0 middle, 2 last. For a 2000-byte payload, the first piece
	 * announces 07 D0 and copies bytes 0-799, a middle piece with rising percent copies 800-1599,
	 * and the last piece copies the remaining 400 at 1600 before the whole buffer is dispatched.
	 */
	private void updateHughData(ReceiveData receiveData){
		byte[] data=receiveData.getData();
		// Every piece kind needs at least the operator, the kind and one more byte.
		if(data.length<3) return;
		switch (data[1]){
			case 1:
				// A first piece is ignored while another transfer is still open. It needs four
				// bytes for the big-endian 16-bit length, so the total is at most 65535 bytes.
				if(mHughData==null && data.length>=4){
					mHughTotal=((data[2]&0xFF)<<8)+(data[3]&0xFF);
					mHughData=new byte[mHughTotal];
					mHughIndex=0;
					mLastParcent=0;
					copyChunk(data,4,DATA_SIZE);
					mHughIndex+=DATA_SIZE;
					// Only the first piece is acknowledged, with OPEATOR_DC_HUGH_DATA_ACK at
					// ioAddress 2.
					SendData sendData=new SendData();
					sendData.type=Equip.DEVICE_TYPE_DC;
					sendData.operate=Equip.OPEATOR_DC_HUGH_DATA_ACK;
					sendData.ioAddress=2;
					UIControl.getInstance().send(sendData);
				}
				break;
			case 0:
				if(mHughData!=null){
					// In middle pieces data[2] is the progress percent shown in the dialog, and
					// the payload starts at byte 3.
					int parcent=data[2];
                    Log.i("debug", "[" + Thread.currentThread().getName()
                            + "]Sync updateHughData[0]: " + System.currentTimeMillis() + ", " + receiveData.getData().length + ", mHughIndex : " + mHughIndex);

                    // The piece is copied before the percent check, so a resent piece with the
                    // same percent overwrites its own slot while mHughIndex stays put.
                    copyChunk(data,3,DATA_SIZE);
					if(mLastParcent<parcent){
						mHughIndex+=DATA_SIZE;
					}
					mLastParcent=parcent;
					SingleDialog.getInstance().setProgress(parcent);
				}
				break;
			case 2:
				if(mHughData!=null){
                    Log.i("debug", "[" + Thread.currentThread().getName()
                            + "]Sync updateHughData[2]: " + System.currentTimeMillis() + ", " + receiveData.getData().length + ", mHughIndex : " + mHughIndex);
                    try{
						// The last piece fills what is left of mHughTotal; copyChunk clips this to
						// what the piece actually carries.
						int tmpLen=mHughTotal-mHughIndex;
						copyChunk(data,3,tmpLen);
						mHughIndex+=tmpLen;
					}catch (Exception e){
						e.printStackTrace();
					}
					SingleDialog.getInstance().closeProgressDlg();
					// The rebuilt message keeps the addressing of the wrapper and takes data[0] as
					// its result, so parserDCData routes it like a single-frame reply.
					ReceiveData reData=new ReceiveData();
					reData.type=receiveData.type;
					reData.hostAddress=receiveData.hostAddress;
					reData.ioAddress=receiveData.ioAddress;
					reData.result=(byte)(data[0]&0xFF);
					reData.data=mHughData;
					parserDCData(reData);
					// Cleared only after dispatch, so from here on a new first piece is accepted.
					mHughData=null;
				}
				break;
		}
	}

	/**
	 * Copies into mHughData at mHughIndex without moving the index. The count is clipped to len,
	 * to the bytes left in src after srcPos and to the room left in the buffer. The count is
	 * returned; when any of these is used up it is zero or negative and nothing is copied.
	 * mHughData must be non-null.
	 */
	private int copyChunk(byte[] src, int srcPos, int len) {
		if (mHughIndex < 0 || srcPos > src.length) return 0;
		int n = Math.min(len, Math.min(src.length - srcPos, mHughData.length - mHughIndex));
		if (n > 0) {
			System.arraycopy(src, srcPos, mHughData, mHughIndex, n);
		}
		return n;
	}

	/**
	 * Compares the device's floor plan GUID with the one loaded locally. Equal ends the sync;
	 * different asks for the full plan, whose reply is handled by updateFloorPlan.
	 */
	private void updateFloorPlanGuid(ReceiveData receiveData) {
        Log.i("debug", "Auto Sync [BT - connected] updateFloorPlanGuid : " + System.currentTimeMillis());
		// Decoded with the platform default charset and compared exactly, so any extra byte makes
		// the GUIDs differ.
		String strGUID=new String(receiveData.data);
		EquipManager equipManager=EquipManager.getInstance();
		if(equipManager.getFloorPlanGUID().equals(strGUID)){
			SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
				public void run() {
					SingleState singleState = SingleState.getInstance();
					BaseActivity baseActivity = singleState.getCurrentActivity();
					baseActivity.closeSyncNotifyDialog();
					// The sync-done dialog appears only when SingleState flags a floor plan sync;
					// without that flag the BT listener's connection process continues instead,
					// and with it the flag is cleared.
					if (singleState.isSyncFloorPlan()) {
						baseActivity.showSyncDoneNotifyDialog(baseActivity.getResources().getString(R.string.syncfloorplandone), true);
					}
					if (baseActivity instanceof SetupFloorPlanActivity) {
						((SetupFloorPlanActivity) baseActivity).closeDCSync();
					}
					BTListener btListener = ConnectControl.getInstance().getListener();
					if (btListener != null && !singleState.isSyncFloorPlan()) {
						btListener.connectionProcess();
					} else {
						singleState.setSyncFloorPlan(false);
					}
				}
			});
		}else{
			final BaseActivity activity=SingleState.getInstance().getCurrentActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A progress dialog is shown before the full plan is requested at ioAddress 3.
					SingleDialog.getInstance().showProgressDlg(activity.getString(R.string.syningfloorplan));
					SendData sendData = new SendData();
					sendData.type = Equip.DEVICE_TYPE_DC;
					sendData.operate = Equip.OPEATOR_DC_GET_FLOORPLAN;
					sendData.ioAddress = 3;
					UIControl.getInstance().send(sendData);
				}
			});
		}
	}

	/**
	 * Saves the downloaded plan as DCFloorPlan.json in the app files directory and reloads
	 * EquipManager from it. It then updates the screen and the BT listener the same way as the
	 * equal-GUID path of updateFloorPlanGuid.
	 */
	private void updateFloorPlan(ReceiveData receiveData) {
		final SingleState singleState=SingleState.getInstance();
		final BaseActivity baseActivity=singleState.getCurrentActivity();

		String str = baseActivity.getFilesDir().getPath() + "/DCFloorPlan.json";
		File file = new File(str);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// A failed write is only logged; the load below still reads whatever file is on disk.
		try(FileOutputStream fos = new FileOutputStream(str)){
		    fos.write(receiveData.data);
		    fos.flush();
		}catch(Exception er){		    
		    er.printStackTrace();
		}
		
		EquipManager equipManager=EquipManager.getInstance();
		equipManager.loadFloorPlanFile("DCFloorPlan.json");
		
		// The warning light state kept in SingleState is applied again to the newly loaded item.
		EquipItem warningItem=equipManager.getEquipFormID("Warning Light");
		if(warningItem!=null) warningItem.setState(singleState.getWarningLight()?1:0);
		
		baseActivity.runOnUiThread(new Runnable() {
			public void run() {
				BaseActivity currentActivity = singleState.getCurrentActivity();
				// The dialog's second argument follows the floor plan sync flag.
				if (singleState.isSyncFloorPlan()) {
					currentActivity.showSyncDoneNotifyDialog(currentActivity.getResources().getString(R.string.syncfloorplandone), true);
				}else{
					currentActivity.showSyncDoneNotifyDialog(currentActivity.getResources().getString(R.string.syncfloorplandone), false);
				}

                Log.i("debug", "Auto Sync [BT - manual sync finish]: " + System.currentTimeMillis());

				if(currentActivity instanceof SetupFloorPlanActivity) {
                    ((SetupFloorPlanActivity) currentActivity).closeDCSync();

				}

				AppManager appManager = AppManager.getInstance();
				appManager.resetSelected();
			}

		});

        // Blocks the receiving thread for 500 ms after posting the UI work and before the
        // connection step runs.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BTListener btListener = ConnectControl.getInstance().getListener();
        // After a flagged floor plan sync the flag is cleared instead of the connection process
        // continuing.
        if (btListener != null && !singleState.isSyncFloorPlan()) {
            btListener.connectionProcess();
        } else {
            singleState.setSyncFloorPlan(false);
        }

	}

	/**
	 * Layout, at least 10 bytes: data[0] is the week value, bytes 1-4 the start time and 5-8 the
	 * end time as big-endian 32-bit ints, and data[9] the schedule mode (nonzero means on). A
	 * missing Generator item or a short reply is ignored.
	 */
	private void updateGeneratorSchdule(ReceiveData receiveData) {
		byte[] data=receiveData.getData();

		EquipManager equipManager=EquipManager.getInstance();
		GeneratorItem generatorItem=(GeneratorItem)equipManager.getEquipFormID("Generator");

		if (generatorItem == null) return;
		if (data.length < 10) return;

		if(data[9]==0){
			generatorItem.setSchduleMode(false);
		}else{
			generatorItem.setSchduleMode(true);
		}
		
		// The first byte is left unmasked because shifting it by 24 puts its sign bit in the right
		// place; for example 00 00 0E 10 gives 3600.
		int startTime=((data[1]<<24)+((data[2]&0xFF)<<16)+((data[3]&0xFF)<<8)+(data[4]&0xFF));
		int endTime=((data[5]<<24)+((data[6]&0xFF)<<16)+((data[7]&0xFF)<<8)+(data[8]&0xFF));
		
		generatorItem.setSchduleWeek(data[0]&0xFF);
		generatorItem.setSchduleStartTime(startTime);
		generatorItem.setSchduleEndTime(endTime);
		
		final BaseActivity baseActivity=SingleState.getInstance().getCurrentActivity();
		
		// Only the two generator screens are refreshed; the runnable reads the current activity
		// again because it may have changed before the runnable runs.
		if(baseActivity.getType()==BaseActivity.GENERATOR_VIEW || baseActivity.getType()==BaseActivity.GENERATOR_SCHDULE){
			baseActivity.runOnUiThread(new Runnable() {
				public void run() {
					BaseActivity currentActivity = SingleState.getInstance().getCurrentActivity();
					if(currentActivity.getType()==BaseActivity.GENERATOR_VIEW){
						((GeneratorActivity)currentActivity).closeProgress();
					}
					currentActivity.update();
				}

			});
		}		
	}
	
	/**
	 * Replies under 56 bytes mark the device as using the old schedule format and only refresh the
	 * screen. The full layout is 4 per-unit schedule bytes for HVAC 1-4, then four 13-byte blocks
	 * at offset 4+13j, so block 3 ends at byte 55.
	 */
	private void updateHVACSchdule(ReceiveData receiveData) {
		byte[] data=receiveData.getData();
		SingleState singleState=SingleState.getInstance();
		if(data.length<56){
			singleState.setOldHVACSchedule(true);
			final BaseActivity baseActivity=SingleState.getInstance().getCurrentActivity();
			
			if(baseActivity.getType()==BaseActivity.HVAC_VIEW || baseActivity.getType()==BaseActivity.HVAC_SCHDULE){
				baseActivity.runOnUiThread(new Runnable() {
					public void run() {
						BaseActivity currentActivity = SingleState.getInstance().getCurrentActivity();
						if(currentActivity.getType()==BaseActivity.HVAC_VIEW){
							((HVACActivity)currentActivity).closeProgress();
						}
						currentActivity.update();
					}
				});
			}			
			return;
		}
		singleState.setOldHVACSchedule(false);
		
		EquipManager equipManager=EquipManager.getInstance();
		HVACItem item;
		int i=0;
		String[] hvacItemNames={"HVAC 1","HVAC 2","HVAC 3","HVAC 4"};
		// Names map to data[0..3] by position; i advances even when an item is missing, so later
		// units still get their own byte.
		for (String strName : hvacItemNames) {
			item=(HVACItem)equipManager.getEquipFormID(strName);
			if(item!=null){
				item.setSchedule(data[i]);
			}
			i++;
		}
		
		HVACSchdule hvacSchdule=HVACSchdule.getInstnace();
		int startIndex,leng;
		leng=13;
		
		int tempA,tempB;
		boolean ability;
		int startTime,endTime;
		// each block: 2 leading bytes, start time, end time, temp A, temp B, enable flag
		for (int j = 0; j < 4; j++) {
			// The two leading bytes of each block are not read; the times are big-endian ints at
			// offsets +2 and +6.
			startIndex=4+j*leng;
			startTime=((data[startIndex+2]<<24)+((data[startIndex+3]&0xFF)<<16)+((data[startIndex+4]&0xFF)<<8)+(data[startIndex+5]&0xFF));
			endTime=((data[startIndex+6]<<24)+((data[startIndex+7]&0xFF)<<16)+((data[startIndex+8]&0xFF)<<8)+(data[startIndex+9]&0xFF));
			
			tempA=(data[startIndex+10]&0xFF);
			tempB=(data[startIndex+11]&0xFF);
			ability=((data[startIndex+12]&0xFF)==0)?false:true;
					
			hvacSchdule.setStartTime(j, startTime);
			hvacSchdule.setEndTime(j, endTime);
			hvacSchdule.setTempA(j, tempA);
			hvacSchdule.setTempB(j, tempB);
			hvacSchdule.setAbility(j, ability);
		}		
		
		final BaseActivity baseActivity=SingleState.getInstance().getCurrentActivity();
		
		if(baseActivity.getType()==BaseActivity.HVAC_VIEW || baseActivity.getType()==BaseActivity.HVAC_SCHDULE){
			baseActivity.runOnUiThread(new Runnable() {
				public void run() {
					BaseActivity currentActivity = SingleState.getInstance().getCurrentActivity();
					if(currentActivity.getType()==BaseActivity.HVAC_VIEW){
						((HVACActivity)currentActivity).closeProgress();
					}
					currentActivity.update();
				}

			});
		}	
	}	
	
	/**
	 * Layout: data[0] is the dimmer count, then one record per dimmer holding channel, state,
	 * level and, when records are longer than three bytes, a new-device byte. Record length is
	 * data.length / count: 13 bytes for 3 dimmers gives 4, and 10 bytes gives 3.
	 */
	private void updateDimmerState(ReceiveData receiveData) {
		byte[] data=receiveData.getData();
		EquipManager equipManager = EquipManager.getInstance();
		byte dimmerCount=data[0];
		UIControl uiControl=UIControl.getInstance();
		// An empty report still clears the first-send flag.
		if(dimmerCount==0){
			if(uiControl.isFristSend()) uiControl.setFristSend(false);
			return;
		}
		int leng=(data.length)/dimmerCount;
		byte chanel,state,level,isNew;
		DimmerLightItem dimmerLightItem;
		int index=1;
		for (int i=0; i<dimmerCount; i++) {
			// Stops at the first record that lacks its level byte.
			if(index+(leng*i)+2>=data.length) break;
			chanel=data[index+(leng*i)];
			state=data[index+(leng*i)+1];
			level=data[index+(leng*i)+2];
			isNew=0;
			if(leng>3 && index+(leng*i)+3<data.length){
				isNew=data[index+(leng*i)+3];
			}
			dimmerLightItem=(DimmerLightItem)equipManager.getEquip(Equip.DEVICE_TYPE_DIMMER, chanel);
			if(dimmerLightItem!=null) {
                dimmerLightItem.setState(state);
                // The level is doubled to get the item's value.
                dimmerLightItem.setValue(level * 2);
                // Support is set when the extra byte is 0 or absent; only supported dimmers count
                // toward the Interior Lights summary.
                dimmerLightItem.setSupport(isNew == 0);
            }
		}
        // Recomputes the Interior Lights summary from the updated dimmers.
        checkInteriorLightState(null);
		final BaseActivity baseActivity=SingleState.getInstance().getCurrentActivity();
		
		if(baseActivity.getType()==BaseActivity.LIGHT_VIEW){
			baseActivity.runOnUiThread(new Runnable() {
				public void run() {
					SingleState.getInstance().getCurrentActivity().update();
				}

			});
		}	
		
		if(uiControl.isFristSend()) uiControl.setFristSend(false);

		// When the send state is 2, a BCM function status request is written without queueing and
		// the state is reset to 0.
		if(uiControl.getSendState()==2){
			SendData sendData=new SendData();
			sendData.type=Equip.DEVICE_TYPE_GET_STATUS;
			sendData.data=new byte[]{Equip.DEVICE_TYPE_BCM_FUNCTION};
			UIControl.getInstance().sendSingle(sendData);
			UIControl.getInstance().setSendState(0);
		}
	}

	/**
	 * For a matching interior light message it sets the four light groups and every supported
	 * dimmer on or off from data[0]. Otherwise it turns Interior Lights on when any of them is on
	 * and off when none is. In this file it is only called with null, so the second branch runs.
	 */
	private void checkInteriorLightState(ReceiveData receiveData) {
		EquipManager equipManager=EquipManager.getInstance();
		LightItem interiorItem=(LightItem)equipManager. getEquipFormID("Interior Lights");
		LightItem light_item_1=(LightItem)equipManager.getEquipFormID("Light Group 1");
		LightItem light_item_2=(LightItem)equipManager.getEquipFormID("Light Group 2");
		LightItem light_item_3=(LightItem)equipManager.getEquipFormID("Light Group 3");
		LightItem light_item_4=(LightItem)equipManager.getEquipFormID("Light Group 4");

		ArrayList<DimmerLightItem> mDimmerlist = equipManager.getEquipArrayFormID("Dimmer");

		// Missing groups are added as null and skipped below.
		ArrayList<EquipItem> mlightItemList=new ArrayList<EquipItem>();
		mlightItemList.add(light_item_1);
		mlightItemList.add(light_item_2);
		mlightItemList.add(light_item_3);
		mlightItemList.add(light_item_4);

		for (int i = 0; i < mDimmerlist.size(); i++) {
			if (mDimmerlist.get(i).getSupport()) {
				mlightItemList.add(mDimmerlist.get(i));
			}
		}

		boolean isOff=true;
		
		if(receiveData != null && receiveData.type==Equip.DEVICE_TYPE_LIGHT && receiveData.ioAddress==Equip.DEVICE_IO_LIGHT_INTERIOR){
			for (int i = 0; i < mlightItemList.size(); i++) {
				if(mlightItemList.get(i)!=null) {
					boolean stateFlag=false;
					if(receiveData.getData()[0]==1){
						stateFlag=true;
					}
					mlightItemList.get(i).setState(stateFlag ? 1 : 0);
				}
			}
		}else{
			for (int i = 0; i < mlightItemList.size(); i++) {
                if(mlightItemList.get(i)!=null && mlightItemList.get(i).getState()!=0){
                    isOff=false;
                }
            }

			if(interiorItem!=null){
				if(isOff){
					interiorItem.setState(0);
				}else{
					interiorItem.setState(1);
				}
			}
		}
		final BaseActivity baseActivity=SingleState.getInstance().getCurrentActivity();
		if(baseActivity.getType()==BaseActivity.LIGHT_VIEW){
			baseActivity.runOnUiThread(new Runnable() {
				public void run() {
					SingleState.getInstance().getCurrentActivity().update();
				}

			});
		}
	}	
	
	/**
	 * Unpacks a bundle: a little-endian 16-bit message count, then each message as a little-endian
	 * 16-bit size followed by that many bytes. Each message is decoded and fed into RVCanReceive
	 * as if it had arrived alone, e.g. 02 00 | 05 00 + 5 bytes | 03 00 + 3 bytes.
	 */
	private void updateCurrentState(ReceiveData receiveData) {
		byte[] data=receiveData.getData();
		int index=0;
		if(data.length<2) return;
		int count=((data[1]&0xFF)<<8)+(data[0]&0xFF);
		index+=2;
		for (int i = 0; i < count; i++) {
			
			// A truncated size or body ends the loop; messages already handled stay applied.
			if(index+2>data.length) break;
			int size=((data[index+1]&0xFF)<<8)+(data[index]&0xFF);
			if(index+2+size>data.length) break;
            byte[] tmpBuff = new byte[size];
            System.arraycopy(data, index+2, tmpBuff, 0, size);
			
            ReceiveData tmpReceiveData = new ReceiveData();
            tmpReceiveData.fromBytes(tmpBuff);
            RVCanReceive.getInstance().recive(tmpReceiveData);
            index+=(size+2);
		}
		
		UIControl uiControl = UIControl.getInstance();
		// During the first send, a BCM notifications status request follows without queueing.
		if(uiControl.isFristSend()){
			SendData sendData=new SendData();
			sendData.type=Equip.DEVICE_TYPE_GET_STATUS;
			sendData.data=new byte[]{Equip.DEVICE_TYPE_BCM_NOTIFICATIONS};
			UIControl.getInstance().sendSingle(sendData);
		}
		

	}

	/**
	 * data[0] equal to 1 shows the schedule-active dialog and any other value closes it; an empty
	 * payload is ignored.
	 */
	private void updateDCNotification(final ReceiveData receiveData) {
		if (receiveData.getData().length == 0) return;
		
		
		SingleState.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {

				byte data = (byte)(receiveData.getData()[0]&0xFF);
				SingleDialog singleDialog=SingleDialog.getInstance();

				if (data==1) {
					singleDialog.showSchduleActivedDlg();		
				} else {
					singleDialog.closeSchduleActivedDlg();		
				}
				
			}

		});		
		
	}

	/**
	 * Replaces the reassembly buffer; setting null lets the next first piece start a new transfer.
	 */
	public void setHughData(byte[] data) {
		this.mHughData=data;
	}
}
