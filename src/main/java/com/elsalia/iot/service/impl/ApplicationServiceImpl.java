/*
 * Signs a mobile app in to a remote account server over HTTPS, then links it through the inherited
 * IoT applicationClient to one device and trades events and commands with it. register, login,
 * forgetPassword and updateNotificationFlag each POST a JSON body and turn the reply's
 * ResponseCode and ResponseStatus into the returned string. When the device is online, login also
 * builds the connection settings, connects and publishes a login-date event. setIoVCommandCallBack
 * installs two callbacks whose worker threads drain queues that the client fills, pass payloads to
 * the registered EventListeners, and store floor-plan replies for getFloorPlanGUID and
 * getLocalFloorPlan to poll. The static applicationVo and calendarLogin are written at login and
 * read by the event callback to decide whether a newer login from another app should end this
 * connection.
 */
package com.elsalia.iot.service.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.iotf.client.app.ApplicationClient;
import com.ibm.iotf.client.app.ApplicationStatus;
import com.ibm.iotf.client.app.Command;
import com.ibm.iotf.client.app.DeviceStatus;
import com.ibm.iotf.client.app.Event;
import com.ibm.iotf.client.app.EventCallback;
import com.ibm.iotf.client.app.StatusCallback;
import com.elsalia.iot.payload.TransferContext;
import com.elsalia.iot.payload.Transferable;
import com.elsalia.iot.remoteapp.EventDispatcher;
import com.elsalia.iot.remoteapp.EventListener;
import com.elsalia.iot.service.AbstractApplicationService;
import com.elsalia.iot.ssl.Tls12SocketFactory;
import com.elsalia.iot.util.CommonUtil;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DealerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ApplicationServiceImpl extends AbstractApplicationService{
	/**
	 * Settings from the last successful login. It is static so the nested static
	 * RemoteEventCallback can compare its IBID with the appid in a remote-disconnect payload.
	 */
	static IBApplicationVo applicationVo;
	/**
	 * Login time parsed from the login reply's LoginTime. A remote-disconnect notice only ends
	 * this connection if its own LoginTime compares later than this value.
	 */
	static Calendar calendarLogin;
	/**
	 * Mobile data of the last login that reached an online device; login stores it only after
	 * super.connect and updateLoginDate have run.
	 */
	static MobileVo mobileVo;
	/**
	 * Set by setIoVCommandCallBack. getFloorPlanGUID and getLocalFloorPlan read replies from it,
	 * so that call has to come before them.
	 */
	RemoteEventCallback remoteCallBack=null;
	/**
	 * Base URL that endpoint path constants are appended to. The overloads that take a host
	 * overwrite it, and the new value stays for every later call on this instance.
	 */
	String bluemixServerHost=CommonUtil.getBluemixServerProperty();
	/**
	 * Supplies topic names and builds the outgoing event and command payloads; the event callback
	 * uses its own copy to unpack replies.
	 */
	private Transferable transferable=new TransferContext().getTransferable();
	/**
	 * AES key and IV built from the bytes of constant strings; CommonUtil.Encrypt uses both on
	 * every password before it leaves the app.
	 */
	private SecretKey key = new SecretKeySpec(ConstUtil.TRANSFER_KEY.getBytes(), "AES");
	private IvParameterSpec ips = new IvParameterSpec(ConstUtil.TRANSFER_IV_PARAMETER.getBytes());
	@Override
	public void disconnect() throws Exception {
		super.disconnect();
	}
	// Only reports the current connection state; no reconnect is attempted.
	private boolean reconnect() throws Exception{
		return super.isConnected();
	}
	@Override
	public void setIoVCommandCallBack() {
		remoteCallBack =new RemoteEventCallback(applicationClient);
		RemoteStatusCallback remoteithStatusCallback = new RemoteStatusCallback(applicationClient,remoteCallBack);
		applicationClient.setEventCallback(remoteCallBack);
		applicationClient.setStatusCallback(remoteithStatusCallback);
		// Both run loops block on their queues and have no exit, so these threads live as long as
		// the process once started.
		new Thread(remoteCallBack).start();	
		new Thread(remoteithStatusCallback).start();
		
		// The "+" topic wildcard subscribes to every event name and, below, every command name for
		// the single device held in the inherited application settings.
		applicationClient.subscribeToDeviceEvents(application.getIBDeviceType(),application.getIBDeviceID(),
		 			"+", ConstUtil.QOS_LEVEL);
		applicationClient.subscribeToDeviceCommands(application.getIBDeviceType(),application.getIBDeviceID(), 
				"+", ConstUtil.QOS_LEVEL);
		applicationClient.subscribeToDeviceStatus(application.getIBDeviceType(),application.getIBDeviceID());
	}
	@Override
	public String fireIoVCommand(String commandData) throws Exception{
		String result = CommonUtil.responseCodeStatus("0000","Success");
		// Parsing happens before the connection check, so text that is not a JSON object throws to
		// the caller and nothing is published.
		JsonObject jsonObj = (JsonObject)new JsonParser().parse(commandData);
		if(super.isConnected() == true) {
			// Success is reported once the command is handed to publishCommand. Its boolean return
			// is not checked, and any reply arrives later through the callbacks.
			applicationClient.publishCommand(application.getIBDeviceType(),application.getIBDeviceID(), 
					transferable.getAppIoTCommandTopicName(), transferable.getAppIoTCommandEventData(commandData),ConstUtil.QOS_LEVEL);
		}else {
			result = CommonUtil.responseCodeStatus("1011","IoT Not Connect");
		}
		return result;
	}
	
	@Override
	public String register(String bluemixServerHost,DealerVo dealerVo,MobileVo mobileInfo,CustomerVo customerVo, DeviceVo deviceVo) throws Exception {
		// The host replaces the instance field before delegating, so later calls without a host
		// also use it.
		this.bluemixServerHost=bluemixServerHost;
		return register(dealerVo, mobileInfo, customerVo, deviceVo);
	}
	@Override
	public String register(DealerVo dealerVo,MobileVo mobileInfo,CustomerVo customerVo, DeviceVo deviceVo) throws Exception{
		String result = "";
		URL url =null;
		String targetURL = bluemixServerHost+ConstUtil.REGISTER;
		// updateAccountStatus wins over updateDeviceStatus. If both are 1 the account-update path
		// is used; if neither is 1 the plain REGISTER path is used.
		if(customerVo.getUpdateAccountStatus()==1){
			targetURL= bluemixServerHost+ConstUtil.REGISTER_UPDATEACCOUNT;
		}else if(customerVo.getUpdateDeviceStatus()==1){
			targetURL=bluemixServerHost+ConstUtil.REGISTER_UPDATEDC;
		}
		url = new URL(targetURL);
		
		// Installs a TLS 1.2 factory as the JVM-wide default for HttpsURLConnection, using the
		// default key and trust managers because of the null arguments. It affects every HTTPS
		// connection opened afterwards in the process, not just this one.
		SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
		sslcontext.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory
				(new Tls12SocketFactory(sslcontext.getSocketFactory()));
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setRequestMethod("POST"); 
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("username", ConstUtil.HEADER_USERNAME);
		connection.setRequestProperty("password", ConstUtil.HEADER_PASSWORD);
		connection.setDoOutput(true);
		DataOutputStream outStream=null;
		BufferedReader reader =null;
		JsonObject jsonObjSend = null;
		try {
		jsonObjSend = new JsonObject();
		jsonObjSend.addProperty("dealerName", dealerVo.getName());
		jsonObjSend.addProperty("mail", customerVo.getMail());
		// The password is AES-encrypted with the shared key and IV; the other fields are sent as
		// given.
		jsonObjSend.addProperty("password", CommonUtil.Encrypt(key, ips,customerVo.getPassword()));
		jsonObjSend.addProperty("appid", mobileInfo.getAppID());
		jsonObjSend.addProperty("mobileos", ConstUtil.MOBILEOS);
		jsonObjSend.addProperty("mobilemanufacturer", mobileInfo.getMobileManufacturer());
		jsonObjSend.addProperty("mobilemodel", mobileInfo.getMobileModel());
		jsonObjSend.addProperty("mobiletoken", mobileInfo.getMobileToken());
		jsonObjSend.addProperty("dcid", deviceVo.getDCID());
		// A missing notification flag defaults to "Y".
		jsonObjSend.addProperty("notificationFlag", mobileInfo.getNotificationFlag()!=null?mobileInfo.getNotificationFlag():"Y");
		outStream = new DataOutputStream(connection.getOutputStream());
		outStream.write(jsonObjSend.toString().getBytes("utf-8"));  
		outStream.flush();
		// Closing the stream completes the request body before the response is read. The null
		// checks in finally close it again, which is harmless.
		outStream.close();
		
		int status=connection.getResponseCode();
		// getInputStream throws IOException for an HTTP error status, so such replies go to the
		// catch and the method returns the empty string.
		reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String inpuStr=null;
		StringBuffer sb = new StringBuffer(); 
		// Lines are joined with no separators; that is enough for a JSON reply.
		while ((inpuStr = reader.readLine()) != null){
			sb.append(inpuStr);
		}
		reader.close();
		// getAsJsonObject throws if the body is not a JSON object. The catch then prints the error
		// and the result stays empty.
		JsonObject jsonObj = new JsonParser().parse(sb.toString()).getAsJsonObject();
		if(jsonObj.isJsonNull() == false) {
			String responseCode = CommonUtil.verifyObjValue(jsonObj, "ResponseCode");
			String responseStatus = CommonUtil.verifyObjValue(jsonObj, "ResponseStatus");
			if(responseCode.equals("0101")){

				JsonArray jsonArray = jsonObj.getAsJsonArray("Result");
				JsonObject jsonObj_arrayElement = (JsonObject) jsonArray.get(0);
			}
			// The server's own code and status are passed through unchanged.
			result = CommonUtil.responseCodeStatus(responseCode,responseStatus);
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(outStream!=null){
				outStream.close();
			}
			if(reader!=null){
				reader.close();
			}
		}
		return result;
	}
	@Override
	public String login(String bluemixServerHost,MobileVo mobileInfo) throws Exception{
		this.bluemixServerHost=bluemixServerHost;
		return login(mobileInfo);	
	}
	@Override
	public String login(MobileVo mobileVo) throws Exception {
			URL url =null;
			String result = "";
			// Same request, read and close pattern as register, aimed at the account-verification
			// path and sending the app version as well.
			String targetURL = bluemixServerHost+ConstUtil.VERIFYACCOUNTREMOTE;

			url = new URL(targetURL);
			
			SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
			sslcontext.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory
					(new Tls12SocketFactory(sslcontext.getSocketFactory()));
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setRequestMethod("POST"); 
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("username", ConstUtil.HEADER_USERNAME);
			connection.setRequestProperty("password", ConstUtil.HEADER_PASSWORD);
			connection.setDoOutput(true);
			DataOutputStream outStream=null;
			BufferedReader reader =null;
			JsonObject jsonObjSend=null;
			try{
			jsonObjSend=new JsonObject();
			jsonObjSend.addProperty("mail", mobileVo.getCustomer().getMail());
			jsonObjSend.addProperty("password", CommonUtil.Encrypt(key, ips, mobileVo.getCustomer().getPassword()));
			jsonObjSend.addProperty("appid", mobileVo.getAppID());
			jsonObjSend.addProperty("mobileos", ConstUtil.MOBILEOS);
			jsonObjSend.addProperty("mobilemanufacturer", mobileVo.getMobileManufacturer());
			jsonObjSend.addProperty("mobilemodel", mobileVo.getMobileModel());
			jsonObjSend.addProperty("mobiletoken", mobileVo.getMobileToken());
			jsonObjSend.addProperty("notificationFlag", mobileVo.getNotificationFlag()!=null?mobileVo.getNotificationFlag():"Y");
			jsonObjSend.addProperty("appMobileVersion", mobileVo.getAppVersion());
			outStream = new DataOutputStream(connection.getOutputStream());
			outStream.write(jsonObjSend.toString().getBytes("utf-8"));  
			outStream.flush(); 
			outStream.close();
			
			int status=connection.getResponseCode();
			reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inpuStr=null;
			StringBuffer sb = new StringBuffer(); 
			while ((inpuStr = reader.readLine()) != null){
				sb.append(inpuStr);
			}
			reader.close();
			JsonObject jsonObj = new JsonParser().parse(sb.toString()).getAsJsonObject();
			if(jsonObj.isJsonNull() == false) {
				String responseCode = CommonUtil.verifyObjValue(jsonObj, "ResponseCode");
				String responseStatus = CommonUtil.verifyObjValue(jsonObj, "ResponseStatus");
				// Only codes 0121 and 0131 carry a Result object with OnlineStatus. For example,
				// {"ResponseCode":"0121","Result":{"OnlineStatus":"0"}} is rewritten to 0126 "DC
				// offline", and nothing is connected.
				if(responseCode.equals("0121") || responseCode.equals("0131")){
					JsonObject jsonObj_result = jsonObj.getAsJsonObject("Result");
					String onlineStatus = CommonUtil.verifyObjValue(jsonObj_result, "OnlineStatus");
					if(onlineStatus != null && onlineStatus.equals("1")) {
						// env type 2 makes setIBApplicationVo read IBID and IBAPIKey. It also sets
						// the static applicationVo and calendarLogin as a side effect.
						applicationVo = setIBApplicationVo(jsonObj_result,2);
						// If connect throws, the catch leaves the result empty, and mobileVo and
						// the login date are not updated.
						super.connect(applicationVo);
						
						// The boolean from the login-date publish is ignored; login still reports
						// the server's code.
						updateLoginDate(applicationVo,mobileVo);
						ApplicationServiceImpl.mobileVo=mobileVo;
					}else {
						responseCode = "0126";
						responseStatus = "DC offline";
					}
				}
				result = CommonUtil.responseCodeStatus(responseCode,responseStatus);
			}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(outStream!=null){
					outStream.close();
				}
				if(reader!=null){
					reader.close();
				}
			}
			return result;
	}
	
	/**
	 * Any env_type other than 1 reads the IBID and IBAPIKey fields; 1 reads IBAppID and IBAuthKey
	 * instead. The remaining fields are copied the same way for both. It replaces the static
	 * applicationVo and calendarLogin as well as returning the new object.
	 */
	private IBApplicationVo setIBApplicationVo(JsonObject jsonObj_result, int env_type) {
		calendarLogin=CommonUtil.dateFormatTransformCalendar(CommonUtil.verifyObjValue(jsonObj_result, "LoginTime"));
		String ibOrgID = CommonUtil.verifyObjValue(jsonObj_result, "IBOrgID");
		String ibAuthMethod = CommonUtil.verifyObjValue(jsonObj_result, "IBAuthMethod");
		String ibAuthToken = CommonUtil.verifyObjValue(jsonObj_result, "IBAuthToken");
		String ibDeviceType = CommonUtil.verifyObjValue(jsonObj_result, "IBDeviceType");
		String ibDeviceID = CommonUtil.verifyObjValue(jsonObj_result, "IBDeviceID");
		String ibAuthDeviceKey = CommonUtil.verifyObjValue(jsonObj_result, "IBDeviceAuthToken");
		applicationVo = new IBApplicationVo();
		if(env_type == 1) {
			String ibID = CommonUtil.verifyObjValue(jsonObj_result, "IBAppID");
			String ibAuthKey = CommonUtil.verifyObjValue(jsonObj_result, "IBAuthKey");
			applicationVo.setIBID(ibID);
			applicationVo.setIBAPIKey(ibAuthKey);
		}else {
			String ibID = CommonUtil.verifyObjValue(jsonObj_result, "IBID");
			String ibApiKey = CommonUtil.verifyObjValue(jsonObj_result, "IBAPIKey");
			applicationVo.setIBID(ibID);
			applicationVo.setIBAPIKey(ibApiKey);
		}

		applicationVo.setIBOrgID(ibOrgID);
		applicationVo.setIBAuthMethod(ibAuthMethod);
		applicationVo.setIBAuthToken(ibAuthToken);
		applicationVo.setIBDeviceType(ibDeviceType);
		applicationVo.setIBDeviceID(ibDeviceID);
		return applicationVo;
	}
	/**
	 * The device type and ID come from the inherited application, not from ibVo; ibVo and
	 * mobileInfo only feed the payload. Returns publishEvent's result, or false if it throws.
	 */
	private boolean updateLoginDate(IBApplicationVo ibVo,MobileVo mobileInfo) {
		boolean result = false;
		try{
			result = applicationClient.publishEvent(application.getIBDeviceType(),application.getIBDeviceID(), 
					transferable.getAppUpdateLoginDateTopicName(), transferable.getAppUpdLoginDateEventData(ibVo,mobileInfo),ConstUtil.QOS_LEVEL);

		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public String logout() throws Exception{
		String result = "";
		disconnect();
		result = CommonUtil.responseCodeStatus("0128","Logout Success");
		return result;
	}
	@Override
	public String getFloorPlanValue() {
		boolean result=false;
		try{
			result = applicationClient.publishEvent(application.getIBDeviceType(),application.getIBDeviceID(), ConstUtil.GET_FLOOR_PLAN_STATUS,
				null, ConstUtil.QOS_LEVEL);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result?CommonUtil.responseCodeStatus("0144","Request Floor Plan Value Success")
				:CommonUtil.responseCodeStatus("0145", "Request Floor Plan Value Fail");
	}
	
	@Override
	public String updatePassword(CustomerVo customerVo,String newPassword) throws Exception {
		String result = CommonUtil.responseCodeStatus("1011","IoT Not Connect");
		if(reconnect() == true){
			// A fresh CustomerVo carries only the mail and the encrypted current password into the
			// payload, so the caller's object is not modified.
			CustomerVo vo=new CustomerVo();
			vo.setMail(customerVo.getMail());
			vo.setPassword(CommonUtil.Encrypt(key, ips, customerVo.getPassword()));
			String newPw=CommonUtil.Encrypt(key, ips, newPassword);
			// 0130 means only that the request was published. The real outcome arrives as
			// update-password-response and is passed to listeners as it arrives.
			result= applicationClient.publishEvent(application.getIBDeviceType(),application.getIBDeviceID(), 
					transferable.getAppUpdatePasswordTopicName(), transferable.getAppUpdatePasswordEventData(vo,newPw),ConstUtil.QOS_LEVEL)
					?CommonUtil.responseCodeStatus("0130","Request Update Password")
					:CommonUtil.responseCodeStatus("0129","Update Password Fail");
		}
		return result;
	}
	@Override
	public String forgetPassword(String bluemixServerHost,CustomerVo customerVo) throws Exception{
		this.bluemixServerHost = bluemixServerHost;
		String result = "";
		URL url =null;
		String targetURL = this.bluemixServerHost+ConstUtil.FORGETPASSWORDREMOTE;
		url = new URL(targetURL);
		SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
		sslcontext.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory
				(new Tls12SocketFactory(sslcontext.getSocketFactory()));
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setRequestMethod("POST"); 
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("username", ConstUtil.HEADER_USERNAME);
		connection.setRequestProperty("password", ConstUtil.HEADER_PASSWORD);
		connection.setDoOutput(true);
		DataOutputStream outStream=null;
		BufferedReader reader =null;
		JsonObject jsonObjSend=null;
		try{
		jsonObjSend=new JsonObject();
		jsonObjSend.addProperty("mail", customerVo.getMail());
		outStream = new DataOutputStream(connection.getOutputStream());
		outStream.write(jsonObjSend.toString().getBytes("utf-8"));  
		outStream.flush();
		outStream.close();
		
		int status=connection.getResponseCode();
		reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String inpuStr=null;
		StringBuffer sb = new StringBuffer(); 
		while ((inpuStr = reader.readLine()) != null){
			sb.append(inpuStr);
		}
		reader.close();
		JsonObject jsonObj_return = new JsonParser().parse(sb.toString()).getAsJsonObject();
		String responseCode="";
		String responseStatus="";
		if(jsonObj_return.isJsonNull() == false) {
			responseCode = CommonUtil.verifyObjValue(jsonObj_return, "ResponseCode");
			responseStatus = CommonUtil.verifyObjValue(jsonObj_return, "ResponseStatus");
		}else{
			responseCode = "0134";
			responseStatus = "Request Forget Password Fail";
		}
		result = CommonUtil.responseCodeStatus(responseCode,responseStatus);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(outStream!=null){
				outStream.close();
			}
			if(reader!=null){
				reader.close();
			}
		}
		return result;
	}
	
	
	/**
	 * Returns false when not connected or when publishing throws; otherwise returns publishEvent's
	 * result.
	 */
	private boolean requestFloorPlanGUID(){
		boolean result=false;
		try{
			if(reconnect() == true) {
				result= applicationClient.publishEvent(application.getIBDeviceType(),application.getIBDeviceID(), 
						ConstUtil.REMOTE_GET_FLOOR_PLAN_ID, null,ConstUtil.QOS_LEVEL);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public String getFloorPlanGUID(){
		String result =null;
		try {
			if(super.isConnected() == true) {
				boolean status=requestFloorPlanGUID();
				// Poll for the response delivered by the command callback thread
				int count=10;boolean waiting=true;
				while(waiting==true){
					if(remoteCallBack.getRemoteFloorPlanGUID()!=null||count==0){
						waiting=false;
					}
					Thread.sleep(2000L);
					count--;
				}
				// After a timeout the result stays null rather than an error code.
				if(remoteCallBack.getRemoteFloorPlanGUID()!=null){
					result= CommonUtil.responseResult("0000","Success",new String(remoteCallBack.getRemoteFloorPlanGUID()));
				}
				// Clearing the shared field means the next call waits for a fresh reply. A reply
				// that arrives after this clear stays stored and is returned at the next call's
				// first check.
				remoteCallBack.setRemoteFloorPlanGUID(null);
			}else {
				result = CommonUtil.responseCodeStatus("1011","IoT Not Connect");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public String getLocalFloorPlan() throws MqttException, Exception {
		String result =null;
		try {
			// Same polling as getFloorPlanGUID, but it waits for floorPlanJsonContent, which the
			// get-floor-plan-response command sets.
			if(reconnect() == true) {
				applicationClient.publishEvent(application.getIBDeviceType(),application.getIBDeviceID(), 
						ConstUtil.GET_FLOOR_PLAN, null,ConstUtil.QOS_LEVEL);
				// Poll for the response delivered by the command callback thread
				int count=10;boolean waiting=true;
				while(waiting==true){
					if(remoteCallBack.getFloorPlanJsonContent()!=null||count==0){
						waiting=false;
					}
					Thread.sleep(2000L);
					count--;
				}
				if(remoteCallBack.getFloorPlanJsonContent()!=null){
					result= CommonUtil.responseResult("0000","Success",new String(remoteCallBack.getFloorPlanJsonContent()));
				}
				remoteCallBack.setFloorPlanJsonContent(null);
			}else {
				result = CommonUtil.responseCodeStatus("1011","IoT Not Connect");
			}
			} catch (Exception e) {
				e.printStackTrace();
		}

		return result;
	}
	private static String trimedValue(String value) {
		if (value != null) {
			return value.trim();
		}
		return value;
	}
	@Override
	public String updateNotificationFlag(String bluemixServerHost,MobileVo mobileInfo) throws Exception{
		this.bluemixServerHost = bluemixServerHost;
		return updateNotificationFlag(mobileInfo);
	}
	@Override
	public String updateNotificationFlag(MobileVo mobileInfo) throws Exception{
		String result = "";
		URL url =null;
		// The path is the literal "mobilePushNotification", not a constant.
		String targetURL =  bluemixServerHost+"mobilePushNotification";
		url = new URL(targetURL);
		
		SSLContext sslcontext = SSLContext.getInstance("TLSv1.2");
		sslcontext.init(null, null, null);
		HttpsURLConnection.setDefaultSSLSocketFactory
				(new Tls12SocketFactory(sslcontext.getSocketFactory()));
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setRequestMethod("POST"); 
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("username", ConstUtil.HEADER_USERNAME);
		connection.setRequestProperty("password", ConstUtil.HEADER_PASSWORD);
		connection.setDoOutput(true);
		DataOutputStream outStream=null;
		BufferedReader reader =null;
		JsonObject jsonObjSend=null;
		try{
		jsonObjSend=new JsonObject();
		jsonObjSend.addProperty("appID", mobileInfo.getAppID());
		// Unlike login and register, a null flag is sent as it is, with no "Y" default.
		jsonObjSend.addProperty("notificationFlag", mobileInfo.getNotificationFlag());
		outStream = new DataOutputStream(connection.getOutputStream());
		outStream.write(jsonObjSend.toString().getBytes("utf-8"));  
		outStream.flush(); 
		outStream.close();
		
		reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String inpuStr=null;
		StringBuffer sb = new StringBuffer(); 
		while ((inpuStr = reader.readLine()) != null){
			sb.append(inpuStr);
		}
		reader.close();
		JsonObject jsonObj = new JsonParser().parse(sb.toString()).getAsJsonObject();
		if(jsonObj.isJsonNull() == false) {
			System.out.println("JsonObject::"+jsonObj.toString());
			String responseCode = CommonUtil.verifyObjValue(jsonObj, "ResponseCode");
			String responseStatus = CommonUtil.verifyObjValue(jsonObj, "ResponseStatus");
			result = CommonUtil.responseCodeStatus(responseCode,responseStatus);
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(outStream!=null){
				outStream.close();
			}
			if(reader!=null){
				reader.close();
			}
		}
		return result;
	}
	@Override
	public String fireIoVStatusCommand() throws Exception {
		return null;
	}
	
	/**
	 * The client calls processDeviceStatus, which queues only statuses whose action and reason
	 * both match the disconnect constants. run takes each queued status, tells listeners 0126 "DC
	 * offline", and disconnects the client. Because of the queue, disconnect runs on this class's
	 * own thread and not inside the client's delivery callback.
	 */
	private static class RemoteStatusCallback implements StatusCallback,Runnable{
		private BlockingQueue<DeviceStatus> deviceStatusQueue = new LinkedBlockingQueue<DeviceStatus>();
		private ApplicationClient applicationClient;
		private RemoteEventCallback remoteEventCallback;
		RemoteStatusCallback(ApplicationClient applicationClient,RemoteEventCallback remoteEventCallback) {
			this.applicationClient = applicationClient;
			this.remoteEventCallback = remoteEventCallback;
		}
		@Override
		public void processApplicationStatus(ApplicationStatus status) {
			
		}

		@Override
		public void processDeviceStatus(DeviceStatus status) {
			try {
				if(status.getAction().equals(ConstUtil.DEVICE_STATUS_ACTION_DISCONNECT)) {
					if(status.getReason().equals(ConstUtil.DEVICE_STATUS_REASON_DISCONNECT)) {
						deviceStatusQueue.put(status);
					}					
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			for(;;) {
				try {
					// take blocks until a status is queued. An interrupt is printed and the loop
					// goes on waiting.
					DeviceStatus status = deviceStatusQueue.take();
					String result = CommonUtil.responseCodeStatus("0126","DC offline");
					remoteEventCallback.notifySysEvent(result);
					applicationClient.disconnect();
				} catch (InterruptedException e) {			
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Events named "event-device" go straight to listeners on the client's thread. Commands are
	 * queued and dispatched by name on this class's run thread, and names that match no case are
	 * dropped. The two reply fields are volatile so values the worker thread writes are visible to
	 * the polling methods on caller threads.
	 */
	private static class RemoteEventCallback implements EventCallback,Runnable{
		private Gson gson = new Gson();
		private volatile String remoteFloorPlanGUID=null;
		private volatile String floorPlanJsonContent=null;
		/**
		 * LoginTime of the most recent remote-disconnect notice.
		 */
		Calendar calendarNotifyLogin=null;
		private Transferable transferable=new TransferContext().getTransferable();
		private ApplicationClient applicationClient;
		private BlockingQueue<Event> evtQueue = new LinkedBlockingQueue<Event>();
		private BlockingQueue<Command> cmdQueue = new LinkedBlockingQueue<Command>();
		
		RemoteEventCallback(ApplicationClient applicationClient) {
			this.applicationClient = applicationClient;
		}
		public void setRemoteFloorPlanGUID(String remoteFloorPlanGUID) {
			this.remoteFloorPlanGUID = remoteFloorPlanGUID;
		}
		public String getRemoteFloorPlanGUID() {
			return remoteFloorPlanGUID;
		}
		public void setFloorPlanJsonContent(String floorPlanJsonContent) {
			this.floorPlanJsonContent = floorPlanJsonContent;
		}
		public String getFloorPlanJsonContent() {
			return floorPlanJsonContent;
		}
		@Override
		public void processEvent(Event event) {
			if(event.getEvent().equals("event-device")) {
				notifySysEvent(event.getPayload());
			}
			
		}
		
		@Override
		public void processCommand(Command command) {
			String cmd = command.getCommand();
			String payload = command.getPayload();
			try {
				// Only queues the command, so the client's delivery thread does not wait on the
				// handling below.
				cmdQueue.put(command);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		@Override
		public void run() {
			for(;;) {
				String cmd = "";
				String payload = "";
				try {
					Command command = cmdQueue.take();
					cmd = command.getCommand();
					payload = command.getPayload();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Skips the switch, because no command was taken.
					continue;
				}
				switch(cmd) {
				case "remote-get-fp-guid-response":
					getGUIDCommand(payload);
					break;
				case "get-floor-plan-response":
					// Stored for getLocalFloorPlan's poll, which clears it after reading.
					floorPlanJsonContent=transferable.getAppFloorPlan(payload);
					break;
				case "update-password-response":
					updatePasswordCommand(payload);
					notifySysEvent(payload);
					break;
				case "update-login-date-response":
					updateLoginDateCommand(payload);
					break;
				case "dc-confirm-register":
					notifySysEvent(payload);
					break;
				case "get-floor-plan-status-response":
					// Listeners get the converted status, not the raw payload.
					notifySysEvent(transferable.getAppFloorPlanStatus(payload));
					break;
				case "remote-disconnect":
					remotedisconnectCommand(payload);
					break;
				case "dc-disconnect":
					notifySysEvent(payload);
					break;
				case "remote-connect":
					notifySysEvent(payload);
					break;
				}
			}

		}
		private void updateLoginDateCommand(String payload) {
		}
		private void updatePasswordCommand(String payload) {
		}
		/**
		 * If extraction throws, the field stays unchanged and the waiting getFloorPlanGUID runs
		 * until it times out.
		 */
		private void getGUIDCommand(String payload) {
			try {
				remoteFloorPlanGUID=transferable.getAppFloorPlanGUID(payload);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private void saveFloorPlanCommand(String content) {
			CommonUtil.writeFile(ConstUtil.REMOTEFLOORPLAN_FILE_NAME, content);
		}
		// Disconnects this app when another app logged in later
		private void remotedisconnectCommand(String payload) {
			// Needs a prior login to have set the static applicationVo and calendarLogin. A
			// different appid only ends this connection when its LoginTime is strictly later: if
			// the other app logged in after this one, listeners get 0125 "App is logged in" with
			// that appid and the client disconnects; an equal or earlier time changes nothing.
			JsonObject jsonObj = new JsonParser().parse(payload).getAsJsonObject();
			String appId = CommonUtil.verifyObjValue(jsonObj, "appid");
			calendarNotifyLogin=CommonUtil.dateFormatTransformCalendar(CommonUtil.verifyObjValue(jsonObj, "LoginTime"));
			if(applicationVo.getIBID().equals(appId) == false) {
				if(calendarNotifyLogin.compareTo(calendarLogin)>0){
					String results=CommonUtil.responseCodeStatus(appId,"0125","App is logged in");
					notifySysEvent(results);
					applicationClient.disconnect();
				}
			}
		}

		/**
		 * Calls every listener from EventDispatcher in turn on the caller's thread. That is the
		 * client thread for events and the worker threads for commands and offline statuses.
		 */
		private void notifySysEvent(String payload) {
				Enumeration<EventListener> eventlistenertList = EventDispatcher.eventListeners();
				while(eventlistenertList.hasMoreElements()) {
					EventListener listener = eventlistenertList.nextElement();
					listener.processSysEvent(payload);
			}
		}
		@Deprecated
		public void getFloorPlan() throws Exception{
			if(applicationClient.isConnected()==true){
				applicationClient.publishEvent(applicationVo.getIBDeviceType(),applicationVo.getIBDeviceID(), 
						ConstUtil.GET_FLOOR_PLAN, null, ConstUtil.QOS_LEVEL);
			}
		}
		
	}



}
