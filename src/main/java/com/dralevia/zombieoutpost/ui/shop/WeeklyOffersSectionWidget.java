/*
 * Weekly variant of the repeat-offer section widget, giving the parent a fixed tint color and the
 * weekly reset's timer key.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.data.TimeBasedResetType;

public class WeeklyOffersSectionWidget extends RepeatOfferSectionWidget{
    public WeeklyOffersSectionWidget() {
        super(Color.valueOf("#947fbb"));
    }

    /**
     * Uses the same weekly key as the weekly offer widget.
     */
    @Override
    protected String getTimerKey() {
        return TimeBasedResetType.WEEKLY_RESET.getTimerKey();
    }

}
