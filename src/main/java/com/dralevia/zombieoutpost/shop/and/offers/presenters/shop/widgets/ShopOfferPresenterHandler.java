/*
 * Turns shop widget presenter data into a live presenter. It looks up a widget by the data's
 * widget name through ShopWidgetOfferPresenterFactory, initializes it with that data and returns
 * the widget itself as the presenter. Null data or an unknown name is logged and yields null, so
 * callers must handle a missing presenter.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopOfferPresenterHandler extends AOfferPresenterHandler<AShopWidgetOfferPresenterData> {

    private static final Logger log = LoggerFactory.getLogger(ShopOfferPresenterHandler.class);

    public ShopOfferPresenterHandler() {
        super(OfferPresenterTypes.SHOP_WIDGET);
    }

    @Override
    public IOfferPresenter<AShopWidgetOfferPresenterData> instantiate(AShopWidgetOfferPresenterData offerData) {
        if (offerData == null) {
            log.warn("Missing shop widget presenter data.");
            return null;
        }

        ANewShopWidget widget = ShopWidgetOfferPresenterFactory.create(offerData.getWidgetName());
        if (widget == null) {
            log.error("Failed to create shop widget for presenter: {}", offerData.getWidgetName());
            return null;
        }

        // Initialization happens before the widget is returned, so callers receive a widget that
        // is already bound to its data.
        widget.initialize(offerData);
        return widget;
    }
}
