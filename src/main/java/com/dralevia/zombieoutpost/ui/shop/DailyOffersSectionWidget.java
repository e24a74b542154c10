/*
 * Daily variant of the repeat-offer section: it hands its parent a fixed accent color and reads
 * the daily reset timer key.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.data.TimeBasedResetType;

public class DailyOffersSectionWidget extends RepeatOfferSectionWidget {

    public DailyOffersSectionWidget () {
        super(Color.valueOf("#f0b35c"));
    }

    @Override protected String getTimerKey () {
        return TimeBasedResetType.DAILY_RESET.getTimerKey();
    }
}
