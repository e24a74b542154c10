// Stand-in for com.google.android.play.core.appupdate.AppUpdateManager (Play In-App Updates, served
// only as an AAR). There is no store here to offer a newer version, so no update is available and
// no update flow starts.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

	AppUpdateManager() {
	}

	public Task<AppUpdateInfo> getAppUpdateInfo() {
		TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
		source.setResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
		return source.getTask();
	}

	/** False, as in Play, when the info offers no update of that type: nothing is started. */
	public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
		throws IntentSender.SendIntentException {
		// When the info does offer an update, this returns true, but no flow starts and the
		// request code is never answered; Play would launch the update there.
		return appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
	}
}
