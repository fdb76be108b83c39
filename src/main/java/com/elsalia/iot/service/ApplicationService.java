/*
 * Declares the app-side calls to the cloud: opening and closing the connection, account
 * registration, login and logout, password changes, IoV commands, floor-plan lookups and the
 * notification flag. Each call may throw as well as report its outcome in the returned text.
 */
package com.elsalia.iot.service;

import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DealerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.IBApplicationVo;
import com.elsalia.iot.vo.MobileVo;

/**
 * App side of the cloud link. Each method returns the reply as ResponseCode / ResponseStatus JSON.
 */
public interface ApplicationService {
	String connect(IBApplicationVo application) throws Exception;

	/**
	 * The only call here with no reply text, so its failures come only as exceptions.
	 */
	void disconnect() throws Exception;

	String register(String bluemixServerHost, DealerVo dealerVo, MobileVo mobileInfo, CustomerVo customerVo, DeviceVo deviceVo) throws Exception;

	/**
	 * Same as the register above but without the account server base URL; the other overloaded
	 * pairs differ the same way.
	 */
	String register(DealerVo dealerVo, MobileVo mobileInfo, CustomerVo customerVo, DeviceVo deviceVo) throws Exception;

	String login(String bluemixServerHost, MobileVo mobileInfo) throws Exception;

	String login(MobileVo mobileVo) throws Exception;

	String logout() throws Exception;

	String fireIoVCommand(String commandData) throws Exception;

	String fireIoVStatusCommand() throws Exception;

	String getFloorPlanValue() throws Exception;

	String getFloorPlanGUID() throws Exception;

	String getLocalFloorPlan() throws Exception;

	String updatePassword(CustomerVo customerVo, String newPassword) throws Exception;

	String forgetPassword(String bluemixServerHost, CustomerVo customerVo) throws Exception;

	String updateNotificationFlag(String bluemixServerHost, MobileVo mobileInfo) throws Exception;

	String updateNotificationFlag(MobileVo mobileInfo) throws Exception;
}
