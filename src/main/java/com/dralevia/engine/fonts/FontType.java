/*
 * Each constant holds its family as a lower-case string read through getFontName, so BOLD gives
 * "bold" and STROKED gives "stroked".
 */
package com.dralevia.engine.fonts;

/**
 * Font families of the fixed-size label styles. The font name is the family part of a style key
 * ("bold" in "bold-28") and the name of its hiero config under fonts/.
 */
public enum FontType {
    REGULAR("regular"),
    BOLD("bold"),
    STROKED("stroked");

    private final String fontName;

    FontType(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }
}
