/*
 * Copies build settings and per-feature settings into EngineGlobal in one pass of static calls,
 * with no logic beyond choosing values. For most service endpoints the build's debug flag decides
 * which value is stored: when BUILD_CONFIG_DATA.isDebugMode() is true the staging getter is used,
 * otherwise the production getter. Flags, keys, identifiers and ports are copied unchanged
 * whatever the mode. EngineGlobal.init receives the core build values first, and every later call
 * writes one more setting on top of them.
 */
package com.dralevia.engine;

public class EngineInit {


    public static void init() {
        // Debug mode, package name, version and beta flag reach EngineGlobal through this single
        // init call rather than separate setters.
        EngineGlobal.init(
                BUILD_CONFIG_DATA.isDebugMode(),
                BUILD_CONFIG_DATA.getAppPackage(),
                BUILD_CONFIG_DATA.getVersion(),
                BUILD_CONFIG_DATA.isBeta()
        );
        // The ad settings are copied as given; the third call passes the delayed-initialization
        // flag into the skip-init setting.
        EngineGlobal.setAppLovinAds(EngineFeatures.AppLovin.isEnabled());
        EngineGlobal.setAppLovinKey(EngineFeatures.AppLovin.getKey());
        EngineGlobal.setAppLovinSkipInit(EngineFeatures.AppLovin.isDelayInitialization());
        EngineGlobal.setBillingAndroidPublicKey(EngineFeatures.Billing.getAndroidPublicKey());
        EngineGlobal.setAnalyticsSecret(EngineFeatures.Analytics.getSecret());
        EngineGlobal.setAnalyticsUrl(EngineFeatures.Analytics.getUrl());
        EngineGlobal.setAnalyticsDebugEnabled(EngineFeatures.Analytics.isEnabled());
        EngineGlobal.setAuthEnabled(EngineFeatures.Auth.isEnabled());
        // Sign-in providers are set per platform through two nested holders, so a provider's
        // Android and iOS switches come from separate feature getters.
        EngineGlobal.AndroidAuthConfig.setFacebookAuth(EngineFeatures.Auth.isFacebookAndroid());
        EngineGlobal.AndroidAuthConfig.setGoogleAuth(EngineFeatures.Auth.isGoogleServicesAndroid());
        EngineGlobal.AndroidAuthConfig.setAppleIdAuth(EngineFeatures.Auth.isAppleIdAndroid());
        EngineGlobal.IOSAuthConfig.setGoogleAuth(EngineFeatures.Auth.isGoogleServicesIOS());
        EngineGlobal.IOSAuthConfig.setGameCenterAuth(EngineFeatures.Auth.isGameCenterIOS());
        EngineGlobal.IOSAuthConfig.setAppleIdAuth(EngineFeatures.Auth.isAppleIdIOS());
        EngineGlobal.IOSAuthConfig.setFaceBookAuth(EngineFeatures.Auth.isFacebookIOS());
        // How the mode switch below works: with isDebugMode() true, getApiUrlStaging() is stored;
        // with it false, getApiUrl() is stored.
        EngineGlobal.setGameAuthUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.GameAuth.getApiUrlStaging() : EngineFeatures.GameAuth.getApiUrl());
        EngineGlobal.setNewGameAuthUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.NewAuth.getApiUrlStaging() : EngineFeatures.NewAuth.getApiUrl());
        // The application id has no staging variant and is stored the same in both modes.
        EngineGlobal.setGameAuthApplicationId(EngineFeatures.GameAuth.getApplicationId());
        EngineGlobal.setInboxServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.InboxService.getApiUrlStaging() : EngineFeatures.InboxService.getApiUrl());
        EngineGlobal.setEventServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.EventService.getApiUrlStaging() : EngineFeatures.EventService.getApiUrl());
        EngineGlobal.setUserDataServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.UserDataService.getApiUrlStaging() : EngineFeatures.UserDataService.getApiUrl());
        EngineGlobal.setRushServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.EventService.getApiUrlStaging() : EngineFeatures.EventService.getApiUrl());
        EngineGlobal.setRealmServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.RealmService.getApiUrlStaging() : EngineFeatures.RealmService.getApiUrl());
        EngineGlobal.setArenaServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.ArenaService.getApiUrlStaging() : EngineFeatures.ArenaService.getApiUrl());
        EngineGlobal.setClanServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.ClanService.getApiUrlStaging() : EngineFeatures.ClanService.getApiUrl());
        EngineGlobal.setTranslationServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.Translations.getApiUrlStaging() : EngineFeatures.Translations.getApiUrl());
        EngineGlobal.setSchedulerServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.SchedulerService.getApiUrlStaging() : EngineFeatures.SchedulerService.getApiUrl());
        EngineGlobal.setYoomoneyServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.Yoomoney.getApiUrlStaging() : EngineFeatures.Yoomoney.getApiUrl());
        EngineGlobal.setAQRemoteConfigServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.Yoomoney.getAqRemoteConfigStagingUrl() : EngineFeatures.Yoomoney.getAqRemoteConfigUrl());
        EngineGlobal.setOceanSecret(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.Yoomoney.getAqRemoteConfigStagingSecret() : EngineFeatures.Yoomoney.getAqRemoteConfigSecret());
        EngineGlobal.setOceanServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.Ocean.getApiUrlStaging() : EngineFeatures.Ocean.getApiUrl());
        EngineGlobal.setChatRestHost(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.ChatService.getRestHostStaging() : EngineFeatures.ChatService.getRestHost());
        EngineGlobal.setChatSockHost(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.ChatService.getSockHostStaging() : EngineFeatures.ChatService.getSockHost());
        // Only the chat hosts vary with mode; the socket port is one value for both.
        EngineGlobal.setChatSockPort(EngineFeatures.ChatService.getSockPort());
        EngineGlobal.setRemoteConfigServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.RemoteConfig.getUrlStaging() : EngineFeatures.RemoteConfig.getUrl());
        // Force-update keys are set from two sources: here from the remote config settings, and
        // further down from the forced-update settings into separately named setters.
        EngineGlobal.setRemoteConfigForceUpdateVersionAndroidKey(EngineFeatures.RemoteConfig.getForceUpdateVersionAndroidKey());
        EngineGlobal.setRemoteConfigForceUpdateVersionIosKey(EngineFeatures.RemoteConfig.getForceUpdateVersionIosKey());
        EngineGlobal.setMaintananceKey(EngineFeatures.RemoteConfig.getMaintananceKey());
        EngineGlobal.setAppCheckEnabledKey(EngineFeatures.RemoteConfig.getAppCheckEnabledKey());
        EngineGlobal.setDetectTimeCheatKey(EngineFeatures.RemoteConfig.getDetectTimeCheatKey());
        EngineGlobal.setFirebaseStorage(EngineFeatures.FirebaseCloudStorage.isEnabled());
        EngineGlobal.setFirebaseStorageBucket(EngineFeatures.FirebaseCloudStorage.getBucketPath());
        EngineGlobal.setLocalizationBundles(EngineFeatures.Localization.getBundles());
        EngineGlobal.setForceUpdateEnabled(EngineFeatures.ForcedUpdate.isEnabled());
        EngineGlobal.setForceUpdateVersionCodeKeyAndroid(EngineFeatures.ForcedUpdate.getRemoteConfigKeyAndroid());
        EngineGlobal.setForceUpdateVersionCodeKeyIOS(EngineFeatures.ForcedUpdate.getRemoteConfigKeyIOS());
        // App Check is stored as on only when the feature is enabled and the build also asks for
        // validation; if either is false, false is stored.
        EngineGlobal.setAppCheckEnabled(EngineFeatures.AppCheck.isEnabled() && BUILD_CONFIG_DATA.isValidateAppCheck());
        EngineGlobal.setAppCheckDebugToken(BUILD_CONFIG_DATA.getAppCheckDebugToken());
        // Backend base URL and version are stored for production and staging side by side, so the
        // choice between them is made by the code that reads EngineGlobal, not here.
        EngineGlobal.setBackendServerBaseURl(EngineFeatures.Backend.getBackendBaseUrl());
        EngineGlobal.setBackendServerVersion(EngineFeatures.Backend.getBackendVersion());
        EngineGlobal.setStagingBackendServerURL(EngineFeatures.Backend.getStagingBackendBaseUrl());
        EngineGlobal.setStagingBackendServerVersion(EngineFeatures.Backend.getStagingBackendVersion());
        EngineGlobal.setAppleAppID(EngineFeatures.AppStoreData.getAppleAppID());
        EngineGlobal.setAdSegmentationAppID(EngineFeatures.AdSegmentation.getAppID());
        EngineGlobal.setRemoteResourcesURL(EngineFeatures.RemoteResources.getUrl());
        // Both resource project ids are stored likewise, while the resources URL and version have
        // one value each.
        EngineGlobal.setStagingResourcesProjectID(EngineFeatures.RemoteResources.getStagingProjectId());
        EngineGlobal.setProdResourcesProjectID(EngineFeatures.RemoteResources.getProdProjectId());
        EngineGlobal.setRemoteResourcesVersion(EngineFeatures.RemoteResources.getGameResourcesVersion());
        // The subscription SKU is a literal here instead of coming from a feature getter.
        EngineGlobal.setSubscriptionSku("com.dralevia.zombieoutpost.bunkersociety");
        EngineGlobal.setPushNotificationServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.NotificationService.getApiUrlStaging() : EngineFeatures.NotificationService.getApiUrl());
        EngineGlobal.setActivityServiceUrl(BUILD_CONFIG_DATA.isDebugMode() ? EngineFeatures.ActivityService.getApiUrlStaging() : EngineFeatures.ActivityService.getApiUrl());
        EngineGlobal.setUsercentricsEnabled(EngineFeatures.Usercentrics.isEnabled());
        EngineGlobal.setUsercentricsRulesetID(EngineFeatures.Usercentrics.getRuleSetID());
        EngineGlobal.setArpiFlavour(BUILD_CONFIG_DATA.getArpiLinguisticsFlavour());
        EngineGlobal.setPetConfigData(BUILD_CONFIG_DATA.getPetConfigData());
    }
}
