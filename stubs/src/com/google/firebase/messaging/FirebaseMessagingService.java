/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the real one is not on Maven
 * Central). A push message reaches the service as an intent whose extras are the message's
 * fields ("from" and the data pairs); the service hands it to onMessageReceived and stops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	/**
	 * Called for each message that arrives; subclasses read it here.
	 */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
