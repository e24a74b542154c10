/*
 * Immutable presenter data for shop widgets. It carries the widget name used to pick a widget and
 * a show-limit flag, and it always registers with the SHOP_WIDGET presenter type, which is the
 * type ShopOfferPresenterHandler is bound to.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

public abstract class AShopWidgetOfferPresenterData extends AOfferPresenterData {
    private final String widgetName;
    private final boolean showLimit;

    public String getWidgetName() {
        return widgetName;
    }

    public boolean isShowLimit() {
        return showLimit;
    }

    public AShopWidgetOfferPresenterData(String offerId, String widgetName, boolean showLimit) {
        super(offerId, OfferPresenterTypes.SHOP_WIDGET);
        this.widgetName = widgetName;
        this.showLimit = showLimit;
    }
}
