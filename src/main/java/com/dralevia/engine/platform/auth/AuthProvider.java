/*
 * Enumerates the sign-in providers, pairing each constant with a display name, a provider ID
 * string, the application types it runs on, and an enabled flag read from engine config.
 * isCompatibleWithCurrentPlatform combines that flag with the running application type.
 * getForProviderId scans the constants in declaration order, so constants that share an ID, such
 * as GOOGLE_ANDROID and GOOGLE_IOS, are told apart by platform. getIconForProvider maps all
 * constants of one provider to the same drawable.
 */
package com.dralevia.engine.platform.auth;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.resources.Resources;

@SuppressWarnings("unused")
public enum AuthProvider {
	/**
	 * The fourth argument is read from EngineGlobal once, when the enum class is initialized, so
	 * later config changes do not alter a constant's enabled flag.
	 */
	GOOGLE_ANDROID("Google", "google.com",new Application.ApplicationType[]{Application.ApplicationType.Android}, EngineGlobal.AndroidAuthConfig.isGoogleAuth()),
	GOOGLE_IOS("Google", "google.com",new Application.ApplicationType[]{Application.ApplicationType.iOS}, EngineGlobal.IOSAuthConfig.isGoogleAuth()),
	GAME_CENTER("Game Center", "gc.apple.com",new Application.ApplicationType[]{Application.ApplicationType.iOS}, EngineGlobal.IOSAuthConfig.isGameCenterAuth()),
	FACEBOOK_ANDROID("Facebook", "facebook.com",new Application.ApplicationType[]{Application.ApplicationType.Android}, EngineGlobal.AndroidAuthConfig.isFacebookAuth()),
	FACEBOOK_IOS("Facebook", "facebook.com",new Application.ApplicationType[]{Application.ApplicationType.iOS}, EngineGlobal.IOSAuthConfig.isFaceBookAuth()),
	APPLEID_ANDROID("Apple ID", "apple.com", new Application.ApplicationType[]{Application.ApplicationType.Android}, EngineGlobal.AndroidAuthConfig.isAppleIdAuth()),
	APPLEID_IOS("Apple ID", "apple.com", new Application.ApplicationType[]{Application.ApplicationType.iOS}, EngineGlobal.IOSAuthConfig.isAppleIdAuth());

	/**
	 * Filled only by the constructor and never changed afterwards.
	 */
	private ObjectSet<Application.ApplicationType> applicationTypeObjectSet = new ObjectSet<>();
	private final String name;
	private final String providerID;
	private final boolean enabled;

	public String getName () {
		return name;
	}

	public String getProviderID () {
		return providerID;
	}

	AuthProvider(String name, String providerID, Application.ApplicationType[] applicationType, boolean enabled) {
		this.name = name;
		this.providerID = providerID;

		// Each listed type is added to the set, so a type repeated in the array is stored once.
		for (Application.ApplicationType type : applicationType) {
			applicationTypeObjectSet.add(type);
		}

		this.enabled = enabled;
	}

	public boolean isCompatibleWithCurrentPlatform() {
		// Needs Gdx.app to be set. For example, on Android GOOGLE_IOS returns false even when its
		// flag is true.
		return isEnabled() &&  applicationTypeObjectSet.contains(Gdx.app.getType());
	}

	private boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns null when no constant for the current platform matches, including when the matching
	 * provider is disabled. On iOS, "apple.com" skips APPLEID_ANDROID and returns APPLEID_IOS.
	 */
	public static AuthProvider getForProviderId (String providerID) {
		for (AuthProvider value : values()) {
			if (value.isCompatibleWithCurrentPlatform()) {
				// A null providerID never matches, because the comparison is called on the
				// constant's own non-null ID.
				if (value.getProviderID().equals(providerID)) return value;
			}
		}
		return null;
	}


	public static Drawable getIconForProvider(AuthProvider authProvider) {

		switch (authProvider) {
			case FACEBOOK_IOS:
			case FACEBOOK_ANDROID:
				return Resources.getDrawable("ui-facebook-icon");
			case GAME_CENTER:
				return Resources.getDrawable("ui-gamecenter-icon");
			case GOOGLE_IOS:
			case GOOGLE_ANDROID:
				return Resources.getDrawable("ui-google-icon");
			case APPLEID_ANDROID:
			case APPLEID_IOS:
				return Resources.getDrawable("ui-apple-icon");

		}

		return null;
	}
}
