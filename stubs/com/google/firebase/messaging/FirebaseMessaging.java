// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, served
// only as an AAR): the registration token of this process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	/**
	 * A new token is made in each process, whereas an FCM token stays the same across launches
	 * until it is rotated or deleted.
	 */
	private final String token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID().toString().replace("-", "");

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<String> getToken() {
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		source.setResult(token);
		return source.getTask();
	}
}
