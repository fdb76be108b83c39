/*
 * Mutable holder for one event: an ID, a data-flow number, a creation time, a message, a name and
 * the customer it belongs to. All values are set and read through plain unchecked accessors.
 */
package com.elsalia.iot.vo;

import java.util.Date;

public class EventVo {
	private String EventID;

	private int DataFlowNumber;

	/**
	 * The getter returns this same Date instance rather than a copy.
	 */
	private Date CreatedDate;

	/**
	 * Holds the whole CustomerVo object, which stays null until setCustomer is called.
	 */
	private CustomerVo customer;

	private String eventMsg;

	private String eventName;

	public String getEventID() {
		return EventID;
	}

	public void setEventID(String eventID) {
		EventID = eventID;
	}

	public int getDataFlowNumber() {
		return DataFlowNumber;
	}

	public void setDataFlowNumber(int dataFlowNumber) {
		DataFlowNumber = dataFlowNumber;
	}

	public Date getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(Date createdDate) {
		CreatedDate = createdDate;
	}

	public String getEventMsg() {
		return eventMsg;
	}

	public void setEventMsg(String eventMsg) {
		this.eventMsg = eventMsg;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public CustomerVo getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerVo customer) {
		this.customer = customer;
	}
}
