/*
 * Static configuration split into one nested final class per service or feature, each with getters
 * that return constants. Addresses come from one base: SERVER, with STAGING_SERVER and
 * PROXY_SERVER formed by appending a path segment, and every service getter appends its own path
 * to one of the three. Flags and keys are fixed literals, so changing behaviour means changing
 * this class and rebuilding.
 */
package com.dralevia.engine;

/**
 * Build-time settings of the engine's features: which are on, their keys, and the addresses of the
 * backend services in production, staging and behind the proxy. Every service address points at
 * this machine, where the backend's stand-in answers.
 */
public final class EngineFeatures {

    /**
     * Bare host name, reused without scheme or port by the chat socket getters, so it must stay a
     * plain host.
     */
    private static final String HOST = "localhost";
    /**
     * Root of every HTTP address here; changing scheme, host or port moves all services at once.
     */
    private static final String SERVER = "http://" + HOST + ":8080";
    /**
     * Staging and proxy are paths under SERVER, so a staging address is SERVER, then the staging
     * segment, then the service path.
     */
    private static final String STAGING_SERVER = SERVER + "/staging";
    private static final String PROXY_SERVER = SERVER + "/proxy";

    /**
     * Private constructor: the class is only a namespace for the nested classes.
     */
    private EngineFeatures() {
    }

    /**
     * Each service class follows one pattern: production, staging and proxy getters return the
     * same path under the three bases, ending in a slash.
     */
    public static final class GameAuth {
        public static String getApiUrl() {
            return SERVER + "/gameauth/";
        }
        public static String getApiUrlStaging() {
            // Example: this joins SERVER, "/staging" and "/gameauth/" into one address ending in a
            // slash.
            return STAGING_SERVER + "/gameauth/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/gameauth/";
        }
        public static String getApplicationId() {
            // Not a literal: the application id is the build's app package from BUILD_CONFIG_DATA,
            // so both change together.
            return BUILD_CONFIG_DATA.getAppPackage();
        }
    }

    /**
     * Same three-base pattern with its own auth path, separate from GameAuth, which also has an
     * application id.
     */
    public static final class NewAuth {
        public static String getApiUrl() {
            return SERVER + "/auth/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/auth/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/auth/";
        }
    }

    /**
     * This and the inbox, event, user data, realm, arena, clan, translation, scheduler,
     * notification and activity classes below all repeat the three-base pattern with their own
     * path segment.
     */
    public static final class InboxService {
        public static String getApiUrl() {
            return SERVER + "/inbox/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/inbox/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/inbox/";
        }
    }

    public static final class EventService {
        public static String getApiUrl() {
            return SERVER + "/events/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/events/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/events/";
        }
    }

    public static final class UserDataService {
        public static String getApiUrl() {
            return SERVER + "/userdata/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/userdata/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/userdata/";
        }
    }

    public static final class RealmService {
        public static String getApiUrl() {
            return SERVER + "/realm/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/realm/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/realm/";
        }
    }

    public static final class ArenaService {
        public static String getApiUrl() {
            return SERVER + "/arena/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/arena/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/arena/";
        }
    }

    public static final class ClanService {
        public static String getApiUrl() {
            return SERVER + "/clans/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/clans/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/clans/";
        }
    }

    public static final class Translations {
        public static String getApiUrl() {
            return SERVER + "/translation/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/translation/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/translation/";
        }
    }

    public static final class SchedulerService {
        public static String getApiUrl() {
            return SERVER + "/scheduler/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/scheduler/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/scheduler/";
        }
    }

    /**
     * Its path segment is push, not a form of its class name.
     */
    public static final class NotificationService {
        public static String getApiUrl() {
            return SERVER + "/push/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/push/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/push/";
        }
    }

    public static final class ActivityService {
        public static String getApiUrl() {
            return SERVER + "/activity/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/activity/";
        }
        public static String getApiUrlProxy() {
            return PROXY_SERVER + "/activity/";
        }
    }

    /**
     * Only production and staging addresses; unlike the services above it has no proxy getter.
     */
    public static final class Ocean {
        public static String getApiUrl() {
            return SERVER + "/ocean/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/ocean/";
        }
    }

    /**
     * Its URLs, unlike the service roots, end without a trailing slash.
     */
    public static final class Analytics {
        /**
         * Fixed false; the secret and URLs below are returned whatever this says.
         */
        public static boolean isEnabled() {
            return false;
        }
        public static String getSecret() {
            return "";
        }
        public static String getUrl() {
            return SERVER + "/analytics";
        }
        public static String getUrlProxy() {
            return PROXY_SERVER + "/analytics";
        }
    }

    /**
     * Uses getUrl naming rather than getApiUrl, and also returns the key names read from the
     * remote config.
     */
    public static final class RemoteConfig {
        public static String getUrl() {
            return SERVER + "/remoteconfig/";
        }
        public static String getUrlStaging() {
            return STAGING_SERVER + "/remoteconfig/";
        }
        public static String getUrlProxy() {
            return PROXY_SERVER + "/remoteconfig/";
        }
        /**
         * Returns the same key text as ForcedUpdate.getRemoteConfigKeyAndroid, and the iOS getter
         * below matches its iOS counterpart; both places must change together for the keys to stay
         * in step.
         */
        public static String getForceUpdateVersionAndroidKey() {
            return "force_update_version_android";
        }
        public static String getForceUpdateVersionIosKey() {
            return "force_update_version_ios";
        }
        public static String getMaintananceKey() {
            return "maintenance";
        }
        public static String getAppCheckEnabledKey() {
            return "app_check_enabled";
        }
        public static String getDetectTimeCheatKey() {
            return "detect_time_cheat";
        }
    }

    /**
     * Has production and proxy URLs but no staging URL, and separately returns two project ids and
     * a resources version, all as strings.
     */
    public static final class RemoteResources {
        public static String getUrl() {
            return SERVER + "/resources/";
        }
        public static String getUrlProxy() {
            return PROXY_SERVER + "/resources/";
        }
        public static String getStagingProjectId() {
            return "zombieoutpost-staging";
        }
        public static String getProdProjectId() {
            return "zombieoutpost";
        }
        public static String getGameResourcesVersion() {
            return "1";
        }
    }

    /**
     * REST addresses follow the three-base pattern under the chat path, while the socket is given
     * as host and port apart.
     */
    public static final class ChatService {
        public static String getRestHost() {
            return SERVER + "/chat/";
        }
        public static String getRestHostStaging() {
            return STAGING_SERVER + "/chat/";
        }
        public static String getRestHostProxy() {
            return PROXY_SERVER + "/chat/";
        }
        /**
         * No scheme or path, just HOST; all three socket hosts are the same.
         */
        public static String getSockHost() {
            return HOST;
        }
        public static String getSockHostStaging() {
            return HOST;
        }
        public static String getSockHostProxy() {
            return HOST;
        }
        /**
         * Port as a String; a caller needing a number must parse it.
         */
        public static String getSockPort() {
            return "8081";
        }
    }

    /**
     * isEnabled is fixed false, yet the getters below still return addresses; its remote config
     * URLs end without a slash.
     */
    public static final class Yoomoney {
        public static boolean isEnabled() {
            return false;
        }
        public static String getApiUrl() {
            return SERVER + "/yoomoney/";
        }
        public static String getApiUrlStaging() {
            return STAGING_SERVER + "/yoomoney/";
        }
        public static String getAqRemoteConfigUrl() {
            return SERVER + "/aqremoteconfig";
        }
        public static String getAqRemoteConfigStagingUrl() {
            return STAGING_SERVER + "/aqremoteconfig";
        }
        public static String getAqRemoteConfigSecret() {
            return "";
        }
        public static String getAqRemoteConfigStagingSecret() {
            return "";
        }
    }

    /**
     * Base URLs end in the backend path, each paired with a version string, one for production and
     * one for staging.
     */
    public static final class Backend {
        public static String getBackendBaseUrl() {
            return SERVER + "/backend/";
        }
        public static String getBackendVersion() {
            return "latest";
        }
        public static String getStagingBackendBaseUrl() {
            return STAGING_SERVER + "/backend/";
        }
        public static String getStagingBackendVersion() {
            return "latest";
        }
    }

    /**
     * Switches and a key only, no addresses.
     */
    public static final class AppLovin {
        public static boolean isEnabled() {
            return true;
        }
        public static String getKey() {
            return "";
        }
        public static boolean isDelayInitialization() {
            return false;
        }
    }

    public static final class Billing {
        public static String getAndroidPublicKey() {
            return "";
        }
    }

    /**
     * One fixed flag per sign-in provider and platform, plus isEnabled.
     */
    public static final class Auth {
        public static boolean isEnabled() {
            return true;
        }
        public static boolean isFacebookAndroid() {
            return true;
        }
        public static boolean isGoogleServicesAndroid() {
            return true;
        }
        public static boolean isAppleIdAndroid() {
            return false;
        }
        public static boolean isGoogleServicesIOS() {
            return true;
        }
        public static boolean isGameCenterIOS() {
            return true;
        }
        public static boolean isAppleIdIOS() {
            return true;
        }
        public static boolean isFacebookIOS() {
            return true;
        }
    }

    public static final class FirebaseCloudStorage {
        public static boolean isEnabled() {
            return true;
        }
        /**
         * A bucket path in Cloud Storage form, not an HTTP address.
         */
        public static String getBucketPath() {
            return "gs://zombieoutpost";
        }
    }

    public static final class Localization {
        /**
         * Base path of the localization bundle, given without locale suffix or extension.
         */
        public static String getBundles() {
            return "i18n/bundle";
        }
    }

    /**
     * isEnabled is fixed true; its two key getters repeat the RemoteConfig force-update keys.
     */
    public static final class ForcedUpdate {
        public static boolean isEnabled() {
            return true;
        }
        public static String getRemoteConfigKeyAndroid() {
            return "force_update_version_android";
        }
        public static String getRemoteConfigKeyIOS() {
            return "force_update_version_ios";
        }
    }

    /**
     * Fixed true here, separate from BUILD_CONFIG_DATA.isValidateAppCheck and the remote
     * app_check_enabled key.
     */
    public static final class AppCheck {
        public static boolean isEnabled() {
            return true;
        }
    }

    public static final class AppStoreData {
        public static String getAppleAppID() {
            return "";
        }
    }

    public static final class AdSegmentation {
        public static String getAppID() {
            return "";
        }
    }

    /**
     * Enabled flag and rule set id; like the other id getters it returns a literal.
     */
    public static final class Usercentrics {
        public static boolean isEnabled() {
            return true;
        }
        public static String getRuleSetID() {
            return "";
        }
    }

    /**
     * Only a switch, fixed to false.
     */
    public static final class Lighting {
        public static boolean isEnabled() {
            return false;
        }
    }
}
