/*
 * Builds string keys by joining a fixed prefix with a suffix, assembling them in one shared
 * character buffer. The AKey base maps both suffixed forms to the bare key, while SimpleKey caches
 * string-suffixed keys per suffix so repeated lookups return the same String instance.
 */
package com.dralevia.engine.logic.boosters;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;

public class BoosterKeyGenerators {

    /**
     * Cleared at the start of each key build; toString produces a separate String before the
     * buffer is reused.
     */
    public static CharArray stringBuilder = new CharArray();

    public static interface IKey{
        String get();
        String get(String key);
        String get(int b);
    }

    public static abstract class AKey implements IKey {

        @Override
        public String get(String b) {
            return get();
        }

        @Override
        public String get(int b) {
            return get();
        }
    }

    public static class SimpleKey extends AKey {

        private String prefix;
        private ObjectMap<String, String> cache = new ObjectMap<>();

        public SimpleKey(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public String get(String b) {
            if(!cache.containsKey(b)) {
                stringBuilder.setLength(0);
                stringBuilder.append(prefix);
                stringBuilder.append(b);
                cache.put(b, stringBuilder.toString());
            }
            return cache.get(b);
        }

        /**
         * Unlike the string form, integer suffixes are not cached, so each call builds a new
         * String.
         */
        @Override
        public String get(int b) {
            stringBuilder.setLength(0);
            stringBuilder.append(prefix);
            stringBuilder.append(b);
            return stringBuilder.toString();
        }

        @Override
        public String get() {
            return prefix;
        }
    }
}
