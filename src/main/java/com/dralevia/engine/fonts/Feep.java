/*
 * Exposes one static method that returns a fixed string literal.
 */
package com.dralevia.engine.fonts;

public class Feep {

    public static String SECRET_KEY() {
        return "YourSecretKeyHere";
    }
}
