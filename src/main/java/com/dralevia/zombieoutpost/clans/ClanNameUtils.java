/*
 * Normalizes clan names and checks them. isValid normalizes first, then tests the length range,
 * then tests each character with isAllowedInputCharacter.
 */
package com.dralevia.zombieoutpost.clans;

/**
 * Utility methods for clan name normalization, validation and input filtering.
 */
public final class ClanNameUtils {

    /**
     * Limits apply after normalizing; the maximum matches the name fields' max length.
     */
    public static final int MIN_CLAN_NAME_LENGTH = 3;
    /**
     * isValid treats both bounds as inclusive: names of 3 and 32 characters pass, and names of 2
     * and 33 fail.
     */
    public static final int MAX_CLAN_NAME_LENGTH = 32;

    private ClanNameUtils() {
    }

    /**
     * Trims the name and collapses each run of whitespace inside it to one space.
     *
     * @param name raw clan name
     * @return normalized name or null when null or blank
     */
    public static String normalize(String name) {
        if (name == null) {
            return null;
        }

        // \\s+ also matches tabs and newlines, so "  Red \t Wolves " becomes "Red Wolves".
        String normalizedName = name.trim().replaceAll("\\s+", " ");
        // A name made only of whitespace trims to empty and is returned as null, the same as a
        // null input.
        if (normalizedName.isEmpty()) {
            return null;
        }
        return normalizedName;
    }

    /**
     * @param name raw or normalized clan name
     * @return true when the normalized name has a valid length and only allowed characters
     */
    public static boolean isValid(String name) {
        String normalizedName = normalize(name);
        if (normalizedName == null) {
            return false;
        }
        // Length is counted in chars of the normalized name, so "a  b" (four chars raw) counts as
        // three and passes.
        if (normalizedName.length() < MIN_CLAN_NAME_LENGTH || normalizedName.length() > MAX_CLAN_NAME_LENGTH) {
            return false;
        }
        // Checks one char at a time, so a character outside the Basic Multilingual Plane is tested
        // as two surrogate halves, and Character.isLetterOrDigit(char) counts neither half as a
        // letter.
        for (int i = 0; i < normalizedName.length(); i++) {
            if (!isAllowedInputCharacter(normalizedName.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Letters and digits of any script, spaces, '-' and '_' may be typed into a clan name.
     */
    public static boolean isAllowedInputCharacter(char character) {
        return Character.isLetterOrDigit(character) || character == ' ' || character == '-' || character == '_';
    }
}
