// Stand-in for com.google.firebase.installations.FirebaseInstallations (Firebase Installations,
// served only as an AAR): an installation id for this process and auth tokens for it that last an
// hour, renewed when forced or expired.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FirebaseInstallations {
	private static final long TOKEN_LIFETIME_SECONDS = TimeUnit.HOURS.toSeconds(1);
	private static final FirebaseInstallations instance = new FirebaseInstallations();

	/**
	 * A new id is made in each process, whereas Firebase keeps an installation's id across
	 * launches until the installation is deleted.
	 */
	private final String id = UUID.randomUUID().toString().replace("-", "");
	private InstallationTokenResult token;

	public static FirebaseInstallations getInstance() {
		return instance;
	}

	public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
		long now = System.currentTimeMillis() / 1000L;
		InstallationTokenResult result;
		synchronized (this) {
			if (forceRefresh || token == null || token.getTokenExpirationTimestamp() <= now) {
				token = new InstallationTokenResult(id + "." + UUID.randomUUID().toString().replace("-", ""), now + TOKEN_LIFETIME_SECONDS);
			}
			result = token;
		}
		TaskCompletionSource<InstallationTokenResult> source = new TaskCompletionSource<>();
		source.setResult(result);
		return source.getTask();
	}
}
