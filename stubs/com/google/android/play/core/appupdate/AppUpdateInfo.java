// Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (Play In-App Updates, AAR only).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
	private final int updateAvailability;

	AppUpdateInfo(int updateAvailability) {
		this.updateAvailability = updateAvailability;
	}

	public int updateAvailability() {
		return updateAvailability;
	}
}
