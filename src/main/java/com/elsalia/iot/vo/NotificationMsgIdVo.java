/*
 * Holds one notification message record as a mutable bean with an integer key, a string message
 * id, its content and a modification time, each set and read without validation.
 */
package com.elsalia.iot.vo;

import java.util.Date;

public class NotificationMsgIdVo {
	private int NotificationMsgID;

	private String MsgID;

	private String Content;

	private Date ModifiedDate;

	public int getNotificationMsgID() {
		return NotificationMsgID;
	}

	public void setNotificationMsgID(int notificationMsgID) {
		NotificationMsgID = notificationMsgID;
	}

	public String getMsgID() {
		return MsgID;
	}

	public void setMsgID(String msgID) {
		MsgID = msgID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public Date getModifiedDate() {
		return ModifiedDate;
	}

	/**
	 * Keeps the caller's Date object itself, so later changes to that object show through
	 * getModifiedDate.
	 */
	public void setModifiedDate(Date modifiedDate) {
		ModifiedDate = modifiedDate;
	}

}
