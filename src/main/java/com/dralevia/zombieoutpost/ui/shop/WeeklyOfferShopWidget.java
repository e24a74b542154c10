/*
 * Weekly variant of the repeat-offer shop widget; only its fixed tint color and timer key differ
 * from the parent.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.data.TimeBasedResetType;

public class WeeklyOfferShopWidget extends RepeatOfferShopWidget{
    public WeeklyOfferShopWidget() {
        super(Color.valueOf("#8e6dcc"));
    }

    /**
     * Returns the weekly reset's key, so the offer follows the weekly reset.
     */
    @Override
    protected String getTimerKey() {
        return TimeBasedResetType.WEEKLY_RESET.getTimerKey();
    }
}
