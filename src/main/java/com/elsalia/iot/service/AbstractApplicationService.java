/*
 * Connects an application to the IoT platform. connect copies the id, organisation, API key and
 * auth settings from an IBApplicationVo into Properties, builds an APIClient and an
 * ApplicationClient from them, connects the ApplicationClient and then calls the subclass hook
 * setIoVCommandCallBack. isConnected and disconnect check for a null client, so they work before
 * any connect.
 */
package com.elsalia.iot.service;

import com.ibm.iotf.client.api.APIClient;
import com.ibm.iotf.client.app.ApplicationClient;
import com.elsalia.iot.util.ConstUtil;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

import java.util.Properties;

public abstract class AbstractApplicationService implements ApplicationService {
	protected APIClient apiClient;
	protected ApplicationClient applicationClient;
	protected IBApplicationVo application;
	protected MobileVo mobile;

	@Override
	public String connect(IBApplicationVo application) throws Exception {
		Properties options = new Properties();
		options.setProperty(ConstUtil.SERVICE_ID, application.getIBID());
		options.setProperty(ConstUtil.SERVICE_ORG_ID,application.getIBOrgID());
		options.setProperty(ConstUtil.SERVIC_APIKEY, application.getIBAPIKey());
		options.setProperty(ConstUtil.SERVICE_AUTH_METHOD,application.getIBAuthMethod());
		options.setProperty(ConstUtil.SERVICE_AUTH_TOKEN,application.getIBAuthToken());
		
		// Stored before the clients are built, so it stays set even when connecting throws.
		this.application = application;
		
		try {
			apiClient = new APIClient(options);
			applicationClient = new ApplicationClient(options);
			applicationClient.connect();
			setIoVCommandCallBack();
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are printed and rethrown, so callers see the original exception; apiClient
			// may already be assigned when the ApplicationClient fails to connect.
			throw e;
		}
		
		return "";
	}

	public boolean isConnected() {
		// False until connect has created the client.
		return applicationClient != null ? applicationClient.isConnected() : false;
	}

	@Override
	public void disconnect() throws Exception {
		if (applicationClient != null){
			applicationClient.disconnect();
		}
	}

	/**
	 * Registers the command callback of the Application Client.
	 * Called by connect() once the client is connected.
	 */
	public abstract void setIoVCommandCallBack();
}
