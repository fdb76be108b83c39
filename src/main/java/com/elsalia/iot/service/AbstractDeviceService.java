/*
 * Connects a device to the IoT platform. connect copies the organisation, device type and id, auth
 * settings and clean-session flag from a DeviceVo into Properties, and prints those settings with
 * the token masked. It then creates and connects a DeviceClient and calls the subclass hook
 * setIoVCommandCallBack. isConnected and disconnect check for a null client, so they work before
 * any connect.
 */
package com.elsalia.iot.service;

import com.ibm.iotf.client.device.DeviceClient;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.DeviceVo;

import java.util.Properties;

public abstract class AbstractDeviceService implements DeviceService {
	protected DeviceClient dcDeviceClient;
	protected DeviceVo device;

	@Override
	public String connect(DeviceVo device) throws Exception {
		Properties options = new Properties();
		options.setProperty(ConstUtil.SERVICE_ORG_ID, device.getIBOrgID());
		options.setProperty(ConstUtil.SERVICE_DEVICE_TYPE, device.getIBDeviceType());
		options.setProperty(ConstUtil.SERVICE_DEVICE_ID, device.getIBDeviceID());
		options.setProperty(ConstUtil.SERVICE_AUTH_METHOD, device.getIBAuthMethod());
	    options.setProperty(ConstUtil.SERVICE_AUTH_TOKEN, device.getIBAuthToken());
	    options.setProperty(ConstUtil.SERVICE_CLEAN_SESSION, device.getIBCleanSession());
	    
	    this.device = device;
	    // The printed copy has its token replaced, so the real token is not written to standard
	    // output, while options keeps it for the client.
	    Properties shown = (Properties) options.clone();
	    shown.setProperty(ConstUtil.SERVICE_AUTH_TOKEN, "****");
	    System.out.println(shown);
		try {
			// 1.1 Connect to the Device Manager(IoT Platform)
			dcDeviceClient = new DeviceClient(options);
			// dcDeviceClient is assigned before connect() runs, so if connecting throws the field
			// still holds the unconnected client.
			dcDeviceClient.connect();

			// 2. set the Command Callback, Observable the COMMAND
			setIoVCommandCallBack();
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are printed and rethrown so the caller sees the original exception.
			throw e;
		}

		return "";
	}

	public boolean isConnected() {
		return dcDeviceClient != null ? dcDeviceClient.isConnected() : false;
	}

	public void disconnect() throws Exception {
		if (dcDeviceClient != null) {
			dcDeviceClient.disconnect();
		}

	}

	/**
	 * Registers the command callback of the Device Client.
	 * Called by connect() once the client is connected.
	 */
	public abstract void setIoVCommandCallBack();
}
