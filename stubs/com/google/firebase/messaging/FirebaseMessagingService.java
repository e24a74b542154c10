// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging,
// served only as an AAR): the service the messaging intents start; it hands a received message to
// onMessageReceived and a new token to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
	static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both callbacks run here on the main thread that calls onStartCommand, whereas Firebase
		// calls onMessageReceived and onNewToken on a background thread.
		try {
			if (intent != null) {
				String action = intent.getAction();
				if (ACTION_NEW_TOKEN.equals(action)) {
					onNewToken(intent.getStringExtra("token"));
				} else if (ACTION_MESSAGING_EVENT.equals(action) || ACTION_RECEIVE.equals(action)) {
					Bundle extras = intent.getExtras();
					onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
				}
			}
		} finally {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	/** The messaging service is started, never bound. */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
