/*
 * Loads locale-specific .properties files that sit next to a base file handle and links them into
 * a parent chain, from the most specific locale file down to the base file, so a key missing at
 * one level is looked up at the next. createBundleImpl tries the requested locale and then the JVM
 * default locale, building each chain through getCandidateLocales, loadBundleChain, loadBundle and
 * toFileHandle. Each loaded bundle keeps its entries in a CharSequenceLookup keyed by a 64-bit
 * hash and gets a locale-bound formatter used by format. Two static flags, shared by all bundles,
 * set the formatter mode and what get does for missing keys.
 */
package com.dralevia.engine.localization;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomBundle {
    private static final String DEFAULT_ENCODING = "UTF-8";

    private final static Logger log = LoggerFactory.getLogger(CustomBundle.class);


    /**
     * Replacement for missing Java ROOT Locale, effectively same as Locale("", "", "")
     */
    private final static Locale ROOT_LOCALE = new Locale("", "", "");

    /**
     * Next bundle to search when a key is absent here; null at the end of the chain.
     */
    private CustomBundle parent;
    private Locale locale;
    private CharSequenceLookup properties;
    private CustomTextFormatter formatter;
    /**
     * Read in setLocale, so a change only reaches bundles whose locale is set afterwards.
     */
    private static boolean simpleFormatter = false;
    /**
     * When false, get returns the key wrapped as ???key??? instead of throwing.
     */
    private static boolean exceptionOnMissingKey = true;


    public CharSequenceLookup getProperties() {
        return properties;
    }

    public static boolean getSimpleFormatter () {
        return simpleFormatter;
    }

    /** If true, bundles loaded afterwards create their formatter in simple mode.
     * @param simpleFormatter default to false
     */
    public static void setSimpleFormatter (boolean simpleFormatter) {
        CustomBundle.simpleFormatter = simpleFormatter;
    }

    public static boolean getExceptionOnMissingKey () {
        return exceptionOnMissingKey;
    }

    public static void setExceptionOnMissingKey (boolean exceptionOnMissingKey) {
        CustomBundle.exceptionOnMissingKey = exceptionOnMissingKey;
    }


    public static CustomBundle createBundle (FileHandle baseFileHandle) {
        return CustomBundle.createBundleImpl(baseFileHandle, Locale.getDefault(), DEFAULT_ENCODING);
    }

    public static CustomBundle createBundle (FileHandle baseFileHandle, Locale locale) {
        return CustomBundle.createBundleImpl(baseFileHandle, locale, DEFAULT_ENCODING);
    }

    public static CustomBundle createBundle (FileHandle baseFileHandle, String encoding) {
        return CustomBundle.createBundleImpl(baseFileHandle, Locale.getDefault(), encoding);
    }

    public static CustomBundle createBundle (FileHandle baseFileHandle, Locale locale, String encoding) {
        return CustomBundle.createBundleImpl(baseFileHandle, locale, encoding);
    }

    private static CustomBundle createBundleImpl (FileHandle baseFileHandle, Locale locale, String encoding) {
        // Example with requested fr_FR, default en_US, and only Combined.properties and
        // Combined_en.properties present: the fr_FR pass finds just the base file and keeps it as
        // baseBundle. The en_US pass then reuses that base, loads the en file as its child and
        // returns the en bundle.
        if (baseFileHandle == null || locale == null || encoding == null) throw new NullPointerException();

        CustomBundle result = null;
        CustomBundle baseBundle = null;

        // At most two passes: the requested locale, then the default locale if it differs, after
        // which getFallbackLocale returns null.
        for (Locale targetLocale = locale; targetLocale != null; targetLocale = CustomBundle.getFallbackLocale(targetLocale)) {
            List<Locale> candidateLocales = CustomBundle.getCandidateLocales(targetLocale);
            result = CustomBundle.loadBundleChain(baseFileHandle, encoding, candidateLocales, 0, baseBundle);

            if (result != null) {
                Locale bundleLocale = result.getLocale();
                boolean isBaseBundle = bundleLocale.equals(ROOT_LOCALE);

                // A result made of the base file alone is set aside when a more specific locale
                // was asked for, so the default locale still gets a chance to supply a better
                // match. It is accepted at once when the base locale itself was requested.
                if (isBaseBundle && !bundleLocale.equals(locale) && !(candidateLocales.size() == 1 && bundleLocale
                        .equals(candidateLocales.get(0)))) {
                    if (baseBundle == null) baseBundle = result;

                    continue;
                }

                break;
            }
        }

        // No pass produced a chain, so only an earlier base-only result can stand in.
        if (result == null) {
            if (baseBundle == null)
                throw new MissingResourceException("Can't find bundle for base file handle " + baseFileHandle.path() + ", locale " + locale,
                        baseFileHandle + "_" + locale, "");

            result = baseBundle;
        }

        return result;
    }

    /**
     * Lists locales from most to least specific and always ends with the root locale; de_AT gives
     * de_AT, de, root, and plain de gives de, root.
     */
    private static List<Locale> getCandidateLocales (Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        List<Locale> result = new ArrayList<>(4);

        if (variant.length() > 0) result.add(locale);

        if (country.length() > 0) result.add(result.isEmpty() ? locale : new Locale(language, country));

        if (language.length() > 0) result.add(!result.isEmpty() ? new Locale(language) : locale);

        result.add(ROOT_LOCALE);

        return result;
    }

    private static Locale getFallbackLocale (Locale locale) {
        Locale defaultLocale = Locale.getDefault();

        return !locale.equals(defaultLocale) ? defaultLocale : null;
    }

    /**
     * Recurses to the end of the list first, so parents load before children. A missing file at
     * one level is skipped by returning its parent, which keeps the chain linked. At the root
     * level an existing baseBundle is reused instead of reading the base file again.
     */
    private static CustomBundle loadBundleChain (FileHandle baseFileHandle, String encoding, List<Locale> candidateLocales,
                                                 int candidateIndex, CustomBundle baseBundle) {
        Locale targetLocale = candidateLocales.get(candidateIndex);
        CustomBundle parent = null;

        if (candidateIndex != candidateLocales.size() - 1) {
            parent = CustomBundle.loadBundleChain(baseFileHandle, encoding, candidateLocales, candidateIndex + 1, baseBundle);
        } else if (baseBundle != null && targetLocale.equals(ROOT_LOCALE)) {
            return baseBundle;
        }

        CustomBundle bundle = CustomBundle.loadBundle(baseFileHandle, encoding, targetLocale);

        if (bundle != null) {
            bundle.parent = parent;

            return bundle;
        }

        return parent;
    }

    /**
     * Returns null when the file cannot be opened; an IOException while reading is rethrown
     * unchecked, and the reader is closed either way.
     */
    private static CustomBundle loadBundle (FileHandle baseFileHandle, String encoding, Locale targetLocale) {
        CustomBundle bundle = null;
        Reader reader = null;

        try {
            FileHandle fileHandle = CustomBundle.toFileHandle(baseFileHandle, targetLocale);

            if (CustomBundle.checkFileExistence(fileHandle)) {
                bundle = new CustomBundle();
                reader = fileHandle.reader(encoding);
                bundle.load(reader);
            }
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        } finally {
            StreamUtils.closeQuietly(reader);
        }

        if (bundle != null) {
            bundle.setLocale(targetLocale);
        }

        return bundle;
    }

    /**
     * Opens and closes a stream only to probe the file; any exception counts as absent.
     */
    private static boolean checkFileExistence (FileHandle fileHandle) {
        try {
            fileHandle.read().close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces any earlier properties; entries pass through an ObjectMap first, so a key repeated
     * in a file reaches the lookup once.
     */
    protected void load (Reader reader) throws IOException {
        properties = new CharSequenceLookup();
        ObjectMap<String, String> map = new ObjectMap<String,String>();
        PropertiesUtils.load(map, reader);
        for (ObjectMap.Entry<String,String> entry : map) {
            properties.put(entry.key,entry.value);
        }
    }

    /**
     * Base Combined with de_AT gives Combined_de_AT.properties, with de gives
     * Combined_de.properties, and the root locale gives Combined.properties. When a variant is
     * present, language and country are written too, even if empty.
     */
    private static FileHandle toFileHandle (FileHandle baseFileHandle, Locale locale) {
        CharArray sb = new CharArray(baseFileHandle.name());

        boolean isBaseBundle = locale.equals(ROOT_LOCALE);

        if (!isBaseBundle) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();

            boolean languageAvailable = !"".equals(language);
            boolean countryAvailable = !"".equals(country);
            boolean variantAvailable = !"".equals(variant);

            if (languageAvailable || countryAvailable || variantAvailable) {
                sb.append('_');

                if (variantAvailable) {
                    sb.append(language).append('_').append(country).append('_').append(variant);
                } else if (countryAvailable) {
                    sb.append(language).append('_').append(country);
                } else {
                    sb.append(language);
                }
            }
        }

        return baseFileHandle.sibling(sb.append(".properties").toString());
    }

    public Locale getLocale () {
        return locale;
    }

    /**
     * Each call builds a new formatter from the current simpleFormatter flag.
     */
    private void setLocale (Locale locale) {
        this.locale = locale;
        formatter = new CustomTextFormatter(locale, !simpleFormatter);
    }

    /**
     * Walks the parent chain through recursive get calls. With exceptionOnMissingKey on, the throw
     * comes from the last bundle in the chain. With it off, that bundle's ???key??? placeholder
     * comes back unchanged through every level.
     */
    public CustomString get (CharSequence key) {
        CustomString result = properties.get(key);

        if (result == null) {
            if (parent != null) result = parent.get(key);
            if (result == null) {
                log.info("Missing bundle key {}", key);
                if(exceptionOnMissingKey) {
                    throw new MissingResourceException("Can't find bundle key " + key, this.getClass().getName(), key + "");
                } else {
                    result = new CustomString("???" + key + "???");
                }
            }
        }

        return result;
    }

    public String format (CharSequence key, Object... args) {
        return formatter.format(get(key).content, args);
    }

    /**
     * hasChoice is true whenever the text contains "choice" anywhere as a plain substring.
     */
    public static class CustomString {
        public String content;
        public boolean hasChoice;

        public CustomString (String content) {
            this.content = content;
            this.hasChoice = content.contains("choice");
        }

        @Override
        public String toString () {
            return content;
        }
    }

    /**
     * Lookups go by hash alone, so two distinct keys with equal 64-bit hashes share one entry;
     * rawMap keeps the original string keys alongside.
     */
    public static class CharSequenceLookup {
        protected LongMap<CustomString> hashMap = new LongMap<CustomString>();

        protected ObjectMap<String, CustomString> rawMap = new ObjectMap<String, CustomString>();

        public void put (String key, String value) {
            put(key, value, true);
        }

        public void put (String key, String value, boolean hashCollisionCheck) {
            long hash = hash(key);
            CustomString result = new CustomString(value);
            CustomString previous = hashMap.put(hash, result);
            // An equal key gives an equal hash, so with the check on, a repeated key throws just
            // as a true collision does.
            if (previous != null && hashCollisionCheck)
                throw new GdxRuntimeException("Key collision: " + key + " -> " + value + " and " + previous);

            rawMap.put(key, result);
        }

        // 64-bit FNV-1a
        long hash (CharSequence charSequence) {
            // The hash depends only on the characters, so a String key and any other CharSequence
            // with the same characters find the same entry.
            long hash = 0xcbf29ce484222325L;
            for (int i = 0; i < charSequence.length(); i++)
                hash = (hash ^ charSequence.charAt(i)) * 0x100000001b3L;
            return hash;
        }

        public CustomString get (CharSequence key) {
            long hash = hash(key);
            return hashMap.get(hash);
        }
    }
}
