package com.elsalia.iot.service;

import com.elsalia.iot.vo.DeviceVo;

/**
 * Controller side of the cloud link. Each method returns the reply as ResponseCode / ResponseStatus
 * JSON.
 */
public interface DeviceService {
	String connect(DeviceVo device) throws Exception;

	void disconnect() throws Exception;

	String login(String bluemixServerHost, DeviceVo deviceVo) throws Exception;

	String login(DeviceVo deviceVo) throws Exception;

	String logout() throws Exception;

	String fireIoVEvents(String eventJsonStr) throws Exception;

	String syncFloorPlan(String floorPlanJson) throws Exception;

	String getFloorPlanGUID() throws Exception;
}
