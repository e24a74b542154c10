// Stand-in for com.google.firebase.crashlytics.internal.common.CommonUtils (Firebase Crashlytics,
// served only as an AAR): the root check Crashlytics reports with a crash.
package com.google.firebase.crashlytics.internal.common;

import android.os.Build;

import java.io.File;

public class CommonUtils {

	/** A test-keys build, a Superuser app or an su binary marks a rooted device. */
	public static boolean isRooted() {
		String buildTags = Build.TAGS;
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		if (new File("/system/app/Superuser.apk").exists()) {
			return true;
		}
		return new File("/system/xbin/su").exists();
	}
}
