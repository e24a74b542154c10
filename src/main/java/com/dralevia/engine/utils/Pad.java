/*
 * Supplies one fixed string through a static getter.
 */
package com.dralevia.engine.utils;

public class Pad {
    public static String getPad() {
        return "PAD_PLACEHOLDER";
    }
}
