/*
 * Static holder of constants fixed at build time, with a private constructor so it is never
 * instantiated; getters return the constants and printAll logs a subset through slf4j.
 */
package com.dralevia.engine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Values the build fixes for this app: debug and beta flags, the app package (the root of the
 * classes that are loaded by name), the version shown and reported, and the App Check settings.
 * EngineInit copies them into EngineGlobal.
 */
public final class BUILD_CONFIG_DATA {

    private static final Logger log = LoggerFactory.getLogger(BUILD_CONFIG_DATA.class);

    /** The build type: a debug build (system property zombieoutpost.debug) has the debug console and cheats. */
    private static final boolean DEBUG_MODE = Boolean.getBoolean("zombieoutpost.debug");
    private static final boolean BETA = false;
    /**
     * Also returned as the GameAuth application id in EngineFeatures.
     */
    private static final String APP_PACKAGE = "com.dralevia.zombieoutpost";
    private static final String VERSION = "1.17.72";
    private static final boolean VALIDATE_APP_CHECK = true;
    /** No debug token: App Check runs against its provider. */
    private static final String APP_CHECK_DEBUG_TOKEN = "";
    /** Build flavour tags sent in the x-log-id header; this build sets none. */
    private static final String ARPI_LINGUISTICS_FLAVOUR = "";
    private static final String PET_CONFIG_DATA = "";

    private BUILD_CONFIG_DATA() {
    }

    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }

    public static boolean isBeta() {
        return BETA;
    }

    public static String getAppPackage() {
        return APP_PACKAGE;
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isValidateAppCheck() {
        return VALIDATE_APP_CHECK;
    }

    public static String getAppCheckDebugToken() {
        return APP_CHECK_DEBUG_TOKEN;
    }

    public static String getArpiLinguisticsFlavour() {
        return ARPI_LINGUISTICS_FLAVOUR;
    }

    public static String getPetConfigData() {
        return PET_CONFIG_DATA;
    }

    /**
     * Logs only these five values; the App Check debug token and the two strings after it never
     * reach the log.
     */
    public static void printAll() {
        log.info("Build config: debug={}, beta={}, package={}, version={}, validateAppCheck={}",
                DEBUG_MODE, BETA, APP_PACKAGE, VERSION, VALIDATE_APP_CHECK);
    }
}
