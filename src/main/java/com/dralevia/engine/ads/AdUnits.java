/*
 * Keeps a static registry of ad units keyed by an identifier the caller chooses, each entry
 * holding one unit string per ad network and platform plus an interstitial flag. Lookups for
 * unknown identifiers fall back to the "DEFAULT" entry. Each entry picks its unit string when
 * asked, from the running platform and the global network setting, unless a segmentation override
 * has been set on it.
 */
package com.dralevia.engine.ads;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;

public class AdUnits {

	/**
	 * Shared by all callers and mutable; registering an identifier a second time replaces the
	 * earlier entry.
	 */
	private static final ObjectMap<String, AdUnitData> adUnitMap = new ObjectMap<>();

	public static ObjectMap<String, AdUnitData> getAdUnitMap() {
		return adUnitMap;
	}

	public static void registerAdUnit(String identifier, String googleAndroid, String appLovinAndroid, String googleIOS,
									  String appLovinIOS) {
		// Entries registered through this overload are not interstitial.
		registerAdUnit(identifier, googleAndroid, appLovinAndroid, googleIOS, appLovinIOS, false);
	}

	public static void registerAdUnit(String identifier, String googleAndroid, String appLovinAndroid, String googleIOS,
									  String appLovinIOS, boolean interstitial) {
		adUnitMap.put(identifier, new AdUnitData(googleAndroid, appLovinAndroid, googleIOS, appLovinIOS, interstitial));
	}

	public static AdUnitData getAdUnit(String identifier) {

		// Unknown identifiers resolve to "DEFAULT". Values put by registerAdUnit are never null,
		// so the throw below happens only when "DEFAULT" was never registered.
		if (!adUnitMap.containsKey(identifier)) {
			identifier = "DEFAULT";
		}

		AdUnitData adUnitData = adUnitMap.get(identifier);

		if (adUnitData == null) {
			throw new IllegalStateException("AdUnitData is missing or not registered for identifier: " + identifier);
		}

		return adUnitData;
	}

	public static class AdUnitData {
		String googleAndroid, googleIOS, appLovinAndroid, appLovinIOS;
		boolean interstitial;

		/**
		 * When non-null, getAdUnitString() returns this value instead of the platform and network
		 * choice. getOriginalAdUnitString() ignores it, so keys built from that method stay the
		 * same after an override.
		 */
		private String overridenSegmentationAdUnit = null;

		public boolean isInterstitial() {
			return interstitial;
		}

		AdUnitData(String googleAndroid, String appLovinAndroid, String googleIOS, String appLovinIOS, boolean interstitial) {
			this.googleAndroid = googleAndroid;
			this.appLovinAndroid = appLovinAndroid;
			this.googleIOS = googleIOS;
			this.appLovinIOS = appLovinIOS;

			this.interstitial = interstitial;
		}

		public void setOverridenSegmentationAdUnit(String overridenSegmentationAdUnit) {
			this.overridenSegmentationAdUnit = overridenSegmentationAdUnit;
		}

		public String getOriginalAdUnitString() {
			return getAdUnitString(false);
		}

		public String getAdUnitString(){
			return getAdUnitString(true);
		}

		public String getAdUnitString(boolean allowOverride) {

			if (allowOverride && overridenSegmentationAdUnit != null) {
				return overridenSegmentationAdUnit;
			}

			boolean isApple = Gdx.app.getType() == Application.ApplicationType.iOS;

			// Example: with AppLovin enabled on iOS this returns appLovinIOS; with it disabled on
			// any non-iOS platform it returns googleAndroid.
			return EngineGlobal.isAppLovinAds() ? isApple ? appLovinIOS : appLovinAndroid : isApple ? googleIOS : googleAndroid;
		}

	}
}
