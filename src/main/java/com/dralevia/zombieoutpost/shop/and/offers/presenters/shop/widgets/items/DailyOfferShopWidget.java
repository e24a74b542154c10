/*
 * Repeating-offer card built with a fixed colour and registered with the shared widget pool when
 * the class is initialized.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.pooling.Pooling;

public class DailyOfferShopWidget extends RepeatOfferShopWidget {

    static {
        Pooling.WIDGET_POOL.addPool(DailyOfferShopWidget::new, DailyOfferShopWidget.class);
    }

    public DailyOfferShopWidget() {
        super(Color.valueOf("#f0b35c"));
    }
}
