/*
 * Joins char sequences with a delimiter between each neighbouring pair. A null array returns null.
 */
package com.dralevia.engine.utils;

public class StringCompatUtils {
    public static String join (CharSequence delimiter, CharSequence... charSequences) {
        if (charSequences == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < charSequences.length; i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            CharSequence seq = charSequences[i];
            // A null element adds no text, but its delimiters remain, so join(",", "a", null, "b")
            // gives "a,,b".
            if (seq != null) {
                builder.append(seq);
            }
        }
        return builder.toString();
    }
}
