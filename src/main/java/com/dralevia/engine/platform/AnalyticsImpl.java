/*
 * Gives the base Analytics a database manager built from the launcher's application context.
 */
package com.dralevia.engine.platform;

import com.dralevia.engine.platform.analytics.Analytics;
import com.dralevia.engine.platform.analytics.AndroidDbManager;
import com.dralevia.engine.platform.analytics.ILocalDBManager;

/**
 * Android analytics: events wait in a Room database on the device until a batch sends them.
 */
public class AnalyticsImpl extends Analytics<AndroidLauncherWrapper> {

	private AndroidLauncherWrapper launcherWrapper;
	private ILocalDBManager dbManager;

	@Override
	public void inject (AndroidLauncherWrapper launcher) {
		// the wrapper must be stored before init, because getDBManager reads it
		this.launcherWrapper = launcher;
		init();
	}

	@Override
	protected ILocalDBManager getDBManager () {
		// Created lazily on first use and then reused, so all callers share one manager; it needs
		// the wrapper that inject stored.
		if (dbManager == null) {
			dbManager = new AndroidDbManager(launcherWrapper.getActivity().getApplicationContext());
		}
		return dbManager;
	}
}
