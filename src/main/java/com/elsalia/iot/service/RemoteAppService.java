/*
 * Declares customer-side operations that take customer, device, mobile and command value objects,
 * and holds a device, customer and dealer as per-instance fields.
 */
package com.elsalia.iot.service;

import com.elsalia.iot.vo.CommandVo;
import com.elsalia.iot.vo.CustomerVo;
import com.elsalia.iot.vo.DealerVo;
import com.elsalia.iot.vo.DeviceVo;
import com.elsalia.iot.vo.EventVo;
import com.elsalia.iot.vo.MobileVo;

/**
 * 操作远端 Application 的相关功能集合
 * 提供 APP 与 DeviceClient 端以外的activity
 */

public class RemoteAppService {
	private int mobileList;
	private DeviceVo device;
	private CustomerVo customer;
	private DealerVo dealer;
	
	public String connect(CustomerVo customer) {
		return null;
	}
	
	public EventVo getNoticeEvent(CustomerVo customer) {
		return null;
		
	}
	
	public String fireCommand(CommandVo command) {
		return null;
	}
	
	public String register(DeviceVo device, MobileVo mobile) {
		return null;
	}
	
	public String confirmRegister(MobileVo mobile, DeviceVo device, String token) {
		return null;
	}
	
	public void recordIBProperties(DeviceVo device) {
		return;
	}
}
