/*
 * Daily variant of the repeat-offer shop widget: it passes a fixed accent color to its parent and
 * uses the daily reset timer key.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.data.TimeBasedResetType;

public class DailyOfferShopWidget extends RepeatOfferShopWidget {

    public DailyOfferShopWidget () {
        super(Color.valueOf("#f0b35c"));
    }

    @Override protected String getTimerKey () {
        return TimeBasedResetType.DAILY_RESET.getTimerKey();
    }
}
