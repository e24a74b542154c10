/*
 * Builds VIEW intents and starts them on the activity's UI thread; the launcher set by inject
 * supplies the activity and the package name used in store links.
 */
package com.dralevia.engine.platform;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens URLs and the store pages of this app in the apps that handle them.
 */
public class UrlNavigatorImpl implements IUrlNavigator<AndroidLauncherWrapper> {

	private AndroidLauncherWrapper launcher;

	@Override
	public void inject (AndroidLauncherWrapper launcher) {
		this.launcher = launcher;
	}

	@Override
	public void navigateToUrl (String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets the target app open in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launcher.getActivity().runOnUiThread(() -> {
			try {
				launcher.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public void navigateToStore () {
		// the store app when it is there, else its web page
		String appPackage = launcher.getAppPackage();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launcher.getActivity().runOnUiThread(() -> {
			try {
				launcher.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// The fallback goes through navigateToUrl, which posts another UI-thread task.
				navigateToUrl("https://play.google.com/store/apps/details?id=" + appPackage);
			}
		});
	}

	@Override
	public void navigateToSubscriptionsPage (String sku) {
		// The sku is URL-encoded, while the package name is appended as it is.
		navigateToUrl("https://play.google.com/store/account/subscriptions?sku=" + Uri.encode(sku) + "&package=" + launcher.getAppPackage());
	}

	@Override
	public void navigateToStoreReview () {
		// Review requests open the same store page as navigateToStore.
		navigateToStore();
	}

	@Override
	public void dispose () {
		launcher = null;
	}
}
