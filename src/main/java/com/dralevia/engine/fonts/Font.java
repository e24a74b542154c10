/*
 * Describes a font by name, size and type, the values FontRegistry and Labels read.
 */
package com.dralevia.engine.fonts;

public interface Font {

    String getFontName();

    int getFontSize();

    String getFontType();
}
