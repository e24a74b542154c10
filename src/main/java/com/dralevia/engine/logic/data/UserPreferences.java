/*
 * Keeps the user's language and haptics settings as one JSON string under the key "data" in a
 * libGDX Preferences store named after the package. The constructor loads it and falls back to
 * fresh defaults, writing them straight back, whenever the entry is missing, fails to parse or
 * parses to null. save serializes the whole UserPrefData and flushes it. The default language
 * comes from the device locale through getLanguageForLocale.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.platform.PlatformUtils;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

public class UserPreferences {

    private static final String userPrefString = EngineGlobal.getPackageName() + ".UserPrefs";
    private final Preferences preferences;
    Json json = new Json();
    UserPrefData userPrefData;

    /**
     * Makes three passes over enabled languages, each returning the first match in enum order:
     * same language code, then a code containing the locale's code, then the same country, else
     * EN. For a locale with language "zh" and country "TW", if no enabled language has a code
     * equal to or containing "zh", an enabled language with country "TW" is chosen.
     */
    public static Language getLanguageForLocale(Locale locale) {
        Language[] languages = Language.values();

        for (Language lang : languages) {
            if (lang.isLanguageDisabled()) {
                continue;
            }

            if (locale.getLanguage().equals(lang.getLocale().getLanguage())) {
                return lang;
            }
        }

        for (Language lang : languages) {
            if (lang.isLanguageDisabled()) {
                continue;
            }

            if (lang.getLocale().getLanguage().contains(locale.getLanguage())) {
                return lang;
            }
        }



        for (Language lang : languages) {
            if (lang.isLanguageDisabled()) {
                continue;
            }
            if (locale.getCountry().equals(lang.getLocale().getCountry())) {
                return lang;
            }
        }

        return Language.EN;
    }

    public UserPreferences() {
        this.preferences = Gdx.app.getPreferences(userPrefString);


        String data = preferences.getString("data", null);

        if (data == null) {
            this.userPrefData = new UserPrefData();
            save();
        } else {
            try {
                UserPrefData userDataRead = json.fromJson(UserPrefData.class, data);

                if (userDataRead == null) {
                    this.userPrefData = new UserPrefData();
                    save();
                } else {
                    // A saved language that has since been disabled is replaced by EN in memory
                    // only; it is written on the next save.
                    if (userDataRead.userSelectedLanguage.isLanguageDisabled()) {
                        userDataRead.userSelectedLanguage = Language.EN;
                    }
                    this.userPrefData = userDataRead;
                }
            } catch (Exception ex) {
                this.userPrefData = new UserPrefData();
                save();
            }
        }


    }

    public UserPrefData getUserPrefData() {
        return userPrefData;
    }

    public void save() {
        String data = json.toJson(userPrefData);
        preferences.putString("data", data);
        preferences.flush();
    }

    public static class UserPrefData {


        @Getter @Setter
        public Language userSelectedLanguage = getLanguageForLocale(API.get(PlatformUtils.class).Misc().getNativeLocale());

        @Getter @Setter
        public boolean hapticsEnabled = true;

        public UserPrefData() {

        }
    }
}
