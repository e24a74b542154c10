/*
 * Holds process-wide engine configuration in static fields and is never instantiated: service
 * endpoints, remote-config key names, feature flags, ad and currency defaults, auth-provider
 * switches and build data. Startup code fills the fields through setters and other code reads them
 * through getters, so a value read before its setter runs is the field default, usually null or
 * false. init supplies the build data, and until it runs isDebugMode, isBetaMode, getPackageName
 * and getVersion throw. The DEBUG_MODE stored by init decides whether the backend base URL and
 * remote-resources project id come from the staging or the production fields.
 */
package com.dralevia.engine;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;

public class EngineGlobal {

	/**
	 * Build data written only by init. The four getters guarded by initialized read these fields.
	 */
	private static String PACKAGE_NAME;
	private static String VERSION;
	private static boolean DEBUG_MODE;
	private static boolean betaMode;

	/**
	 * Becomes true in init and is never reset. The build-data getters check it so they do not
	 * return unset defaults.
	 */
	private static boolean initialized = false;

	/**
	 * getRemoteResourcesProjectIDString picks between this and the staging id by DEBUG_MODE. These
	 * two fields have setters but no getters of their own.
	 */
	private static String prodResourcesProjectID;
	private static String stagingResourcesProjectID;
	private static String remoteResourcesVersion;
	/**
	 * The four backend URL parts can only be read through getProductionBackendServerBaseUrl and
	 * getStagingBackendServerUrl, which join base and version with "/".
	 */
	private static String stagingBackendServerURL;
	private static String stagingBackendServerVersion;
	private static String backendServerBaseURl;
	private static String backendServerVersion;
	private static String remoteResourcesURL;
	/**
	 * Starts as Currency.class, so getDefaultCurrencyClass returns non-null until a setter
	 * replaces it. The raw Enum bound accepts any enum class.
	 */
	private static Class<? extends Enum> defaultCurrencyClass = Currency.class;
	private static AdUnits.AdUnitData defaultAdUnit;

	private static String pushNotificationServiceUrl;
	private static String activityServiceUrl;
	private static String gameAuthUrl;
	private static String newGameAuthUrl;
	private static String gameAuthApplicationId;
	private static String inboxServiceUrl;
	/**
	 * Starts as null, so callers of getShopWidgetPackagePath see null until
	 * setShopWidgetPackagePath runs.
	 */
	private static String shopWidgetPackagePath = null;
	private static boolean appLovinAds = false;
	private static boolean appLovinSkipInit = false;
	private static String appLovinKey;


	private static boolean firebaseStorage = false;
	private static String firebaseStorageBucket;

	/**
	 * Public, so code can assign it directly or through setAppCheckEnabled. Both routes write the
	 * same field.
	 */
	public static boolean appCheckEnabled;
	private static String appCheckEnabledKey;
	public static String appCheckDebugToken;
	private static String userDataServiceUrl;
	private static String eventServiceUrl;
	private static String remoteConfigServiceUrl;
	private static String oceanServiceUrl;
	private static String oceanSecret;
	private static String remoteConfigForceUpdateVersionAndroidKey;
	private static String remoteConfigForceUpdateVersionIosKey;
	private static String maintananceKey;

	private static String chatSockHost;
	private static String chatSockPort;
	private static String chatRestHost;

	private static String rushServiceUrl;
	private static String realmServiceUrl;
	private static String arenaServiceUrl;
	private static String clanServiceUrl;
	private static String translationServiceUrl;
	private static String schedulerServiceUrl;
	private static String yoomoneyServiceUrl;
	private static String aQRemoteConfigServiceUrl;
	private static String detectTimeCheatKey;

	private static boolean isYoomoneyEnabled;
	private static String subscriptionSku;
	private static String billingAndroidPublicKey;
	private static String analyticsSecret;
	private static String analyticsUrl;
	private static String adSegmentationAppID;
	private static String appleAppID;
	private static boolean analyticsDebugEnabled;

	private static boolean usercentricsEnabled;
	private static String usercentricsRulesetID;
	private static String arpiFlavour;
	private static String petConfigData;

	private static String localizationBundles;

	private static boolean authEnabled = false;
	/**
	 * The field has the same name as the nested class. In expression positions the name resolves
	 * to this field, and in type positions such as new or instanceof it names the class. The
	 * instance is created eagerly and its flags all start false.
	 */
	public static AndroidAuthConfig AndroidAuthConfig = new AndroidAuthConfig();
	/**
	 * Created eagerly with all four flags false. Callers change it through its setters rather than
	 * replacing it.
	 */
	public static IOSAuthConfigStruct IOSAuthConfig = new IOSAuthConfigStruct();
	/**
	 * Starts as a string equal to its own field name, so getGameAuthDisableSignOut returns that
	 * text until setGameAuthDisableSignOut replaces it.
	 */
	private static String gameAuthDisableSignOut = "gameAuthDisableSignOut";

	/**
	 * Public and false by default. It can be changed directly or through setForceUpdateEnabled.
	 */
	public static boolean forceUpdateEnabled = false;

	/**
	 * Holds a String, not a number, and starts as its own field name. setSaveDataIntervalSeconds
	 * names its parameter key, so callers pass key text here.
	 */
	private static String saveDataIntervalSeconds = "saveDataIntervalSeconds";
	/**
	 * Public, so these can be assigned directly as well as through their setters.
	 */
	public static String forceUpdateVersionCodeKeyAndroid;
	public static String forceUpdateVersionCodeKeyIOS;

	/**
	 * Get billing service public key
	 */
	public static String getBillingAndroidPublicKey() {
		return billingAndroidPublicKey;
	}

	/**
	 * Set billing service public key
	 */
	public static void setBillingAndroidPublicKey (String billingPublicKey) {
		EngineGlobal.billingAndroidPublicKey = billingPublicKey;
	}

	public static String getAnalyticsSecret () {
		return analyticsSecret;
	}

	public static void setAnalyticsSecret (String analyticsSecret) {
		EngineGlobal.analyticsSecret = analyticsSecret;
	}

	public static String getAnalyticsUrl () {
		return analyticsUrl;
	}

	public static void setAnalyticsUrl (String analyticsUrl) {
		EngineGlobal.analyticsUrl = analyticsUrl;
	}

	public static boolean isAnalyticsDebugEnabled() {
		return analyticsDebugEnabled;
	}

	public static void setAnalyticsDebugEnabled(boolean analyticsDebugEnabled) {
		EngineGlobal.analyticsDebugEnabled = analyticsDebugEnabled;
	}

	public static String getPushNotificationServiceUrl () {
		return pushNotificationServiceUrl;
	}

	public static void setPushNotificationServiceUrl (String pushNotificationServiceUrl) {
		EngineGlobal.pushNotificationServiceUrl = pushNotificationServiceUrl;
	}

	public static String getActivityServiceUrl () {
		return activityServiceUrl;
	}

	public static void setActivityServiceUrl (String activityServiceUrl) {
		EngineGlobal.activityServiceUrl = activityServiceUrl;
	}

	/**
	 * Replaces the Currency.class default. Passing null makes getDefaultCurrencyClass return null
	 * afterwards.
	 */
	public static void setDefaultCurrencyClass (Class<? extends Enum> defaultCurrencyClass) {
		EngineGlobal.defaultCurrencyClass = defaultCurrencyClass;
	}

	public static Class<? extends Enum> getDefaultCurrencyClass () {
		return defaultCurrencyClass;
	}

	/**
	 * No initializer, so getDynamicCurrencyClass returns null until setDynamicCurrencyClass runs.
	 */
	private static Class<? extends ICurrency> dynamicCurrencyClass;

	public static Class<? extends ICurrency> getDynamicCurrencyClass () {
		return dynamicCurrencyClass;
	}

	public static void setDynamicCurrencyClass (Class<? extends ICurrency> dynamicCurrencyClass) {
		EngineGlobal.dynamicCurrencyClass = dynamicCurrencyClass;
	}

	public static AdUnits.AdUnitData getDefaultAdUnit () {
		return defaultAdUnit;
	}

	public static void setDefaultAdUnit (AdUnits.AdUnitData defaultAdUnit) {
		EngineGlobal.defaultAdUnit = defaultAdUnit;
	}

	public static void setShopWidgetPackagePath(String path) {
		shopWidgetPackagePath = path;
	}

	public static String getShopWidgetPackagePath () {
		return shopWidgetPackagePath;
	}

	public static void setAppLovinAds(boolean appLovinAds) {
		EngineGlobal.appLovinAds = appLovinAds;
	}

	public static boolean isAppLovinAds() {
		return appLovinAds;
	}

	public static boolean isAppLovinSkipInit() {
		return appLovinSkipInit;
	}

	public static void setAppLovinSkipInit(boolean appLovinSkipInit) {
		EngineGlobal.appLovinSkipInit = appLovinSkipInit;
	}

	public static String getAppLovinKey() {
		return appLovinKey;
	}

	public static void setAppLovinKey(String appLovinKey) {
		EngineGlobal.appLovinKey = appLovinKey;
	}

	public static boolean isFirebaseStorage () {
		return firebaseStorage;
	}

	public static void setFirebaseStorage (boolean firebaseStorage) {
		EngineGlobal.firebaseStorage = firebaseStorage;
	}

	public static String getFirebaseStorageBucket () {
		return firebaseStorageBucket;
	}

	public static void setFirebaseStorageBucket (String firebaseStorageBucket) {
		EngineGlobal.firebaseStorageBucket = firebaseStorageBucket;
	}

	public static boolean isAuthEnabled () {
		return authEnabled;
	}

	public static void setAuthEnabled (boolean authEnabled) {
		EngineGlobal.authEnabled = authEnabled;
	}

	public static String getGameAuthUrl () {
		return gameAuthUrl;
	}

	public static void setGameAuthUrl (String gameAuthUrl) {
		EngineGlobal.gameAuthUrl = gameAuthUrl;
	}

	public static String getNewGameAuthUrl () {
		return newGameAuthUrl;
	}

	public static void setNewGameAuthUrl (String newGameAuthUrl) {
		EngineGlobal.newGameAuthUrl = newGameAuthUrl;
	}

	public static String getInboxServiceUrl () {
		return inboxServiceUrl;
	}

	public static void setInboxServiceUrl (String inboxServiceUrl) {
		EngineGlobal.inboxServiceUrl = inboxServiceUrl;
	}

	public static String getEventServiceUrl () {
		return eventServiceUrl;
	}

	public static void setEventServiceUrl (String eventServiceUrl) {
		EngineGlobal.eventServiceUrl = eventServiceUrl;
	}

	public static String getUserDataServiceUrl () {
		return userDataServiceUrl;
	}

	public static void setUserDataServiceUrl (String userDataServiceUrl) {
		EngineGlobal.userDataServiceUrl = userDataServiceUrl;
	}

	public static String getChatSockHost () {
		return chatSockHost;
	}

	public static void setChatSockHost (String chatSockHost) {
		EngineGlobal.chatSockHost = chatSockHost;
	}

	public static String getChatSockPort () {
		return chatSockPort;
	}

	/**
	 * The port is kept as a String, exactly as given, and is not parsed or range-checked here.
	 */
	public static void setChatSockPort (String chatSockPort) {
		EngineGlobal.chatSockPort = chatSockPort;
	}

	public static String getChatRestHost () {
		return chatRestHost;
	}

	public static void setChatRestHost (String chatRestHost) {
		EngineGlobal.chatRestHost = chatRestHost;
	}

	public static String getRushServiceUrl () {
		return rushServiceUrl;
	}

	public static void setRushServiceUrl (String rushServiceUrl) {
		EngineGlobal.rushServiceUrl = rushServiceUrl;
	}

	public static String getRealmServiceUrl () {
		return realmServiceUrl;
	}

	public static void setRealmServiceUrl (String realmServiceUrl) {
		EngineGlobal.realmServiceUrl = realmServiceUrl;
	}

	public static String getArenaServiceUrl () {
		return arenaServiceUrl;
	}

	public static void setArenaServiceUrl (String arenaServiceUrl) {
		EngineGlobal.arenaServiceUrl = arenaServiceUrl;
	}

	public static String getClanServiceUrl () {
		return clanServiceUrl;
	}

	public static void setClanServiceUrl (String clanServiceUrl) {
		EngineGlobal.clanServiceUrl = clanServiceUrl;
	}

	public static String getTranslationServiceUrl () {
		return translationServiceUrl;
	}

	public static void setTranslationServiceUrl (String translationServiceUrl) {
		EngineGlobal.translationServiceUrl = translationServiceUrl;
	}

	public static String getSchedulerServiceUrl () {
		return schedulerServiceUrl;
	}

	public static void setSchedulerServiceUrl (String schedulerServiceUrl) {
		EngineGlobal.schedulerServiceUrl = schedulerServiceUrl;
	}

	public static String getYoomoneyServiceUrl () {
		return yoomoneyServiceUrl;
	}

	public static void setYoomoneyServiceUrl (String yoomoneyServiceUrl) {
		EngineGlobal.yoomoneyServiceUrl = yoomoneyServiceUrl;
	}

	public static String getAQRemoteConfigServiceUrl () {
		return aQRemoteConfigServiceUrl;
	}

	public static void setAQRemoteConfigServiceUrl (String serviceUrl) {
		EngineGlobal.aQRemoteConfigServiceUrl = serviceUrl;
	}

	public static String getOceanServiceUrl () {
		return oceanServiceUrl;
	}

	public static void setOceanServiceUrl (String serviceUrl) {
		EngineGlobal.oceanServiceUrl = serviceUrl;
	}

	public static String getOceanSecret () {
		return oceanSecret;
	}

	public static void setOceanSecret (String secret) {
		EngineGlobal.oceanSecret = secret;
	}

	public static String getRemoteConfigServiceUrl () {
		return remoteConfigServiceUrl;
	}

	public static void setRemoteConfigServiceUrl (String remoteConfigServiceUrl) {
		EngineGlobal.remoteConfigServiceUrl = remoteConfigServiceUrl;
	}

	public static String getRemoteConfigForceUpdateVersionAndroidKey () {
		return remoteConfigForceUpdateVersionAndroidKey;
	}

	public static void setRemoteConfigForceUpdateVersionAndroidKey (String key) {
		EngineGlobal.remoteConfigForceUpdateVersionAndroidKey = key;
	}

	public static String getRemoteConfigForceUpdateVersionIosKey () {
		return remoteConfigForceUpdateVersionIosKey;
	}

	public static void setRemoteConfigForceUpdateVersionIosKey (String key) {
		EngineGlobal.remoteConfigForceUpdateVersionIosKey = key;
	}

	public static String getMaintananceKey () {
		return maintananceKey;
	}

	public static void setMaintananceKey (String maintananceKey) {
		EngineGlobal.maintananceKey = maintananceKey;
	}

	public static String getAppCheckEnabledKey () {
		return appCheckEnabledKey;
	}

	public static void setAppCheckEnabledKey (String key) {
		EngineGlobal.appCheckEnabledKey = key;
	}

	public static String getGameAuthDisableSignOut () {
		return gameAuthDisableSignOut;
	}

	public static void setGameAuthDisableSignOut (String gameAuthDisableSignOut) {
		EngineGlobal.gameAuthDisableSignOut = gameAuthDisableSignOut;
	}

	public static String getDetectTimeCheatKey () {
		return detectTimeCheatKey;
	}

	public static void setDetectTimeCheatKey (String detectTimeCheatKey) {
		EngineGlobal.detectTimeCheatKey = detectTimeCheatKey;
	}

	public static String getSaveDataIntervalSeconds () {
		return saveDataIntervalSeconds;
	}

	/**
	 * Stores whatever text is passed. Its default is the field name, not an interval value.
	 */
	public static void setSaveDataIntervalSeconds (String key) {
		EngineGlobal.saveDataIntervalSeconds = key;
	}

	public static String getGameAuthApplicationId () {
		return gameAuthApplicationId;
	}

	public static void setGameAuthApplicationId (String gameAuthApplicationId) {
		EngineGlobal.gameAuthApplicationId = gameAuthApplicationId;
	}

	public static boolean isForceUpdateEnabled () {
		return forceUpdateEnabled;
	}

	public static void setForceUpdateEnabled (boolean forceUpdateEnabled) {
		EngineGlobal.forceUpdateEnabled = forceUpdateEnabled;
	}

	public static String getForceUpdateVersionCodeKeyAndroid () {
		return forceUpdateVersionCodeKeyAndroid;
	}

	public static void setForceUpdateVersionCodeKeyAndroid (String forceUpdateVersionCodeKeyAndroid) {
		EngineGlobal.forceUpdateVersionCodeKeyAndroid = forceUpdateVersionCodeKeyAndroid;
	}

	public static String getForceUpdateVersionCodeKeyIOS () {
		return forceUpdateVersionCodeKeyIOS;
	}

	public static void setForceUpdateVersionCodeKeyIOS (String forceUpdateVersionCodeKeyIOS) {
		EngineGlobal.forceUpdateVersionCodeKeyIOS = forceUpdateVersionCodeKeyIOS;
	}

	public static boolean isAppCheckEnabled () {
		return appCheckEnabled;
	}

	public static void setAppCheckEnabled (boolean appCheckEnabled) {
		EngineGlobal.appCheckEnabled = appCheckEnabled;
	}

	public static String getAppCheckDebugToken () {
		return appCheckDebugToken;
	}

	public static void setAppCheckDebugToken (String appCheckDebugToken) {
		EngineGlobal.appCheckDebugToken = appCheckDebugToken;
	}

	/**
	 * Sets the production base part. The only reader is getProductionBackendServerBaseUrl, which
	 * appends "/" and the version after it.
	 */
	public static void setBackendServerBaseURl (String url) {
		EngineGlobal.backendServerBaseURl = url;
	}

	public static void setBackendServerVersion (String backendServerVersion) {
		EngineGlobal.backendServerVersion = backendServerVersion;
	}

	/**
	 * Sets the staging base part. It is read only when DEBUG_MODE is true, through
	 * getStagingBackendServerUrl.
	 */
	public static void setStagingBackendServerURL (String url) {
		EngineGlobal.stagingBackendServerURL = url;
	}

	public static void setStagingBackendServerVersion (String stagingBackendServerVersion) {
		EngineGlobal.stagingBackendServerVersion = stagingBackendServerVersion;
	}

	public static String getAppleAppID () {
		return appleAppID;
	}

	public static void setAppleAppID (String appleAppID) {
		EngineGlobal.appleAppID = appleAppID;
	}

	public static String getAdSegmentationAppID () {
		return adSegmentationAppID;
	}

	public static void setAdSegmentationAppID (String adSegmentationAppID) {
		EngineGlobal.adSegmentationAppID = adSegmentationAppID;
	}

	/**
	 * Get base url for remote resources
	 */
	public static String getRemoteResourcesURL() {
		return remoteResourcesURL;
	}

	/**
	 * Set base url for remote resources
	 *
	 * @param remoteResourcesURL : base url for remote resources
	 */
	public static void setRemoteResourcesURL(String remoteResourcesURL) {
		EngineGlobal.remoteResourcesURL = remoteResourcesURL;
	}

	/**
	 * Read by getRemoteResourcesProjectIDString only when DEBUG_MODE is true.
	 */
	public static void setStagingResourcesProjectID(String stagingResourcesProjectID) {
		EngineGlobal.stagingResourcesProjectID = stagingResourcesProjectID;
	}

	/**
	 * Read by getRemoteResourcesProjectIDString whenever DEBUG_MODE is false, including before
	 * init runs, because DEBUG_MODE starts false.
	 */
	public static void setProdResourcesProjectID(String prodResourcesProjectID) {
		EngineGlobal.prodResourcesProjectID = prodResourcesProjectID;
	}

	/**
	 * Get remote resources version
	 */
	public static String getRemoteResourcesVersion() {
		return remoteResourcesVersion;
	}

	/**
	 * Set remote resources version
	 *
	 * @param remoteResourcesVersion : remote resources version
	 */
	public static void setRemoteResourcesVersion(String remoteResourcesVersion) {
		EngineGlobal.remoteResourcesVersion = remoteResourcesVersion;
	}

	/**
	 * Yoomoney enabled or disabled
	 */
	public static boolean isYoomoneyEnabled() {
		return isYoomoneyEnabled;
	}

	/**
	 * Set enabled or disable Yoomoney service
	 * @param enable flag to enable and disable Yoomoney integration.
	 */
	public static void setYoomoneyEnabled(boolean enable) {
		EngineGlobal.isYoomoneyEnabled = enable;
	}

	/**
	 * Returns the subscription SKU.
	 * @return subscriptionSKU
	 */
	public static String getSubscriptionSku() {
		return subscriptionSku;
	}

	/**
	 * Set subscription SKU.
	 */
	public static void setSubscriptionSku(String subscriptionSku) {
		EngineGlobal.subscriptionSku = subscriptionSku;
	}

	public static String getUsercentricsRulesetID() {
		return usercentricsRulesetID;
	}

	public static void setUsercentricsRulesetID(String usercentricsRulesetID) {
		EngineGlobal.usercentricsRulesetID = usercentricsRulesetID;
	}

	public static boolean isUsercentricsEnabled() {
		return usercentricsEnabled;
	}

	public static void setUsercentricsEnabled(boolean usercentricsEnabled) {
		EngineGlobal.usercentricsEnabled = usercentricsEnabled;
	}

	public static String getArpiFlavour() { return arpiFlavour; }

	public static void setArpiFlavour(String arpiFlavour) {
		EngineGlobal.arpiFlavour = arpiFlavour;
	}

	public static String getPetConfigData() {
		return petConfigData;
	}

	public static void setPetConfigData(String file) {
		EngineGlobal.petConfigData = file;
	}

	/**
	 * Chooses staging or production by DEBUG_MODE. It reads the field directly without the
	 * initialized check, so before init it silently returns the production form. With base "api"
	 * and version "v2" the result is "api/v2/".
	 */
	public static String getBackendServerBaseUrl () {
		if (DEBUG_MODE) {
			return getStagingBackendServerUrl();
		}
		return getProductionBackendServerBaseUrl();
	}

	/**
	 * Always builds on the production URL, whatever DEBUG_MODE is. With base "api" and version
	 * "v2" it yields "api/v2/health", relying on the trailing slash of the base form.
	 */
	public static String getServerHealthCheckURL() {
		return getProductionBackendServerBaseUrl() + "health";
	}

	private static String getProductionBackendServerBaseUrl() {
		// String concatenation turns an unset part into the text "null", so with neither setter
		// called this returns "null/null/".
		return backendServerBaseURl + "/" + backendServerVersion + "/";
	}

	private static String getStagingBackendServerUrl() {
		// Same joining rule as the production form. Unset parts become "null", giving
		// "null/null/".
		return stagingBackendServerURL + "/" + stagingBackendServerVersion + "/";
	}

	/**
	 * Staging id in debug mode, production id otherwise. Either may be null if its setter was
	 * never called, and no initialized check is made.
	 */
	public static String getRemoteResourcesProjectIDString () {
		if (DEBUG_MODE) {
			return stagingResourcesProjectID;
		}
		return prodResourcesProjectID;
	}

	/**
	 * Three provider switches for Android sign-in, all false until set. Value-based equals and
	 * hashCode let two configs with the same switches compare equal.
	 */
	public static class AndroidAuthConfig {
		boolean googleAuth;
		boolean facebookAuth;
		boolean appleIdAuth;

		/**
		 * Part of the symmetric equality check. equals asks the other object whether it accepts
		 * this one, so a subclass that overrides canEqual can refuse equality with a plain
		 * instance.
		 */
		protected boolean canEqual (final Object other) {
			return other instanceof AndroidAuthConfig;
		}

		@Override
		public boolean equals (final Object o) {
			if (o == this) return true;
			if (!(o instanceof AndroidAuthConfig)) return false;
			final AndroidAuthConfig other = (AndroidAuthConfig)o;
			// Called on other with this, so both sides must accept each other. Without it,
			// a.equals(b) and b.equals(a) could differ for subclasses.
			if (!other.canEqual((Object)this)) return false;
			if (this.isGoogleAuth() != other.isGoogleAuth()) return false;
			if (this.isFacebookAuth() != other.isFacebookAuth()) return false;
			if (this.isAppleIdAuth() != other.isAppleIdAuth()) return false;
			return true;
		}

		@Override
		public int hashCode () {
			// Each flag adds 79 when true or 97 when false after multiplying by 59. With all three
			// false: 1*59+97=156, 156*59+97=9301, 9301*59+97=548856. With all true the result is
			// 485118.
			final int PRIME = 59;
			int result = 1;
			result = result * PRIME + (this.isGoogleAuth() ? 79 : 97);
			result = result * PRIME + (this.isFacebookAuth() ? 79 : 97);
			result = result * PRIME + (this.isAppleIdAuth() ? 79 : 97);
			return result;
		}

		public void setAppleIdAuth (boolean appleIdAuth) {
			this.appleIdAuth = appleIdAuth;
		}

		public void setFacebookAuth (boolean facebookAuth) {
			this.facebookAuth = facebookAuth;
		}

		public void setGoogleAuth (boolean googleAuth) {
			this.googleAuth = googleAuth;
		}

		/**
		 * Lists all three flags in a fixed order, for example
		 * "EngineGlobal.AndroidAuthConfig(googleAuth=false, facebookAuth=false,
		 * appleIdAuth=false)" on a fresh instance.
		 */
		public String toString () {
			return "EngineGlobal.AndroidAuthConfig(googleAuth=" + this.isGoogleAuth() + ", facebookAuth=" + this.isFacebookAuth() + ", appleIdAuth=" + this.isAppleIdAuth() + ")";
		}

		public boolean isGoogleAuth () {
			return this.googleAuth;
		}

		public boolean isFacebookAuth () {
			return this.facebookAuth;
		}

		public boolean isAppleIdAuth () {
			return this.appleIdAuth;
		}
	}

	/**
	 * Four provider switches for iOS sign-in, all false until set. It follows the same equality
	 * pattern as AndroidAuthConfig with the extra gameCenterAuth flag.
	 */
	public static class IOSAuthConfigStruct {
		boolean gameCenterAuth;
		boolean googleAuth;
		boolean faceBookAuth;
		boolean appleIdAuth;

		protected boolean canEqual (final Object other) {
			return other instanceof IOSAuthConfigStruct;
		}

		@Override
		public boolean equals (final Object o) {
			if (o == this) return true;
			if (!(o instanceof IOSAuthConfigStruct)) return false;
			final IOSAuthConfigStruct other = (IOSAuthConfigStruct)o;
			// Same symmetric check as in AndroidAuthConfig. Both objects must accept each other
			// before the flags are compared.
			if (!other.canEqual((Object)this)) return false;
			if (this.isGameCenterAuth() != other.isGameCenterAuth()) return false;
			if (this.isGoogleAuth() != other.isGoogleAuth()) return false;
			if (this.isFaceBookAuth() != other.isFaceBookAuth()) return false;
			if (this.isAppleIdAuth() != other.isAppleIdAuth()) return false;
			return true;
		}

		@Override
		public int hashCode () {
			// Same 59, 79 and 97 scheme over four flags in the order gameCenter, google, faceBook,
			// appleId. With all false it continues 548856*59+97=32382601, which still fits in an
			// int.
			final int PRIME = 59;
			int result = 1;
			result = result * PRIME + (this.isGameCenterAuth() ? 79 : 97);
			result = result * PRIME + (this.isGoogleAuth() ? 79 : 97);
			result = result * PRIME + (this.isFaceBookAuth() ? 79 : 97);
			result = result * PRIME + (this.isAppleIdAuth() ? 79 : 97);
			return result;
		}

		public void setAppleIdAuth (boolean appleIdAuth) {
			this.appleIdAuth = appleIdAuth;
		}

		public void setFaceBookAuth (boolean faceBookAuth) {
			this.faceBookAuth = faceBookAuth;
		}

		public void setGameCenterAuth (boolean gameCenterAuth) {
			this.gameCenterAuth = gameCenterAuth;
		}

		public void setGoogleAuth (boolean googleAuth) {
			this.googleAuth = googleAuth;
		}

		public String toString () {
			return "EngineGlobal.IOSAuthConfigStruct(gameCenterAuth=" + this.isGameCenterAuth() + ", googleAuth=" + this.isGoogleAuth() + ", faceBookAuth=" + this.isFaceBookAuth() + ", appleIdAuth=" + this.isAppleIdAuth() + ")";
		}

		public boolean isGameCenterAuth () {
			return this.gameCenterAuth;
		}

		public boolean isGoogleAuth () {
			return this.googleAuth;
		}

		public boolean isFaceBookAuth () {
			return this.faceBookAuth;
		}

		public boolean isAppleIdAuth () {
			return this.appleIdAuth;
		}
	}

	public static String getLocalizationBundles() {
		return localizationBundles;
	}

	public static void setLocalizationBundles (String localizationBundles) {
		EngineGlobal.localizationBundles = localizationBundles;
	}

	/**
	 * Stores the build data and then sets initialized. Calling it again overwrites the values,
	 * because nothing stops a second call. Later calls to getBackendServerBaseUrl and
	 * getRemoteResourcesProjectIDString pick up the new DEBUG_MODE.
	 */
	public static void init(boolean DEBUG_MODE, String PACKAGE_NAME, String VERSION, boolean betaMode) {
		EngineGlobal.DEBUG_MODE = DEBUG_MODE;
		EngineGlobal.PACKAGE_NAME = PACKAGE_NAME;
		EngineGlobal.VERSION = VERSION;
		EngineGlobal.betaMode = betaMode;
		EngineGlobal.initialized = true;
	}

	/**
	 * Throws GdxRuntimeException until init has run. This differs from getBackendServerBaseUrl,
	 * which reads DEBUG_MODE without this check.
	 */
	public static boolean isDebugMode() {
		if(!initialized) {
			throw new GdxRuntimeException("Need to init EngineGlobal from build data");
		}
		return DEBUG_MODE;
	}

	/**
	 * Same guard as isDebugMode. betaMode is read nowhere else in this class.
	 */
	public static boolean isBetaMode() {
		if(!initialized) {
			throw new GdxRuntimeException("Need to init EngineGlobal from build data");
		}
		return betaMode;
	}

	/**
	 * Guarded like the other build-data getters. It returns exactly the string passed to init,
	 * which may be null.
	 */
	public static String getPackageName() {
		if(!initialized) {
			throw new GdxRuntimeException("Need to init EngineGlobal from build data");
		}
		return PACKAGE_NAME;
	}

	/**
	 * Guarded like the other build-data getters. It returns the VERSION given to init, which is
	 * separate from the backend and remote-resources version fields.
	 */
	public static String getVersion() {
		if(!initialized) {
			throw new GdxRuntimeException("Need to init EngineGlobal from build data");
		}
		return VERSION;
	}
}
