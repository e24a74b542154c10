/*
 * Static bodies that ICurrency's default methods call: limit 0, analytics enabled, not excluded
 * from the glossary. The argument is not used.
 */
package com.dralevia.engine.data;

public final class ICurrency$_CC {
    public static int $default$getLimit(ICurrency iCurrency) {
        return 0;
    }

    public static boolean $default$isAnalyticsEnabled(ICurrency iCurrency) {
        return true;
    }

    public static boolean $default$isExcludedFromGlossary(ICurrency iCurrency) {
        return false;
    }
}
