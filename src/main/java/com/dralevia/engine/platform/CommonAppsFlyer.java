/*
 * Keeps install attribution (source, medium, campaign) and deep link data, each loaded lazily from
 * a local JSON file on first access and cached in a field. Attribution falls back to an older
 * preferences string when its file is absent. Subclasses put incoming values into tempSource,
 * tempMed and tempCamp. Once the subclass reports it is initialized, updateAttributionData copies
 * each value that passes its check into the cached AttributionData and rewrites the file only when
 * something changed. The null_ and error_ marker strings can fill a field still at its default,
 * but never replace a stored real value.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.logic.data.AttributionData;
import com.dralevia.engine.logic.data.DeepLinkData;

public abstract class CommonAppsFlyer<T> implements IAppsFlyer<T> {

	protected static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	protected static final String NULL_SOURCE_IND = "null_source";
	protected static final String NULL_MEDIUM_IND = "null_medium";
	protected static final String NULL_CAMPAIGN_IND = "null_campaign";
	protected static final String UTM_SOURCE_KEY = "media_source";
	protected static final String UTM_MEDIUM_KEY = "medium";
	protected static final String UTM_CAMPAIGN_KEY = "campaign";
	protected static final String AF_FIRST_INSTALL_KEY = "is_first_launch";
	/**
	 * Pending values from the subclass; null means nothing arrived for that field and leaves the
	 * stored value untouched.
	 */
	protected String tempSource;
	protected String tempMed;
	protected String tempCamp;
	protected boolean isFirstLaunch;

	protected boolean initialized = false;
	protected final Object lock = new Object();

	private static final String ATTRIBUTION_DATA_KEY = "attribution_data_name";
	private static final String ATTRIBUTION_DATA_FILE = "attribution_data.json";

	//    .. Error handling ..
	private static final String ERROR_SOURCE_IND = "error_source";
	private static final String ERROR_MEDIUM_IND = "error_medium";
	private static final String ERROR_CAMPAIGN_IND = "error_campaign";

	private AttributionData attributionData;
	private DeepLinkData deepLinkData;

	private final Json attributionJson = new Json();

	@Override
	public DeepLinkData getDeepLinkData () {
		// Loaded only once. If the file fails to parse, the field stays null, so this call returns
		// null and the next call reads the file again.
		if (deepLinkData == null) {
			if (Gdx.files.local("deep_link_data").exists()) {
				FileHandle fileHandle = Gdx.files.local("deep_link_data");
				try {
					deepLinkData = attributionJson.fromJson(DeepLinkData.class, fileHandle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				deepLinkData = new DeepLinkData();
			}
		}

		return deepLinkData;
	}

	@Override
	public AttributionData getAttributionData () {
		Preferences preferences = Gdx.app.getPreferences(EngineGlobal.getPackageName());
		if (attributionData == null) {
			// The local file wins over the preferences entry. The preferences string is read only
			// when no file exists, and a fresh default object is made when neither is present.
			if (Gdx.files.local(ATTRIBUTION_DATA_FILE).exists()) {
				FileHandle fileHandle = Gdx.files.local(ATTRIBUTION_DATA_FILE);
				try {
					attributionData = attributionJson.fromJson(AttributionData.class, fileHandle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (preferences.contains(ATTRIBUTION_DATA_KEY)) {
				String oldData = preferences.getString(ATTRIBUTION_DATA_KEY);
				if(oldData != null) {
					try {
						attributionData = attributionJson.fromJson(AttributionData.class, oldData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				attributionData = new AttributionData();
			}
		}

		// Reached when either parse failed, so callers of this method never receive null.
		if (attributionData == null) { //just in case
			attributionData = new AttributionData();
		}
		return attributionData;
	}

	public void saveAttributionData () {
		AttributionData attributionData = getAttributionData();
		Json json = new Json();
		String data = json.toJson(attributionData);

		// Overwrites rather than appends. Because it saves whatever getAttributionData returns,
		// data read from the preferences entry is written to the file here, and the file is
		// preferred from then on.
		Gdx.files.local(ATTRIBUTION_DATA_FILE).writeString(data, false);

	}

	@Override
	public void saveDeepLinkData () {
		DeepLinkData deepLinkData = getDeepLinkData();
		Json json = new Json();
		String data = json.toJson(deepLinkData);

		Gdx.files.local("deep_link_data").writeString(data, false);
	}

	@Override
	public void updateAttributionData () {
		// Before initialization the temp values are left as they are and nothing is stored.
		if (!isInitialized()) return;
		AttributionData attributionData = getAttributionData();
		boolean isDataUpdated = false;
		if (newValidSource()) {
			attributionData.setSource(tempSource);
			isDataUpdated = true;
		}
		if (newValidMedium()) {
			attributionData.setMedium(tempMed);
			isDataUpdated = true;
		}
		if (newValidCampaign()) {
			attributionData.setCampaign(tempCamp);
			isDataUpdated = true;
		}
		if (isDataUpdated) {
			saveAttributionData();
		}
	}

	protected void onError () {
		AttributionData attributionData = getAttributionData();
		// Acts only while every field is still default. The error markers set here pass the checks
		// against default fields on the next updateAttributionData.
		if (!attributionData.isDefault()) return;
		tempSource = ERROR_SOURCE_IND;
		tempMed = ERROR_MEDIUM_IND;
		tempCamp = ERROR_CAMPAIGN_IND;
		saveAttributionData();
	}

	private boolean newValidSource () {
		if (tempSource == null) return false;
		AttributionData attributionData = getAttributionData();
		boolean condition1 = attributionData.isDefaultSource();
		boolean condition2 = !tempSource.equals(NULL_SOURCE_IND) && !tempSource.equals(ERROR_SOURCE_IND);

		// Example: if the stored source is still default and tempSource is null_source, condition1
		// is true and the marker is stored. If the stored source is already real and tempSource is
		// null_source, both are false and the real value is kept.
		return (condition1 || condition2);
	}

	private boolean newValidMedium () {
		if (tempMed == null) return false;
		AttributionData attributionData = getAttributionData();
		boolean condition1 = attributionData.isDefaultMedium();
		boolean condition2 = !tempMed.equals(NULL_MEDIUM_IND) && !tempMed.equals(ERROR_MEDIUM_IND);

		return (condition1 || condition2);
	}

	private boolean newValidCampaign () {
		if (tempCamp == null) return false;
		AttributionData attributionData = getAttributionData();
		boolean condition1 = attributionData.isDefaultCampaign();
		boolean condition2 = !tempCamp.equals(NULL_CAMPAIGN_IND) && !tempCamp.equals(ERROR_CAMPAIGN_IND);

		return (condition1 || condition2);
	}

	@Override
	public void dispose () {

	}

}
