/*
 * Holds the default behaviour of LFTimedBoostRowData's optional methods as static helpers that
 * take the row, and each interface default forwards here. Implementers that override those methods
 * can call a helper to keep the default: free text key FREE, free click equal to getOnClick, no
 * corner text, free button hidden, progress widget shown.
 */
package com.dralevia.zombieoutpost.logic.livefight.boost;

import com.dralevia.zombieoutpost.localization.I18NKeys;

/**
 * Default implementations for {@link LFTimedBoostRowData} methods.
 */
public final class LFTimedBoostRowData$_CC {
    public static String $default$getFreeButtonTextKey(LFTimedBoostRowData _this) {
        return I18NKeys.FREE.getKey();
    }

    public static Runnable $default$getFreeButtonOnClick(LFTimedBoostRowData _this) {
        return _this.getOnClick();
    }

    public static CharSequence $default$getIconBottomRightText(LFTimedBoostRowData _this) {
        return null;
    }

    public static boolean $default$shouldShowFreeButton(LFTimedBoostRowData _this) {
        return false;
    }

    public static boolean $default$shouldShowProgressWidget(LFTimedBoostRowData _this) {
        return true;
    }
}
