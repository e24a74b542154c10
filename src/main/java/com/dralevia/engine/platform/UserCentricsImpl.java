/*
 * Connects the Usercentrics consent SDK to Firebase Analytics consent settings on Android. inject
 * starts the SDK with the engine's ruleset and, once it is ready, either shows the first-layer
 * banner when consent must be collected or applies the stored consents directly. Both paths end in
 * applyConsents, which maps two service templates onto the four Firebase consent types, or grants
 * all four outside GDPR. It then notifies the listener on the libGDX thread. isInGDPR, set in the
 * ready callback, decides which branch applyConsents takes.
 */
package com.dralevia.engine.platform;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.platform.cmp.ICmp;
import com.usercentrics.sdk.BannerSettings;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsServiceConsent;
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

import java.util.EnumMap;
import java.util.List;

public class UserCentricsImpl implements ICmp<AndroidLauncherWrapper> {

	/**
	 * Kept for the activity used by the banner, Firebase Analytics and shared preferences after
	 * inject.
	 */
	private AndroidLauncherWrapper launcher;

	/**
	 * Read at the moment consents are applied, so a listener set after that point gets no
	 * onCMPReady for that round.
	 */
	private ICmp.ICMPListener listener;

	private boolean isInGDPR = false;

	@Override
	public void inject(AndroidLauncherWrapper launcher) {
		this.launcher = launcher;

		UsercentricsOptions options = new UsercentricsOptions();
		options.setRuleSetId(EngineGlobal.getUsercentricsRulesetID());
		options.setConsentMediation(true);
		if (EngineGlobal.isDebugMode()) {
			options.setLoggerLevel(UsercentricsLoggerLevel.DEBUG);
		}

		Usercentrics.initialize(launcher.getActivity(), options);

		// isInGDPR is set in both branches before applyConsents runs, because applyConsents reads
		// it to choose the mapping.
		Usercentrics.isReady(status -> {
			if(EngineGlobal.isDebugMode()) {

			}
			if (status.getShouldCollectConsent()) {
				// A request to collect consent is treated as GDPR regardless of location.
				isInGDPR = true;
				showConsentDialog();
			} else {
				// Without a consent prompt, GDPR status comes from the SDK's location check.
				isInGDPR = status.getLocation().isInEU();
				applyConsents(status.getConsents());
			}

			return null;
			}, e -> {
			// On SDK failure no consent is applied; only the listener, if any, is told.
			if (listener != null) {
				listener.onCMPFailed(e.getMessage());
			}
			return null;
		});
	}

	@Override
	public void showConsentDialog() {
		// The banner view is built and shown on the Android UI thread.
		launcher.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				BannerSettings settings = new BannerSettings();
				UsercentricsBanner usercentricsBanner = new UsercentricsBanner(launcher.getActivity(), settings);
				// The user's banner choice is applied through the same path as stored consents.
				usercentricsBanner.showFirstLayer(storageOptions -> {

					List<UsercentricsServiceConsent> userResponse = storageOptions.getConsents();

					applyConsents(userResponse);

					return null;
				});
			}
		});

	}

	/**
	 * In the GDPR branch a type enters the map only if its template appears in the list, and a
	 * later matching entry overwrites an earlier one. An empty list leaves the map empty.
	 */
	protected void applyConsents(List<UsercentricsServiceConsent> userResponse) {
		EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
		if (isInGDPR) {

			for (UsercentricsServiceConsent serviceConsent : userResponse) {

				if (EngineGlobal.isDebugMode()) {

				}

				if (serviceConsent.getTemplateId().equals("diWdt4yLB")) {
					// TemplateID for `Consent of Requesting Storage and Access to Information` category
					consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
							serviceConsent.getStatus() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
					consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
							serviceConsent.getStatus() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
				}

				if (serviceConsent.getTemplateId().equals("GqhZxB-iiydzEk")) {
					// TemplateID for `Cookies to Personalised Ads` category
					consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
							serviceConsent.getStatus() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
					consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
							serviceConsent.getStatus() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
				}

			}
		} else {
			// Non-GDPR users get all consents granted
			consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
			consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
			consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
			consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
		}

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(launcher.getActivity());
		firebaseAnalytics.setConsent(consentMap);

		if(EngineGlobal.isDebugMode()) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(launcher.getActivity());
			String tcString = sharedPreferences.getString("IABTCF_TCString", "");

			Usercentrics.getInstance().getTCFData((tcfData) -> {
				return null;
			});
		}

		if(listener != null) {
			// Without a running libGDX application the listener is not notified.
			if(Gdx.app == null) return;

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// The listener is checked again because dispose may null it before the posted
					// runnable runs.
					if(listener != null) {
						listener.onCMPReady();
					}
				}
			});
		}
	}

	private void cleanUserSession(){
		Usercentrics.getInstance().clearUserSession(status -> null, e -> null);
	}

	@Override
	public void setListener(ICMPListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isInGDPR () {
		return isInGDPR;
	}

	@Override
	public void dispose() {
		// Only the listener is dropped, so later SDK callbacks still apply consents but notify no
		// one.
		listener = null;
	}

}
