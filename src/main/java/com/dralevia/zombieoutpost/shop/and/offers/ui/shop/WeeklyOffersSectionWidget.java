/*
 * Configures the repeat-offer section with a fixed colour and the weekly reset timer key, and
 * registers a no-argument factory with the widget pool when the class loads.
 */
package com.dralevia.zombieoutpost.shop.and.offers.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.pooling.Pooling;

/**
 * Shop section widget configured for the weekly offers section appearance.
 */
public class WeeklyOffersSectionWidget extends RepeatOfferSectionWidget {

    static {
        Pooling.WIDGET_POOL.addPool(WeeklyOffersSectionWidget::new, WeeklyOffersSectionWidget.class);
    }

    public WeeklyOffersSectionWidget() {
        super(Color.valueOf("#a178d9"));
    }

    @Override
    protected String getTimerKey() {
        return TimeBasedResetType.WEEKLY_RESET.getTimerKey();
    }
}
