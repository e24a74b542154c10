// Stand-in for com.google.android.play.core.install.model.AppUpdateType (Play In-App Updates, AAR only).
package com.google.android.play.core.install.model;

public @interface AppUpdateType {
	int FLEXIBLE = 0;
	int IMMEDIATE = 1;
}
