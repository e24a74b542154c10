/*
 * Sends this device's push token, language and platform to the push-notification service, and
 * manages the notification permission. When core data is ready, it fetches the Firebase token,
 * refreshes the saved permission flag and, in the configured session, asks for permission once. A
 * token-changed event resends the info and closes the "push_ready" step of the start funnel.
 */
package com.dralevia.engine.notifications;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.FCMTokenUpdatedEvent;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.IBooleanCompletion;

import java.util.Locale;

public class PushNotificationsClient extends ABasicAPIClient implements EventListener {

	/**
	 * Compared with equality against nSessions, so the prompt is tried only in that exact session
	 * and never in later ones.
	 */
	private static final int NOTIFICATION_PERMISSION_ASK_SESSION_NUMBER = 2;

	public PushNotificationsClient() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onDataReady(CoreDataReadyEvent event) {
		PlatformUtils platform = API.get(PlatformUtils.class);
		// A null token is skipped; a later FCMTokenUpdatedEvent can still deliver one.
		platform.FirebaseCloud().getFcmToken(s -> {
			if (s != null) {
				sendOverInfo(s);
			}
		});

		PlatformUtils platformUtils = API.get(PlatformUtils.class);
		// Overwrites the saved flag on every data-ready event, so a permission changed in system
		// settings is picked up.
		platformUtils.PushNotificationHandler().checkNotificationPermissionWithCompletion(new IBooleanCompletion() {
			@Override
			public void run(boolean permissionGranted) {
				ASaveData api = API.get(ASaveData.class);
				api.setNotificationsEnabled(permissionGranted);
			}
		});

		ASaveData api = API.get(ASaveData.class);
		// Example: with nSessions 2 and no earlier request, the prompt is shown and
		// permissionRequested is set; at session 3 the equality fails and nothing is asked.
		if (!api.isPermissionRequested() && api.get().analyticsData.nSessions == NOTIFICATION_PERMISSION_ASK_SESSION_NUMBER) {
			PlatformUtils utils = API.get(PlatformUtils.class);
			utils.PushNotificationHandler().askForNotificationPermission();
			api.get().permissionRequested = true;
		}
	}

	@EventHandler
	public void onFCMTokenChangedEvent(FCMTokenUpdatedEvent event) {
		String fcmToken = event.getFcmToken();
		if (fcmToken != null) {
			sendOverInfo(fcmToken);
		}
		// The funnel step is finished even when the token is null and nothing was sent.
		GameStartFunnel gameStartFunnel = API.get(GameStartFunnel.class);
		gameStartFunnel.immediatelyFinish("push_ready");
	}

	/**
	 * Uses Locale.US for lowercasing so the platform name (for example ANDROID becomes "android")
	 * does not depend on the device locale. The response callback is empty, so the outcome is
	 * ignored.
	 */
	private void sendOverInfo(String fcmToken) {
		NotificationUserDataPayload payload = new NotificationUserDataPayload();
		String lang = API.get(UserPreferences.class).getUserPrefData().getUserSelectedLanguage().getLang();

		payload.setFcmToken(fcmToken);
		payload.setLanguage(lang);
		payload.setPlatform(Gdx.app.getType().name().toLowerCase(Locale.US));
		basicAPIRequest("/user/info", "POST", payload, StatusDataModel.class, (model, success) -> {

		});
	}

	@Override
	protected String getAPIBaseURL() {
		return EngineGlobal.getPushNotificationServiceUrl();
	}


	/**
	 * Only setters, no getters; it is handed to basicAPIRequest as the body of the /user/info
	 * POST.
	 */
	private static class NotificationUserDataPayload {
		private String fcmToken;
		private String language;
		private String platform;
		public void setFcmToken(String fcmToken) {
			this.fcmToken = fcmToken;
		}
		public void setLanguage(String language) {
			this.language = language;
		}
		public void setPlatform(String platform) {
			this.platform = platform;
		}
	}
}
