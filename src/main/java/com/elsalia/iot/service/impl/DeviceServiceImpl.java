/*
 * Runs the device side of the IoT link. login posts the customer's mail, AES-encrypted password
 * and version data over HTTPS, and on response code 0121 copies the returned platform credentials
 * into the DeviceVo and connects through the inherited connect. Connecting installs a
 * DcAppCommandCallback, which turns incoming commands into JSON event strings for every
 * CommandDispatcher listener and caches the floor-plan GUID shared with syncFloorPlan and
 * getFloorPlanGUID. Publishing methods check the connection and answer with CommonUtil
 * response-code JSON.
 */
package com.elsalia.iot.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.iotf.client.device.Command;
import com.ibm.iotf.client.device.CommandCallback;
import com.ibm.iotf.client.device.DeviceClient;
import com.elsalia.iot.device.CommandDispatcher;
import com.elsalia.iot.device.CommandListener;
import com.elsalia.iot.payload.TransferContext;
import com.elsalia.iot.payload.Transferable;
import com.elsalia.iot.service.AbstractDeviceService;
import com.elsalia.iot.ssl.Tls12SocketFactory;
import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.FloorPlanInfoVo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DeviceServiceImpl extends AbstractDeviceService{
	/**
	 * Read once when the instance is created; login(String, DeviceVo) overwrites it, and the new
	 * host stays in place for later login calls on this instance.
	 */
	String bluemixServerHost =CommonUtil.getBluemixServerProperty();
	private TransferContext transferContext = new TransferContext();
	/**
	 * Supplies topic names and wraps payloads for every publish; syncFloorPlan also asks
	 * transferContext for the transfer type to pick a format.
	 */
	private Transferable transferable = transferContext.getTransferable();
	// AES 加密模組
	private SecretKey key = new SecretKeySpec((ConstUtil.TRANSFER_KEY).getBytes(), "AES");
	/**
	 * Together with key, this is used by CommonUtil.Encrypt in login; the byte values come from
	 * the platform default charset applied to the constants.
	 */
	private IvParameterSpec ips= new IvParameterSpec(ConstUtil.TRANSFER_IV_PARAMETER.getBytes());	// Cipher 物件的初始化參數
	// 接收 Device Client 的 Command
	private static class DcAppCommandCallback implements CommandCallback, Runnable {
		/**
		 * Refilled from CommandDispatcher on each notifySysCommand call.
		 */
		private Enumeration listenertList = null;
		/**
		 * Null means the floor-plan GUID is not known yet; it is filled by a GUID response
		 * command, by syncFloorPlan, or by a successful login.
		 */
		private String dcGUID = null;
		private Transferable transferable = (new TransferContext()).getTransferable();	// 先建立預設dc 
	    private SecretKey key = new SecretKeySpec((ConstUtil.TRANSFER_KEY).getBytes(), "AES");
	    private IvParameterSpec ips= new IvParameterSpec(ConstUtil.TRANSFER_IV_PARAMETER.getBytes());
	    private BlockingQueue<Command> queue = new LinkedBlockingQueue<Command>();
	    private DeviceClient deviceClient;
		public DcAppCommandCallback(DeviceClient dcDeviceClient) {this.deviceClient = dcDeviceClient;}
		public String getDcGUID() {return dcGUID;}
		public void setDcGUID(String dcGUID) {this.dcGUID = dcGUID;}
		
		@Override
		public void processCommand(Command receivedCommand) {
			String command = receivedCommand.getCommand();
			String data = receivedCommand.getPayload();
			JsonParser parser = new JsonParser();
			JsonObject commandObject = null;
			Map<String, String> commandParams = null;
			
			// This if has no else, so the command is also tested against the branches below.
			if(command.equals("dc-get-fp-guid-response")){
				getGUIDCommand(data);
			}
			//檢查是否為Portal Command -> 符合Portal Command 格式
			if(!receivedCommand.getCommand().equals(ConstUtil.COMMAND_DEVICE) && 
			   !receivedCommand.getCommand().equals(ConstUtil.COMMAND_PORTAL)) {

				//DeviceProcess
				if(receivedCommand.getCommand().equals(ConstUtil.COMMAND_UPDATEPASSWORDCONFIRM)){
					// The password fields arrive encrypted and are decrypted with the same key and
					// IV that login uses to encrypt, before the map is turned into JSON and sent
					// to the listeners.
					try {
						commandParams = new HashMap<String, String>();
						commandObject = parser.parse(data).getAsJsonObject();
						
						
						String password = CommonUtil.verifyObjValue(commandObject, "password");
						String newPassword = CommonUtil.verifyObjValue(commandObject, "newpassword");
						
						commandParams.put("ResponseCode", CommonUtil.verifyObjValue(commandObject, "ResponseCode"));
						commandParams.put("ResponseStatus", CommonUtil.verifyObjValue(commandObject, "ResponseStatus"));
						commandParams.put("mail", CommonUtil.verifyObjValue(commandObject, "mail"));
						commandParams.put("password", CommonUtil.Decrypt(key, ips, password));
						commandParams.put("newpassword", CommonUtil.Decrypt(key, ips, newPassword));
						
						// Parse or decrypt failures are printed here and no listener is notified.
						notifySysCommand(transferable.getDeviceProcessCommand(CommonUtil.mapToJsonFormat(commandParams)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{ //Device Client Command
				// The payload must be a JSON object; anything else makes getAsJsonObject throw out
				// of processCommand, because this branch has no catch.
				commandObject = parser.parse(data).getAsJsonObject();
				// Listeners receive the command name inside the payload, for example {"a":1} on
				// the device command becomes {"a":1,"command_source":<that command name>}.
				commandObject.addProperty("command_source", receivedCommand.getCommand());
				notifySysCommand( transferable.getDeviceProcessCommand(commandObject.toString()) );
			}
		}
		
		private void getGUIDCommand(String data){
			// transferable extracts the GUID from the response payload; it replaces any value
			// already cached.
			dcGUID = transferable.getDeviceFloorPlanGUID(data);
		}
		
		private void processBackupCommand() {
			
		}
		
		private void processRestoreCommand(Command command) {
			
		}

		@Override
		public void run() {
			Command command;
			for(;;) {
				try {
					//從Queue取出Command
					command = queue.take();
					
					if(command.getCommand().equalsIgnoreCase(ConstUtil.NOTIFY_COMMAND_NAME)) {
					} else if(command.getCommand().equalsIgnoreCase(ConstUtil.STATUS_COMMAND_NAME)) {
					}
				} catch(InterruptedException e) {
					e.printStackTrace();
					// An interrupt is printed and ignored, so the loop goes back to waiting on the
					// queue.
					continue;
				}
			}
		}
		
		//Notify System Event or Device Event
		private void notifySysCommand(String event) {
			CommandListener sysListener = null;
			//Set Callback of command observable
			listenertList = CommandDispatcher.commandListeners();
			//接收通知
			while(listenertList.hasMoreElements()) {
				sysListener = (CommandListener)listenertList.nextElement();
				// Each listener gets the same event string in enumeration order; an exception from
				// one listener stops the rest and propagates to processCommand.
				sysListener.processSysCommand(event);
			}
		}
	}
	
    /**
     * Null until setIoVCommandCallBack runs during connect; login, syncFloorPlan and
     * getFloorPlanGUID dereference it, so they need a connect that has reached that step.
     */
    DcAppCommandCallback dcAppCallBack = null;
	@Override
	public void setIoVCommandCallBack() {
		// The new callback is registered on the client and also started on its own thread, where
		// run() blocks on the callback's queue.
		dcAppCallBack = new DcAppCommandCallback(dcDeviceClient);
		dcDeviceClient.setCommandCallback(dcAppCallBack);
		new Thread(dcAppCallBack).start();
	}

	@Override
	public String fireIoVEvents(String eventJsonStr) throws Exception {
		String statusJsonStr = null;
		
		// Without a connection nothing is published and code 1011 is returned instead of throwing.
		if(super.isConnected()) {
			dcDeviceClient.publishEvent(
				transferable.getDeviceIoTEventTopicName(), 
				transferable.getDeviceIoTEventEventData(eventJsonStr), 
				ConstUtil.QOS_LEVEL);
			statusJsonStr = CommonUtil.responseCodeStatus("0000", "Success");
		} else {
			statusJsonStr = CommonUtil.responseCodeStatus("1011", "IoT Not Connect");
		}
		
		return statusJsonStr;
	}

	@Override
	public String syncFloorPlan(String floorPlanJson) throws Exception {
		String transferableEventDataJsonStr = "";
		//檢查是否有連到IBM Bluemix
		if(!(super.isConnected())) {
			return CommonUtil.responseCodeStatus("1011", "IoT Not Connect");
		}
		// Only fields of FloorPlanInfoVo marked with @Expose are filled from the JSON.
		Gson floorplanGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		//取出floorplan的GUID
		FloorPlanInfoVo fpivo = floorplanGson.fromJson(floorPlanJson, FloorPlanInfoVo.class);
		// Caching the GUID here lets getFloorPlanGUID answer directly without asking the platform.
		dcAppCallBack.setDcGUID(fpivo.getGuid());
		
		JsonObject transData = new JsonObject();
		transData.addProperty("transferabledevicetype", dcDeviceClient.getDeviceType());
		transData.addProperty("transferabledeviceid", dcDeviceClient.getDeviceId());
		transData.addProperty("floorplanjsonstr", floorPlanJson);
		
		boolean syncFloorPlanStatus = false;
		// The native transfer type publishes transData as-is on the SYNC_FLOOR_PLAN event; any
		// other type lets transferable choose the topic and wrap the payload.
		if(transferContext.getTransferType() == ConstUtil.TRANSFER_TYPE_NATIVE) {
			syncFloorPlanStatus = dcDeviceClient.publishEvent(ConstUtil.SYNC_FLOOR_PLAN, 
											transData.toString(), 
											ConstUtil.QOS_LEVEL);
		}
		else {
			syncFloorPlanStatus = dcDeviceClient.publishEvent(transferable.getSyncFloorPlanTopicName(), 
					transferable.getSyncFloorPlanEventData(transData.toString()), 
					ConstUtil.QOS_LEVEL);
		}
		// The boolean returned by publishEvent selects the reply: true gives 0141, false gives
		// 0142.
		transferableEventDataJsonStr = syncFloorPlanStatus ? 
									   CommonUtil.responseCodeStatus("0141", "Sync Floor Plan Success"):
									   CommonUtil.responseCodeStatus("0142", "Sync Floor Plan Fail");
		
		return transferableEventDataJsonStr;
	}
	
	/**
	 * Static, so it holds the DeviceVo of the last successful login made through any instance.
	 */
	static DeviceVo deviceVo;
	@Override
	public String login(String bluemixServerIp, DeviceVo deviceVo) throws Exception {
		bluemixServerHost =bluemixServerIp;
		return login(deviceVo);
	}
	@Override
	public String login(DeviceVo deviceVo) throws Exception {
	
		 URL url = new URL(bluemixServerHost + ConstUtil.VERIFYACCOUNTDEVICE);
   	 	
   	 	// setDefaultSSLSocketFactory is JVM-wide, so every HttpsURLConnection opened later in the
   	 	// process also uses this TLSv1.2 factory with default key and trust managers.
   	 	SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));
   	 	HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

		// 设置通用的请求属性
		connection.setRequestMethod("POST");		// send data by post
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("username", ConstUtil.HEADER_USERNAME);
		connection.setRequestProperty("password", ConstUtil.HEADER_PASSWORD);
		connection.setDoOutput(true);
		
		DataOutputStream outputStrem = null;
		BufferedReader in = null;
		try {
			JsonObject stringData = new JsonObject();
			// The password is AES-encrypted with key and ips before being sent; the other fields
			// are sent as plain text.
			stringData.addProperty("mail", deviceVo.getCustomer().getMail());
			stringData.addProperty("password", CommonUtil.Encrypt(key, ips, deviceVo.getCustomer().getPassword()));
			stringData.addProperty("dcid", deviceVo.getDCID());
			stringData.addProperty("dcVersion", deviceVo.getDCVersion());
			stringData.addProperty("appDeviceVersion", deviceVo.getAppVersion());
			stringData.addProperty("bcmVersion", deviceVo.getBCMVersion());
			// 获取URLConnection对象对应的输出流
			outputStrem = new DataOutputStream(connection.getOutputStream());
			// 发送请求参数,write的参数是byte[]数组，故用getBytes()将其转换为byte
			outputStrem.write(stringData.toString().getBytes("utf-8"));	
			
	        // 送出資料
			outputStrem.flush();
	        outputStrem.close();
			
			// 获得响应码，连接状态
			connection.getResponseCode();
			
			// 接受返回结果
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// 读取URL的响应
			String lineStr;
			StringBuffer responseSB = new StringBuffer();
			// readLine strips line breaks, so a response spread over several lines is joined into
			// one JSON string before parsing.
			while ((lineStr = in.readLine()) != null) { 
				responseSB.append(lineStr); 
			}
			in.close();
			
			JsonParser parser = new JsonParser();
			JsonObject registerObject = parser.parse(responseSB.toString()).getAsJsonObject();
			
			if(!registerObject.isJsonNull()) {
				String responseCode = CommonUtil.verifyObjValue(registerObject, "ResponseCode");
				String responseStatus = CommonUtil.verifyObjValue(registerObject, "ResponseStatus");
				// Only 0121 triggers a connection: the first element of the Result array provides
				// the platform credentials. Any other code is passed back to the caller unchanged.
				if(responseCode.equals("0121")) {
					JsonArray resultArray = registerObject.getAsJsonArray("Result");
					JsonObject resultObject = (JsonObject)resultArray.get(0);
					String IBOrgID = CommonUtil.verifyObjValue(resultObject, "IBOrgID");
					String IBAuthMethod = CommonUtil.verifyObjValue(resultObject, "IBAuthMethod");
					String IBAuthToken = CommonUtil.verifyObjValue(resultObject, "IBAuthToken");
					String IBDeviceType = CommonUtil.verifyObjValue(resultObject, "IBDeviceType");
					String IBDeviceID = CommonUtil.verifyObjValue(resultObject, "IBDeviceID");
					String guid = CommonUtil.verifyObjValue(resultObject, "Guid");
				
					deviceVo.setIBOrgID(IBOrgID);
					deviceVo.setIBAuthMethod(IBAuthMethod);
					deviceVo.setIBAuthToken(IBAuthToken);
					deviceVo.setIBDeviceType(IBDeviceType);
					deviceVo.setIBDeviceID(IBDeviceID);
					deviceVo.setIBCleanSession("true"); // 确保清除上一次的连线资料
					
					// The order matters: connect creates dcDeviceClient and dcAppCallBack, which
					// updateLoginDate and setDcGUID need on the next lines.
					this.connect(deviceVo);
					updateLoginDate(deviceVo);
					dcAppCallBack.setDcGUID(guid);
					DeviceServiceImpl.deviceVo =deviceVo;
				}
				
				// The server's own code and status are returned on success and on rejection alike.
				return CommonUtil.responseCodeStatus(responseCode, responseStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(outputStrem!=null)
			{
				outputStrem.close();
			}
			if(in!=null)
			{
				in.close();
			}
		}
		
		// Reached only after an exception, so callers must treat null as a failed login.
		return null;
	}
	
	@Override
	public String logout() throws Exception {
		// Closes the platform connection but leaves the cached GUID and the static deviceVo as
		// they are.
		disconnect();
		return CommonUtil.responseCodeStatus("0128", "Logout Success");
	}
	/**
	 * Returns the publish result, or false when publishing throws.
	 */
	private boolean updateLoginDate(DeviceVo deviceVo) {
		boolean status = false;

		try {
			//更新登陸時間
			status = dcDeviceClient.publishEvent(transferable.getDeviceUpdateLoginDateTopicName(), 
							transferable.getDeviceUpdLoginDateEventData(deviceVo), ConstUtil.QOS_LEVEL);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}
	@Override
	public String getFloorPlanGUID() throws Exception {
		String status = null;
		String guid = dcAppCallBack.getDcGUID();
		// With no cached GUID, a request event with a null payload is published and code 0000 is
		// returned without a GUID. The answer arrives later as the dc-get-fp-guid-response
		// command, which processCommand stores, so a second call then returns it through
		// responseResult.
		if(guid == null) {
			if(super.isConnected()) {
				dcDeviceClient.publishEvent(ConstUtil.DC_GET_FLOOR_PLAN_ID, null, ConstUtil.QOS_LEVEL);
				status = CommonUtil.responseCodeStatus("0000", "Success");
			} else {
				status = CommonUtil.responseCodeStatus("1011", "IoT Not Connect");
			}
		} else {
			status = CommonUtil.responseResult("0000", "Success", guid);
		}
		
		return status;
	}

	@Override
	public void disconnect() throws Exception {
		super.disconnect();
	}

}
