// Stand-in for com.safedk.android.utils.Logger (SafeDK, not served by any public registry): the log
// that SafeDK's instrumented call sites write to.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "SafeDK";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
