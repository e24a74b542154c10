/*
 * A formatter is built for one locale and one mode, then reused. format hands the pattern to
 * MessageFormat when one was built; otherwise a hand-written scan copies the text into a shared
 * buffer and swaps each placeholder for its argument.
 */
package com.dralevia.engine.localization;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Fills a bundle string's {0}, {1}... placeholders. With MessageFormat, placeholders may carry
 * number, date and choice formats in the bundle's locale, and an apostrophe stays a literal
 * apostrophe. In simple mode each {n} is replaced by String.valueOf(args[n]) and "{{" stands for
 * a literal "{".
 */
public class CustomTextFormatter {

    private final MessageFormat messageFormat;
    /**
     * Reused by every simple-mode call and cleared at the start of each, so one formatter serves
     * one caller at a time.
     */
    private final StringBuilder buffer = new StringBuilder();

    public CustomTextFormatter(Locale locale, boolean useMessageFormat) {
        messageFormat = useMessageFormat ? new MessageFormat("", locale) : null;
    }

    public String format(String pattern, Object... args) {
        if (messageFormat != null) {
            // Doubling every apostrophe keeps MessageFormat from reading it as the start of a
            // quote, so "it's {0}" keeps its apostrophe and still fills the placeholder.
            messageFormat.applyPattern(pattern.replace("'", "''"));
            return messageFormat.format(args);
        }
        return simpleFormat(pattern, args);
    }

    private String simpleFormat(String pattern, Object... args) {
        buffer.setLength(0);
        int length = pattern.length();
        for (int i = 0; i < length; i++) {
            char ch = pattern.charAt(i);
            if (ch != '{') {
                buffer.append(ch);
                continue;
            }
            if (i + 1 < length && pattern.charAt(i + 1) == '{') {
                buffer.append('{');
                i++;
                continue;
            }
            // A missing "}", an empty "{}", a non-number such as "{a}" or a negative index all
            // leave index at -1 and throw below.
            int close = pattern.indexOf('}', i);
            int index = -1;
            if (close > i + 1) {
                try {
                    index = Integer.parseInt(pattern.substring(i + 1, close));
                } catch (NumberFormatException ignored) {
                    index = -1;
                }
            }
            if (index < 0) {
                throw new IllegalArgumentException("Invalid placeholder at " + i + " in: " + pattern);
            }
            // An index past the arguments stays as written: "{0} and {1}" with the single argument
            // 5 gives "5 and {1}". A lone "}" is copied like any other character.
            buffer.append(index < args.length ? String.valueOf(args[index]) : "{" + index + "}");
            i = close;
        }
        return buffer.toString();
    }
}
