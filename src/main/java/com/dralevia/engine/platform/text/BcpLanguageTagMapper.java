package com.dralevia.engine.platform.text;

import com.dralevia.engine.fonts.Language;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps {@link Language} enum values to BCP-47 language tags.
 * This table is shared by {@link ITextTools} implementations and is intended
 * to stay in sync as new languages are added to the {@link Language} enum.
 */
public final class BcpLanguageTagMapper {

    /**
     * Filled once during class initialization and never written afterwards.
     */
    private static final Map<Language, String> TO_BCP47 = buildMap();

    private BcpLanguageTagMapper() {
        // utility
    }

    private static Map<Language, String> buildMap() {
        Map<Language, String> m = new HashMap<Language, String>();
        m.put(Language.EN,    "en-US");

        m.put(Language.ES,    "es-ES");
        m.put(Language.FR,    "fr-FR");
        m.put(Language.DE,    "de-DE");
        m.put(Language.IT,    "it-IT");

        m.put(Language.ES_MX, "es-MX");
        m.put(Language.PT,    "pt-PT");
        m.put(Language.PT_BR, "pt-BR");
        m.put(Language.RU,    "ru-RU");

        m.put(Language.JA,    "ja-JP");
        m.put(Language.KO,    "ko-KR");
        // Chinese entries carry script subtags, which the Locale fallback below cannot produce
        // since it uses only language and country.
        m.put(Language.ZH_CN, "zh-Hans-CN");
        m.put(Language.ZH_TW, "zh-Hant-TW");

        m.put(Language.HY,    "hy-AM");
        m.put(Language.TR,    "tr-TR");
        // The DK constant maps to language code "da" and NO maps to "nb".
        m.put(Language.DK,    "da-DK");
        m.put(Language.NO,    "nb-NO");
        return m;
    }

    /**
     * Returns the BCP-47 tag for a {@link Language}. Backed by an explicit
     * map that includes script subtags for Chinese; other languages fall back
     * to the language's {@link Locale}.
     *
     * @param language the language enum value
     * @return the BCP-47 tag, or null if the language is null or has no usable Locale
     */
    public static String toBcp47(Language language) {
        if (language == null) return null;
        String tag = TO_BCP47.get(language);
        if (tag != null) return tag;

        // Fallback for any language added without a corresponding entry in TO_BCP47
        Locale locale = language.getLocale();
        if (locale == null) return null;
        // Builds lowercase language plus uppercase country. Example: language "fr", country "ca"
        // gives "fr-CA". With no country, only the language code is returned.
        String code = locale.getLanguage();
        if (code == null || code.isEmpty()) return null;
        String country = locale.getCountry();
        if (country == null || country.isEmpty()) return code.toLowerCase(Locale.ROOT);
        return code.toLowerCase(Locale.ROOT) + "-" + country.toUpperCase(Locale.ROOT);
    }

    /**
     * Trims a language tag and converts underscores to hyphens. Returns null
     * for null or blank input. Examples:
     * <ul>
     *   <li>{@code "en-US"} &rarr; {@code "en-US"}</li>
     *   <li>{@code "en"}    &rarr; {@code "en"}</li>
     *   <li>{@code "zh-Hans"} &rarr; {@code "zh-Hans"}</li>
     *   <li>{@code "ZH_CN"} &rarr; {@code "ZH-CN"}</li>
     * </ul>
     */
    public static String normalize(String tag) {
        if (tag == null) return null;
        // Case is not changed and nothing is validated; only trimming and underscore replacement
        // happen.
        String trimmed = tag.trim();
        if (trimmed.isEmpty()) return null;
        // Convert underscores to hyphens for safety
        return trimmed.replace('_', '-');
    }

    /**
     * Returns the primary language subtag of a normalized tag.
     * Example: {@code "zh-Hans"} &rarr; {@code "zh"}.
     */
    public static String primarySubtag(String tag) {
        String norm = normalize(tag);
        if (norm == null) return null;
        int dash = norm.indexOf('-');
        // A tag without a hyphen is returned whole. Example: " pt_BR " gives "pt".
        return dash < 0 ? norm : norm.substring(0, dash);
    }
}
