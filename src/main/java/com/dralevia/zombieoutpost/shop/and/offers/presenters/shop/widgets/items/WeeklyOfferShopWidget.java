/*
 * Weekly variant of the repeat-offer widget, tinted a fixed purple and registered with the widget
 * pool when the class loads.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.pooling.Pooling;

public class WeeklyOfferShopWidget extends RepeatOfferShopWidget {

    static {
        Pooling.WIDGET_POOL.addPool(WeeklyOfferShopWidget::new, WeeklyOfferShopWidget.class);
    }

    public WeeklyOfferShopWidget() {
        super(Color.valueOf("#8e6dcc"));
    }

}
