/*
 * Repeat offer section whose header timer counts down to the daily reset. It registers a factory
 * with the widget pool so instances can be obtained by class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.pooling.Pooling;

public class DailyOffersSectionWidget extends RepeatOfferSectionWidget {

    static {
        // Runs once when the class loads, so the pool can create this section type before any
        // instance exists.
        Pooling.WIDGET_POOL.addPool(DailyOffersSectionWidget::new, DailyOffersSectionWidget.class);
    }

    public DailyOffersSectionWidget() {
        super(Color.valueOf("#f0b35c"));
    }

    @Override
    protected String getTimerKey() {
        // Called from the superclass constructor while the header is built, so it returns a
        // constant and reads no instance fields.
        return TimeBasedResetType.DAILY_RESET.getTimerKey();
    }
}
