/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: one push message, read from the extras
 * of the intent that delivered it to FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
	private final Bundle mBundle;

	public RemoteMessage(Bundle bundle) {
		mBundle = bundle;
	}

	/**
	 * The sender of the message, or null when the message names none.
	 */
	public String getFrom() {
		return mBundle.getString("from");
	}
}
