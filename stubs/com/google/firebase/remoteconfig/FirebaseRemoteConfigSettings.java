// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Firebase Remote
// Config, AAR only).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
	/**
	 * Nothing here reads this interval, unlike Remote Config, which skips backend fetches within
	 * it.
	 */
	private final long minimumFetchIntervalInSeconds;

	private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
		this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
	}

	public static class Builder {
		/** Remote Config's default: twelve hours. */
		private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

		public Builder setMinimumFetchIntervalInSeconds(long duration) {
			if (duration < 0) {
				throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + duration + " is an invalid argument");
			}
			this.minimumFetchIntervalInSeconds = duration;
			return this;
		}

		public FirebaseRemoteConfigSettings build() {
			return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
		}
	}
}
