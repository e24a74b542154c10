/*
 * Each constant bundles a Locale, a backend code, a currency sign, an extra glyph string and an
 * optional font override, all fixed at construction and read through getters. The backend code
 * does not always repeat the locale: ES_MX sends "es-MX", and NO has locale nb but sends "no".
 */
package com.dralevia.engine.fonts;

import java.util.Locale;

/**
 * Languages the game is translated into: the locale of their translation bundle, the code sent to
 * the backend, the currency sign their prices show, the extra glyphs the font configs add for
 * their {alphabet} token, and the font that replaces the config's font for scripts it lacks.
 */
public enum Language {
    EN(new Locale("en", "US"), "en", "$", ""),
    ES(new Locale("es", "ES"), "es", "€", "áéíóúüñÁÉÍÓÚÜÑ¿¡"),
    FR(new Locale("fr", "FR"), "fr", "€", "àâæçéèêëîïôœùûüÿÀÂÆÇÉÈÊËÎÏÔŒÙÛÜŸ«»"),
    DE(new Locale("de", "DE"), "de", "€", "äöüßÄÖÜ„“"),
    IT(new Locale("it", "IT"), "it", "€", "àèéìíîòóùúÀÈÉÌÍÎÒÓÙÚ"),
    ES_MX(new Locale("es", "MX"), "es-MX", "$", "áéíóúüñÁÉÍÓÚÜÑ¿¡"),
    PT(new Locale("pt", "PT"), "pt", "€", "áâãàçéêíóôõúÁÂÃÀÇÉÊÍÓÔÕÚ"),
    PT_BR(new Locale("pt", "BR"), "pt-BR", "R$", "áâãàçéêíóôõúÁÂÃÀÇÉÊÍÓÔÕÚ"),
    RU(new Locale("ru", "RU"), "ru", "₽", "абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ"),
    JA(new Locale("ja", "JP"), "ja", "¥", "", "merged"),
    KO(new Locale("ko", "KR"), "ko", "₩", "", "merged"),
    ZH_CN(new Locale("zh", "CN"), "zh-CN", "¥", "", "merged"),
    ZH_TW(new Locale("zh", "TW"), "zh-TW", "NT$", "", "merged"),
    HY(new Locale("hy", "AM"), "hy", "֏", "ԱԲԳԴԵԶԷԸԹԺԻԼԽԾԿՀՁՂՃՄՅՆՇՈՉՊՋՌՍՎՏՐՑՒՓՔՕՖաբգդեզէըթժիլխծկհձղճմյնշոչպջռսվտրցւփքօֆև", "merged"),
    TR(new Locale("tr", "TR"), "tr", "₺", "çğıöşüÇĞİÖŞÜ"),
    DK(new Locale("da", "DK"), "da", "kr", "æøåÆØÅ"),
    NO(new Locale("nb", "NO"), "no", "kr", "æøåÆØÅ");

    private final Locale locale;
    private final String lang;
    private final String currencySign;
    private final String chars;
    private final String fontOverride;
    private final boolean languageDisabled;

    /**
     * Languages built through this constructor keep whatever font they are asked for, because the
     * override stays null.
     */
    Language(Locale locale, String lang, String currencySign, String extraChars) {
        this(locale, lang, currencySign, extraChars, null);
    }

    /**
     * Only JA, KO, ZH_CN, ZH_TW and HY pass an override, and all of them pass "merged".
     */
    Language(Locale locale, String lang, String currencySign, String extraChars, String fontOverride) {
        this.locale = locale;
        this.lang = lang;
        this.currencySign = currencySign;
        this.chars = extraChars;
        this.fontOverride = fontOverride;
        this.languageDisabled = false;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getLang() {
        return lang;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    /**
     * Glyphs of this language beyond the ones every config lists; scripts too large to list are
     * generated on demand by the incremental fonts.
     */
    public String getChars() {
        // Empty for EN, JA, KO, ZH_CN and ZH_TW. ES and ES_MX share one string, as do PT and
        // PT_BR, and DK and NO.
        return chars;
    }

    public boolean isLanguageDisabled() {
        return languageDisabled;
    }

    /**
     * The font this language uses instead of the named one, or the named one when its glyphs
     * cover the language.
     */
    public String overrideFont(String fontName) {
        // For KO any name gives "merged"; for FR, overrideFont("bold") gives "bold" back.
        return fontOverride != null ? fontOverride : fontName;
    }
}
