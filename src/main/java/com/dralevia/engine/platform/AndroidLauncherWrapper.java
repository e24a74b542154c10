/*
 * Services such as the URL navigator use getAppPackage to build store links, and the analytics
 * code reaches the application context through getActivity.
 */
package com.dralevia.engine.platform;

import android.app.Activity;

import com.dralevia.engine.launcher.LauncherWrapper;

/**
 * The Android launcher as the platform services see it: they are injected with it and reach the
 * activity, the app's identity and the launcher's own resources through it.
 */
public interface AndroidLauncherWrapper extends LauncherWrapper {

	Activity getActivity();

	String getAppVersion();

	String getAppPackage();

	/**
	 * Name of the local notification that opened the app, or null when it was opened otherwise.
	 */
	String getNotificationId();

	int getAlertDialogResource();

	int getButtonUpdateResource();
}
