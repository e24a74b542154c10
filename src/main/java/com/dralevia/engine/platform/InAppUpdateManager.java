/*
 * Checks the Play store for a newer build and, when one exists, starts the immediate update flow;
 * otherwise it posts a skip runnable back to the game. inject must run first, because it stores
 * the launcher and builds the AppUpdateManager that checkForUpdate uses. The skip runnable is kept
 * in a field so onActivityResult can repeat the check with it.
 */
package com.dralevia.engine.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.dralevia.engine.EngineGlobal;

public class InAppUpdateManager implements IInAppUpdateManager<AndroidLauncherWrapper> {

	/**
	 * Request code sent with the update flow; onActivityResult compares against it to recognise
	 * results of this flow.
	 */
	private static final int FORCE_UPDATE_REQUEST_CODE = 781;

	private boolean started = false;

	private AndroidLauncherWrapper androidLauncher;

	private AppUpdateManager appUpdateManager;

	private Runnable skipRunnable;

	@Override
	public void checkForUpdate(Runnable skipRunnable) {

		// Stored before the enabled check, so a later onActivityResult retry reuses the same
		// runnable.
		this.skipRunnable = skipRunnable;

		if (!EngineGlobal.isForceUpdateEnabled()) return;

		// The Play query is started on the Android UI thread, and skipRunnable is handed back to
		// the game loop through Gdx.app.postRunnable.
		androidLauncher.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();
				appUpdateInfo.addOnSuccessListener(info -> {
					// Every availability other than UPDATE_NOT_AVAILABLE, including an unknown
					// state or an update already in progress, starts the immediate flow.
					boolean updateNotAvailable = info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE;

					if (updateNotAvailable) {
						if (skipRunnable != null) {
							Gdx.app.postRunnable(skipRunnable);
						}
					} else {
						startGoogleForceUpdate(appUpdateInfo);
					}
				}).addOnCompleteListener(t -> {
					// checkForUpdate executed, continue
				}).addOnFailureListener(t -> {
					t.printStackTrace();
				});
			}
		});


	}

	@Override
	public boolean started() {
		return started;
	}

	private void startGoogleForceUpdate(Task<AppUpdateInfo> appUpdateInfo) {
		try {
			// Reached only from the success listener, so the task already has a result when
			// getResult reads it.
			appUpdateManager.startUpdateFlowForResult(
					// The info returned by 'getAppUpdateInfo()'.
					appUpdateInfo.getResult(),
					// Or 'AppUpdateType.FLEXIBLE' for flexible updates.
					AppUpdateType.IMMEDIATE,
					// The current activity making the update request.
					androidLauncher.getActivity(),
					// Include a request code to later monitor this update request.
					FORCE_UPDATE_REQUEST_CODE);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void inject(AndroidLauncherWrapper launcher) {
		this.androidLauncher = launcher;

		appUpdateManager = AppUpdateManagerFactory.create(launcher.getActivity());
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK for this request code, such as the user backing out,
		// runs the check again, so the immediate flow reopens while an update is still available.
		if (requestCode ==  FORCE_UPDATE_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
			checkForUpdate(skipRunnable);
		}
	}

	@Override
	public void dispose() {

	}
}
