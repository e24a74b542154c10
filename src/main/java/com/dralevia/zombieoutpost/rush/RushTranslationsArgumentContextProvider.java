/*
 * Builds a localization key from a backend key and returns the localized text. The key is
 * upper-cased, its hyphens become underscores, and a fixed suffix is added. If the lookup throws,
 * the built key itself is returned.
 */
package com.dralevia.zombieoutpost.rush;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.utils.BackendTranslationParser;

import java.util.Locale;

public class RushTranslationsArgumentContextProvider implements BackendTranslationParser.ArgumentContextProvider {

    public static RushTranslationsArgumentContextProvider TITLE = new RushTranslationsArgumentContextProvider("_TITLE");
    public static RushTranslationsArgumentContextProvider DESCRIPTION = new RushTranslationsArgumentContextProvider("_DESC");

    private String postfix;

    public RushTranslationsArgumentContextProvider(String postfix) {
        this.postfix = postfix;
    }

    @Override
    public CharSequence getValueFor(String key) {

        // Example: "speed-boost" with TITLE becomes "SPEED_BOOST_TITLE". Locale.ROOT keeps the
        // upper-casing independent of the device locale.
        String toTranslate = key.replace("-", "_").toUpperCase(Locale.ROOT) + postfix;

        CharSequence formated = toTranslate;

        try {

            formated = API.get(Localization.class).format(toTranslate);

        } catch (Exception ignored) {

        }

        return formated;
    }
}
