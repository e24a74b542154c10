/*
 * Contract for any currency that costs can identify, show and look up by identifier. Three of its
 * methods have defaults that delegate to static helpers in ICurrency$_CC.
 */
package com.dralevia.engine.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.OtherCurrencyEvent;

public interface ICurrency {
    /**
     * Equals the limit that the default getLimit returns.
     */
    public static final int NO_LIMIT_INDICATOR = 0;

    /**
     * Matches Enum.name, so an enum implementation satisfies it with no extra code.
     */
    String name();

    String getIdentifier();

    default int getLimit() {
        return ICurrency$_CC.$default$getLimit(this);
    }

    default boolean isAnalyticsEnabled() {
        return ICurrency$_CC.$default$isAnalyticsEnabled(this);
    }

    default boolean isExcludedFromGlossary() {
        return ICurrency$_CC.$default$isExcludedFromGlossary(this);
    }

    String getTitle();

    Drawable getDrawable();

    Class<? extends OtherCurrencyEvent> getEventClass();

    ICurrency getCurrencyForIdentifier(String identifier);
}
