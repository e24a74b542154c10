/*
 * Maps each ad placement to an ad unit id string chosen by two switches: whether
 * EngineFeatures.AppLovin is enabled and whether the libGDX app runs on iOS. Four static maps, one
 * per combination, are filled once in the static initializer when the class loads, and getAdUnit
 * only reads them. Every AD_UNIT constant has an entry in all four maps, so a lookup with any
 * constant returns a string.
 */
package com.dralevia.zombieoutpost.ads;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineFeatures;

public class AdUnits {

    /**
     * Placement keys. Adding a constant needs a put into each of the four maps, or getAdUnit
     * returns null for it, as ObjectMap.get does for absent keys.
     */
    public enum AD_UNIT {
        DOUBLE_OFFLINE,
        SCAVENGER,
        UPGRADE,
        FREE_CHEST,
        IMMEDIATE_UPDATE,
        BOOST,
        SPINNER,
        ZOMBIE_PASS_CAP,
        SKIP_BOSS_COOLDOWN,
        KILL_ZOMBIE_DIALOG,
        TACTICAL_AD,
        UC_AD,
        DEFAULT,
    }

    /**
     * Keyed by AD_UNIT. These private statics are shared by all callers and are written only in
     * the static block below.
     */
    private static ObjectMap<AD_UNIT, String> androidGoogleAdUnits = new ObjectMap<>();
    private static ObjectMap<AD_UNIT, String> androidAppLovinAdUnits = new ObjectMap<>();
    private static ObjectMap<AD_UNIT, String> iosGoogleAdUnits = new ObjectMap<>();
    private static ObjectMap<AD_UNIT, String> iosAppLovinAdUnits = new ObjectMap<>();

    static {
        // Android entries come in pairs per constant. The Google map uses three different ids:
        // BOOST, UPGRADE and IMMEDIATE_UPDATE share one, SCAVENGER and FREE_CHEST another, and all
        // the rest a third. Every AppLovin entry holds the same string.
        androidGoogleAdUnits.put(AD_UNIT.BOOST, "<ANDROID_ADMOB_AD_UNIT_ID_1>");
        androidAppLovinAdUnits.put(AD_UNIT.BOOST, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.SCAVENGER, "<ANDROID_ADMOB_AD_UNIT_ID_2>");
        androidAppLovinAdUnits.put(AD_UNIT.SCAVENGER, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.FREE_CHEST, "<ANDROID_ADMOB_AD_UNIT_ID_2>");
        androidAppLovinAdUnits.put(AD_UNIT.FREE_CHEST, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.UPGRADE, "<ANDROID_ADMOB_AD_UNIT_ID_1>");
        androidAppLovinAdUnits.put(AD_UNIT.UPGRADE, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.IMMEDIATE_UPDATE, "<ANDROID_ADMOB_AD_UNIT_ID_1>");
        androidAppLovinAdUnits.put(AD_UNIT.IMMEDIATE_UPDATE, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.DOUBLE_OFFLINE, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.DOUBLE_OFFLINE, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.SPINNER, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.SPINNER, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.SKIP_BOSS_COOLDOWN, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.SKIP_BOSS_COOLDOWN, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.KILL_ZOMBIE_DIALOG, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.KILL_ZOMBIE_DIALOG, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.ZOMBIE_PASS_CAP, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.ZOMBIE_PASS_CAP, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.TACTICAL_AD, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.TACTICAL_AD, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.UC_AD, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.UC_AD, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        androidGoogleAdUnits.put(AD_UNIT.DEFAULT, "<ANDROID_ADMOB_AD_UNIT_ID_3>");
        androidAppLovinAdUnits.put(AD_UNIT.DEFAULT, "<ANDROID_APPLOVIN_AD_UNIT_ID>");

        // Within each iOS map every constant maps to one shared string, so on iOS the placement
        // picks no different id; only the AppLovin flag changes the result.
        iosGoogleAdUnits.put(AD_UNIT.BOOST, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.BOOST, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.SCAVENGER, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.SCAVENGER, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.FREE_CHEST, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.FREE_CHEST, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.UPGRADE, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.UPGRADE, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.IMMEDIATE_UPDATE, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.IMMEDIATE_UPDATE, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.DOUBLE_OFFLINE, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.DOUBLE_OFFLINE, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.SPINNER, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.SPINNER, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.SKIP_BOSS_COOLDOWN, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.SKIP_BOSS_COOLDOWN, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.KILL_ZOMBIE_DIALOG, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.KILL_ZOMBIE_DIALOG, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.ZOMBIE_PASS_CAP, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.ZOMBIE_PASS_CAP, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.TACTICAL_AD, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.TACTICAL_AD, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.UC_AD, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.UC_AD, "<IOS_APPLOVIN_AD_UNIT_ID>");

        iosGoogleAdUnits.put(AD_UNIT.DEFAULT, "<IOS_ADMOB_ID>");
        iosAppLovinAdUnits.put(AD_UNIT.DEFAULT, "<IOS_APPLOVIN_AD_UNIT_ID>");
    }

    /**
     * Picks a map by checking the AppLovin flag first and the platform second; any platform other
     * than iOS, desktop included, gets the Android maps. It reads Gdx.app, so it must run after
     * the libGDX application has started.
     */
    public static String getAdUnit (AD_UNIT adUnit) {
        if(EngineFeatures.AppLovin.isEnabled()) {
            // Example: with the flag on and iOS, the result is the iosAppLovinAdUnits entry; with
            // the flag off on Android, SCAVENGER returns the Google id it shares with FREE_CHEST.
            if(Gdx.app.getType() == Application.ApplicationType.iOS) {
                return iosAppLovinAdUnits.get(adUnit);
            }
            return androidAppLovinAdUnits.get(adUnit);
        } else {
            if(Gdx.app.getType() == Application.ApplicationType.iOS) {
                return iosGoogleAdUnits.get(adUnit);
            }
            return androidGoogleAdUnits.get(adUnit);
        }

    }
}
