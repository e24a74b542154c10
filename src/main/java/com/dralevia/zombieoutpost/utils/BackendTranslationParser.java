/*
 * Turns a backend message written as a JSON array of a key and an argument array into localized
 * text. Each argument string goes through a context provider, and the key and rendered arguments
 * then go to the registered Localization's format method. Any other input comes back unchanged, as
 * does input that throws while being parsed or formatted. Argument arrays of one to four entries
 * are shared static buffers, so calls must not overlap across threads, and a reference to the
 * array kept past a call sees the next call's values.
 */
package com.dralevia.zombieoutpost.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.rush.RushTranslationsArgumentContextProvider;

public class BackendTranslationParser {
    private static JsonReader jsonReader = new JsonReader();
    private static String[] buffer1 = new String[1];
    private static String[] buffer2 = new String[2];
    private static String[] buffer3 = new String[3];
    private static String[] buffer4 = new String[4];
    /**
     * cache[n - 1] is the reusable array of length n, so an argument list of two strings, for
     * example, is written into buffer2.
     */
    private static String[][] cache = new String[][]{buffer1, buffer2, buffer3, buffer4};
    /**
     * Identity provider: each raw argument string is passed to the formatter as it is.
     */
    public static ArgumentContextProvider PASS_THROUGH_CONTEXT_PROVIDER = (s) -> s;

    public static String parse(String txt) {
        return parse(txt, PASS_THROUGH_CONTEXT_PROVIDER);
    }

    public static String parse(String txt, ArgumentContextProvider contextProvider) {
        try {
            final JsonValue jsonValue = jsonReader.parse(txt);
            if (jsonValue.isArray() && jsonValue.size == 2) {
                final String objectName = jsonValue.get(0).asString();
                final JsonValue args = jsonValue.get(1);

                if (args.isArray()) {

                    int index = 0;
                    final String[] argumentsRendered;
                    // Zero arguments or more than four get a fresh array; for example, five
                    // arguments allocate a new String[5] instead of using a buffer.
                    if (args.size > 0 && args.size <= cache.length) {
                        argumentsRendered = cache[args.size - 1];
                    } else {
                        argumentsRendered = new String[args.size];
                    }
                    for (JsonValue arg : args) {
                        ((Object[]) argumentsRendered)[index++] = contextProvider.getValueFor(arg.asString());
                    }

                    final Localization localization = API.get(Localization.class);
                    return localization.bigBadDoNotUseMeMethodFormat(objectName, argumentsRendered);
                }
            }
        } catch (Exception ex) {
            // The exception is only printed, and control falls through to return the raw text.
            ex.printStackTrace();
        }

        // Reached for a JSON object, an array whose length is not 2, or an array whose second
        // element is not an array.
        return txt;
    }

    /**
     * Console run: the build values, the event module and the English bundle, read through
     * libGDX's headless files, which find internal paths in the working directory or on the class
     * path (the README puts src/main/assets on it).
     */
    public static void main(String[] args) {
        EngineInit.init();
        // Must be set before Localization is registered on the next line, because setFromLanguage
        // reads the bundle through Gdx.files.
        Gdx.files = new HeadlessFiles();
        API.Instance().register(new EventModule());
        API.Instance().register(new Localization()).setFromLanguage(Language.EN);
        System.out.println(BackendTranslationParser.parse("[\"REWARD_MAIL_TITLE\", [\"octo-map\"]]",RushTranslationsArgumentContextProvider.TITLE));
    }

    /**
     * Maps each raw argument string to the text that is substituted into the localized message.
     */
    public interface ArgumentContextProvider {
        CharSequence getValueFor(String argName);
    }
}
