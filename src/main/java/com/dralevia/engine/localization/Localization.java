/*
 * Loads translated text bundles for the chosen language and answers key lookups and placeholder
 * formatting from them. setFromLanguage builds a main bundle from the first configured path, loads
 * the remaining configured paths and every injected directory as extra bundles, and merges each
 * extra's entries, plus its parent's, into the main bundle's lookup. Lookups strip a leading '@'
 * from the key; format replaces {0} to {9} with the given arguments unless the string is flagged
 * hasChoice, in which case the bundle's own format is used. Results are built in a ring of 20
 * reused CharArrays, so a returned CharSequence is overwritten once the ring wraps back to its
 * slot.
 */
package com.dralevia.engine.localization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.platform.PlatformUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

/**
 * Registers itself with the EventModule when constructed; setFromLanguage must run before any
 * lookup or format call, because bundle stays null until then.
 */
public class Localization implements EventListener {

    /**
     * Fallback used when no LocalizationConfig is registered or the registered one returns a null
     * or empty path list.
     */
    private static final DefaultLocalizationConfig DEFAULT_CONFIG = new DefaultLocalizationConfig();

    /**
     * Main bundle for the current language; every lookup and format call reads it, and extra
     * bundles are merged into its lookup.
     */
    private CustomBundle bundle;
    private Language currentLanguage;

    /**
     * Extra bundles loaded for the current language; cleared and rebuilt on each language change.
     */
    private Array<CustomBundle> extraBundles = new Array<>();
    /**
     * Directories injected before the first setFromLanguage; they are moved into injectedDirs when
     * it runs.
     */
    private Array<FileHandle> extraBundlesDelayedLoad = new Array<>();
    /**
     * Every directory passed to injectIntoBundle, reloaded on each setFromLanguage.
     */
    private Array<FileHandle> injectedDirs = new Array<>();

    /**
     * False until the first setFromLanguage; while false, injectIntoBundle queues directories
     * instead of loading them, since there is no main bundle or locale yet.
     */
    private boolean allowedToInjectNow = false;

    // string builder
    private Array<CharArray> stringBuilders = new Array<>();
    /**
     * Next slot in stringBuilders; it wraps to 0 after the last slot, so the buffer handed out
     * first is handed out again on the 21st obtain.
     */
    private int stringBuilderIndex;

    public Localization() {
        // Twenty buffers, so within one format call the template, a stripped '@' key and the
        // converted numbers each get a distinct instance.
        for (int i = 0; i < 20; i++) {
            stringBuilders.add(new CharArray());
        }
        stringBuilderIndex = 0;
        charSeqPool = new IntMap<>();

        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    public void setFromUserLanguage() {
        setFromLanguage(API.<UserPreferences>get(UserPreferences.class).getUserPrefData().getUserSelectedLanguage());
    }

    public void setFromLanguage(Language language) {
        // The same language returns without reloading, keeping everything already merged and
        // injected; equals is called on the argument, so it must not be null.
        if (language.equals(this.currentLanguage)) return;
        this.currentLanguage = language;
        // From here on injectIntoBundle loads and merges directories immediately.
        allowedToInjectNow = true;
        extraBundles.clear();

        List<String> bundlePaths = getBundlePaths();
        // Index 0 is the main bundle; getBundlePaths falls back to the default list, so an empty
        // configured list still yields a path here.
        FileHandle handle = Gdx.files.internal(bundlePaths.get(0));
        bundle = CustomBundle.createBundle(handle, language.getLocale());
        // Called on CustomBundle itself, so the setting applies to the class as a whole rather
        // than to this one bundle.
        CustomBundle.setExceptionOnMissingKey(false);

        // Remaining configured paths load as extras; a null from createBundle is skipped.
        for (int i = 1; i < bundlePaths.size(); i++) {
            FileHandle extraHandle = Gdx.files.internal(bundlePaths.get(i));
            CustomBundle extraBundle = CustomBundle.createBundle(extraHandle, language.getLocale());
            if (extraBundle != null) {
                extraBundles.add(extraBundle);
            }
        }

        // Queued directories join the permanent list, so every directory ever injected is reloaded
        // for each new language.
        injectedDirs.addAll(extraBundlesDelayedLoad);
        extraBundlesDelayedLoad.clear();
        for (FileHandle handle1 : injectedDirs) {
            CustomBundle extraBundle = CustomBundle.createBundle(handle1, language.getLocale());
            extraBundles.add(extraBundle);
        }

        // Merging follows load order: configured extras first, then injected directories in the
        // order they were injected.
        for (CustomBundle extraBundle : extraBundles) {
            injectFromExtraBundleIntoMain(extraBundle);
        }
    }

    private List<String> getBundlePaths() {
        // A null result means no config is registered, and the default is used.
        LocalizationConfig config = API.get(LocalizationConfig.class);
        if (config == null) {
            config = DEFAULT_CONFIG;
        }

        List<String> bundlePaths = config.getBundlePaths();

        if (bundlePaths == null || bundlePaths.isEmpty()) {
            bundlePaths = DEFAULT_CONFIG.getBundlePaths();
        }

        return bundlePaths;
    }

    /**
     * Copies an extra bundle's entries into the main lookup, then adds entries from the extra's
     * parent bundle for keys that neither the extra nor the main lookup has, so parent text fills
     * gaps without replacing anything present.
     */
    @SuppressWarnings("unchecked")
    private void injectFromExtraBundleIntoMain(CustomBundle extraBundle) {
        try {

            // get main bundle properties
            CustomBundle.CharSequenceLookup mainLookup = this.bundle.getProperties();

            // get parent bundle
            Field parentField = CustomBundle.class.getDeclaredField("parent");
            // parent is a private field of CustomBundle read by reflection; if it cannot be found
            // or read, the catch branches below skip the merge.
            parentField.setAccessible(true);
            CustomBundle parent = (CustomBundle) parentField.get(extraBundle);

            // A missing parent is reported as non-fatal through PlatformUtils' Firebase()
            // reporter, and the return comes before the copy loops, so none of this extra bundle's
            // own entries are merged either.
            if (parent == null) {
                API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("Parent bundle is null"), true);
                return;
            }

            // get parent bundle properties
            CustomBundle.CharSequenceLookup parentLookup = parent.getProperties();

            // get extra bundle properties
            CustomBundle.CharSequenceLookup extraLookup = extraBundle.getProperties();


            // copy extra bundle entries into the main bundle
            for (ObjectMap.Entry<String, CustomBundle.CustomString> stringCustomStringEntry : extraLookup.rawMap) {
                mainLookup.put(stringCustomStringEntry.key, stringCustomStringEntry.value.content, false);
                if (stringCustomStringEntry.key.equals("1_SURVIVOR")) {
                    int a = 1;
                }
            }

            // fill main bundle gaps with parent bundle entries
            for (ObjectMap.Entry<String, CustomBundle.CustomString> stringCustomStringEntry : parentLookup.rawMap) {
                // Example: main has A, extra has B, parent has A, B and C; A and B are skipped and
                // only C is added from the parent.
                if (!extraLookup.rawMap.containsKey(stringCustomStringEntry.key) && !mainLookup.rawMap.containsKey(stringCustomStringEntry.key))
                    mainLookup.put(stringCustomStringEntry.key, parentLookup.get(stringCustomStringEntry.key).content, false);
                if (stringCustomStringEntry.key.equals("1_SURVIVOR")) {
                    int a = 1;
                }
            }
        } catch (NoSuchFieldException e) {
            // Both reflection steps run before any copy, so on failure the main lookup is left
            // unchanged and the caller carries on.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the key itself when no translated wrapper is found, including for an empty key, so
     * untranslated keys show as given.
     */
    public CharSequence getTranslatedKey(CharSequence key) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated == null) return key;
        return stringWrapperTranslated.content;
    }

    private CustomBundle.CustomString getStringWrapperTranslated(CharSequence key) {
        if (key == null) return null;
        if (key.length() == 0) return null;
        // A leading '@' is stripped, so "@TITLE" looks up TITLE; the stripped copy lives in a
        // pooled CharArray that serves as the lookup key.
        if (key.charAt(0) == '@') {
            CharArray stringBuilder = obtainEmptyCharArray();
            for (int i = 1; i < key.length(); i++) {
                stringBuilder.append(key.charAt(i));
            }
            return bundle.get(stringBuilder);
        } else {
            try {
                // A MissingResourceException from the bundle becomes null, which getTranslatedKey
                // treats as untranslated.
                return bundle.get(key);
            } catch (MissingResourceException shouldNotHappen) {
                return null;
            }

        }
    }

    /**
     * Both branches go through bundle.format with varargs, using the same '@' stripping as
     * lookups.
     */
    @Deprecated
    public String bigBadDoNotUseMeMethodFormat(String key, Object... args) {
        if (key.startsWith("@")) {
            CharArray stringBuilder = obtainEmptyCharArray();
            for (int i = 1; i < key.length(); i++) {
                stringBuilder.append(key.charAt(i));
            }
            return bundle.format(stringBuilder, args);
        } else {
            return bundle.format(key, args);
        }
    }

    /**
     * Hands out the next ring buffer cleared to length 0; the caller does not own it, and the 20th
     * later call returns the same instance again.
     */
    private CharArray obtainEmptyCharArray() {
        CharArray stringBuilder = stringBuilders.get(stringBuilderIndex);
        stringBuilderIndex++;
        if (stringBuilderIndex >= stringBuilders.size) stringBuilderIndex = 0;
        stringBuilder.setLength(0);
        return stringBuilder;
    }

    /**
     * Pooled buffer holding a copy of key, used as the mutable template for replaceIndexes.
     */
    private CharArray obtainCharArrayWithKey(CharSequence key) {
        CharArray charArray = obtainEmptyCharArray();
        charArray.setLength(0);
        charArray.append(key);
        return charArray;
    }

    /**
     * Argument arrays cached by length: one array per size is shared by every format call with
     * that many arguments, and its slots are overwritten on each call.
     */
    private IntMap<CharSequence[]> charSeqPool;

    private CharSequence[] obtainCharSequenceBuffer(int size) {
        if (charSeqPool.containsKey(size)) {
            return charSeqPool.get(size);
        } else {
            CharSequence[] array = new CharSequence[size];
            for (int i = 0; i < size; i++) {
                array[i] = "";
            }
            charSeqPool.put(size, array);
            return array;
        }
    }

    /**
     * Replaces single-digit placeholders {0} to {9} in place; a digit not below objs.length, or a
     * longer form such as {10}, is left as is, and inserted text is not scanned again.
     */
    private void replaceIndexes(CharArray charArray, CharSequence[] objs) {
        int len = charArray.length();
        for (int i = 0; i < len; i++) {
            // detect {1}
            // check that first index is opening bracket
            if (charArray.charAt(i) == '{') {
                // check closing bracket is in range
                if (i + 2 < len) {
                    // check second char
                    if (charArray.charAt(i + 2) == '}') {
                        // check first char
                        int firstChar = charArray.charAt(i + 1);
                        if (Character.isDigit(firstChar)) {
                            firstChar -= '0';
                            if (firstChar < objs.length) {
                                // very well handle replacing
                                CharSequence object = objs[firstChar];
                                // Example: "Hi {0}!" with objs {"Bob"}: at i 3 the three chars are
                                // deleted giving "Hi !" (len 7 to 4), "Bob" is inserted at 3
                                // giving "Hi Bob!" (len 7), and i becomes 5 so the loop resumes at
                                // '!' at index 6.
                                charArray.delete(i, i + 3);
                                len -= 3;
                                // we do -3 the same as
                                // len = charArray.length();
                                for (int j = 0; j < object.length(); j++) {
                                    charArray.insert(i + j, object.charAt(j));
                                }
                                len += object.length();
                                // the loop increment moves to the char right after the inserted text
                                i += object.length() - 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no arguments this behaves like getTranslatedKey, including returning the key when it is
     * untranslated.
     */
    public CharSequence format(CharSequence key) {
        return getTranslatedKey(key);
    }

    /**
     * Every typed overload follows this shape: a wrapper flagged hasChoice goes to bundle.format
     * with the original key and the arguments; otherwise its content is copied into a pooled
     * buffer and placeholders are replaced. The returned CharArray belongs to the ring and is
     * overwritten once the ring wraps back to its slot.
     */
    public CharSequence format(CharSequence key, CharSequence arg0) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        // The shared one-slot array; setting index 0 overwrites what the previous one-argument
        // call stored.
        CharSequence[] charSequences = obtainCharSequenceBuffer(1);
        charSequences[0] = arg0;
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, CharSequence arg0, CharSequence arg1) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(2);
        charSequences[0] = arg0;
        charSequences[1] = arg1;
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, CharSequence arg0, CharSequence arg1, CharSequence arg2) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1, arg2);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(3);
        charSequences[0] = arg0;
        charSequences[1] = arg1;
        charSequences[2] = arg2;

        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, CharSequence arg0, CharSequence arg1, int arg2) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1, arg2);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(3);
        charSequences[0] = arg0;
        charSequences[1] = arg1;
        // stringInt takes its own ring buffer after the template's, so the number text and the
        // template are distinct instances within this call.
        charSequences[2] = stringInt(arg2);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, CharSequence arg0, int arg1, int arg2) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1, arg2);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(3);
        charSequences[0] = arg0;
        charSequences[1] = stringInt(arg1);
        charSequences[2] = stringInt(arg2);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, CharSequence arg0, int arg1) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(2);
        charSequences[0] = arg0;
        charSequences[1] = stringInt(arg1);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, CharSequence arg0, float arg1) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(2);
        charSequences[0] = arg0;
        charSequences[1] = stringFloat(arg1);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, int arg0) {
        // This overload alone returns null for a null key before any lookup.
        if (key == null) return null;
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(1);
        charSequences[0] = stringInt(arg0);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, int arg0, CharSequence arg1) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(2);
        charSequences[0] = stringInt(arg0);
        charSequences[1] = arg1;
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, int arg0, CharSequence arg1, CharSequence arg2) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1, arg2);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(3);
        charSequences[0] = stringInt(arg0);
        charSequences[1] = arg1;
        charSequences[2] = arg2;
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, int arg0, int arg1) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(2);
        charSequences[0] = stringInt(arg0);
        charSequences[1] = stringInt(arg1);

        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }
    /**
     * Three numbers plus the template take four ring slots, five if the key starts with '@'.
     */
    public CharSequence format(CharSequence key, int arg0, int arg1, int arg2) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1, arg2);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);

        CharSequence[] charSequences = obtainCharSequenceBuffer(3);
        charSequences[0] = stringInt(arg0);
        charSequences[1] = stringInt(arg1);
        charSequences[2] = stringInt(arg2);

        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, CharSequence arg0, CharSequence arg1, CharSequence arg2, CharSequence arg3) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1, arg2, arg3);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(4);
        charSequences[0] = arg0;
        charSequences[1] = arg1;
        charSequences[2] = arg2;
        charSequences[3] = arg3;
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    /**
     * Five arguments use the cached size-5 array; placeholders {5} to {9} stay unreplaced.
     */
    public CharSequence format(CharSequence key, CharSequence arg0, CharSequence arg1, CharSequence arg2, CharSequence arg3, CharSequence arg4) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1, arg2, arg3, arg4);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(5);
        charSequences[0] = arg0;
        charSequences[1] = arg1;
        charSequences[2] = arg2;
        charSequences[3] = arg3;
        charSequences[4] = arg4;
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, float arg0) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(1);
        // The text is whatever CharArray.append(float) produces; no rounding is applied here.
        charSequences[0] = stringFloat(arg0);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, long arg0) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(1);
        // Long values get their own converter so they are appended without narrowing to int.
        charSequences[0] = stringLong(arg0);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    public CharSequence format(CharSequence key, float arg0, CharSequence arg1) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(2);
        charSequences[0] = stringFloat(arg0);
        charSequences[1] = arg1;
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    /**
     * Two float conversions plus the template take three ring slots.
     */
    public CharSequence format(CharSequence key, float arg0, float arg1) {
        CustomBundle.CustomString stringWrapperTranslated = getStringWrapperTranslated(key);
        if (stringWrapperTranslated.hasChoice) {
            return bundle.format(key, arg0, arg1);
        }
        CharArray stringBuilder = obtainCharArrayWithKey(stringWrapperTranslated.content);


        CharSequence[] charSequences = obtainCharSequenceBuffer(2);
        charSequences[0] = stringFloat(arg0);
        charSequences[1] = stringFloat(arg1);
        replaceIndexes(stringBuilder, charSequences);
        return stringBuilder;
    }

    /**
     * Each converter consumes one ring slot and appends the number to an empty buffer.
     */
    private CharSequence stringInt(int i) {
        CharArray charArray = obtainCharArrayWithKey("");
        charArray.append(i);
        return charArray;
    }

    private CharSequence stringFloat(float f) {
        CharArray charArray = obtainCharArrayWithKey("");
        charArray.append(f);
        return charArray;
    }

    private CharSequence stringLong(long l) {
        CharArray charArray = obtainCharArrayWithKey("");
        charArray.append(l);
        return charArray;
    }

    /**
     * Loads the Combined subdirectory of rootDir as an extra bundle and merges it into the main
     * one. Before the first setFromLanguage the directory is only queued; afterwards it is
     * recorded in injectedDirs first, so it is reloaded on each later language change even when
     * loading for the current locale returns null.
     */
    public void injectIntoBundle(FileHandle rootDir) {
        FileHandle dir = rootDir.child("Combined");
        if (!allowedToInjectNow) {
            extraBundlesDelayedLoad.add(dir);
            return;
        }
        injectedDirs.add(dir);
        // This local variable shadows the bundle field; the merge target is still the field read
        // inside injectFromExtraBundleIntoMain.
        CustomBundle bundle = CustomBundle.createBundle(dir, currentLanguage.getLocale());
        if (bundle == null) return;
        extraBundles.add(bundle);
        injectFromExtraBundleIntoMain(bundle);
    }
}
