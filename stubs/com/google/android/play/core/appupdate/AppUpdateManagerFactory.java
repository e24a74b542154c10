// Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play In-App Updates,
// served only as an AAR).
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
	public static AppUpdateManager create(Context context) {
		return new AppUpdateManager();
	}
}
