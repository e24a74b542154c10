package com.dralevia.zombieoutpost.clans;

import java.util.Locale;

/**
 * Utility methods for clan tag normalization, validation, and display formatting.
 */
public final class ClanTagUtils {

    /**
     * Limits apply after trimming, so " abc " counts as 3 characters.
     */
    public static final int MIN_CLAN_TAG_LENGTH = 2;
    public static final int MAX_CLAN_TAG_LENGTH = 4;

    /**
     * matches needs the whole string to fit. Since this runs after uppercasing, lowercase letters
     * are accepted and symbols such as "-" are rejected.
     */
    private static final String CLAN_TAG_PATTERN = "[A-Z0-9]+";

    private ClanTagUtils() {
    }

    /**
     * Normalizes a clan tag to uppercase and removes surrounding whitespace.
     *
     * @param tag raw clan tag
     * @return normalized tag or null when empty
     */
    public static String normalize(String tag) {
        // Null and whitespace-only tags both give null, so callers test only for null.
        if (tag == null) {
            return null;
        }

        String trimmedTag = tag.trim();
        if (trimmedTag.isEmpty()) {
            return null;
        }

        // Locale.ROOT keeps uppercasing independent of the device locale. Some locales map letters
        // such as "i" differently.
        return trimmedTag.toUpperCase(Locale.ROOT);
    }

    /**
     * Validates a normalized or raw clan tag format.
     *
     * @param tag raw clan tag
     * @return true when the tag has a valid length and contains only uppercase letters or digits
     */
    public static boolean isValid(String tag) {
        String normalizedTag = normalize(tag);
        if (normalizedTag == null) {
            return false;
        }

        return normalizedTag.length() >= MIN_CLAN_TAG_LENGTH
            && normalizedTag.length() <= MAX_CLAN_TAG_LENGTH
            && normalizedTag.matches(CLAN_TAG_PATTERN);
    }

    /**
     * Formats a clan tag for UI display.
     *
     * @param tag raw or normalized clan tag
     * @return bracketed clan tag
     */
    public static String formatDisplay(String tag) {
        // "ab" gives "[AB]". A null or blank tag gives "" rather than "[]".
        String normalizedTag = normalize(tag);
        if (normalizedTag == null) {
            return "";
        }

        return "[" + normalizedTag + "]";
    }
}
