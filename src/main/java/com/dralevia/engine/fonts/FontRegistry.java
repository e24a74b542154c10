/*
 * Groups fonts into families keyed by font type, keeping each family sorted by ascending size. All
 * state sits in one static map that is shared process-wide and never cleared; register fills it
 * and both getFamily overloads only read it.
 */
package com.dralevia.engine.fonts;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

public final class FontRegistry {

    /**
     * A family is created on the first register call for its type.
     */
    private static final ObjectMap<String, Array<Font>> REGISTRY = new ObjectMap<>();
    private static final Comparator<Font> SIZE_COMPARATOR = new Comparator<Font>() {
        @Override
        public int compare(Font a, Font b) {
            return Integer.compare(a.getFontSize(), b.getFontSize());
        }
    };

    private FontRegistry() {
    }

    public static void register(Font font) {
        if (font == null) {
            return;
        }
        Array<Font> family = REGISTRY.get(font.getFontType());
        if (family == null) {
            // Ordered array typed to Font with an initial capacity of 4; it grows as more sizes
            // are added.
            family = new Array<>(true, 4, Font.class);
            REGISTRY.put(font.getFontType(), family);
        }
        // Identity comparison, so registering the same instance twice does nothing, while an equal
        // but distinct instance is added again.
        if (!family.contains(font, true)) {
            family.add(font);
            // Sorting after each insert keeps sizes ascending, e.g. adding 24, 12 and then 18
            // leaves 12, 18, 24.
            family.sort(SIZE_COMPARATOR);
        }
    }

    public static Array<Font> getFamily(Font font) {
        if (font == null) {
            return null;
        }
        return getFamily(font.getFontType());
    }

    /**
     * Returns the stored array itself, so changes to it change the registry; returns null for an
     * unregistered type.
     */
    public static Array<Font> getFamily(String fontType) {
        if (fontType == null) {
            return null;
        }
        return REGISTRY.get(fontType);
    }

}
