/*
 * Base presentation data shared by shop pack offers. It stores a title and a sale value, and
 * passes the id, type and limit flag to the widget-level offer data; subclasses such as the
 * chapter data add their visual fields.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer;

import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.AShopWidgetOfferPresenterData;

public abstract class AShopPackOfferPresenterData extends AShopWidgetOfferPresenterData {

    private final String title;
    private final String saleValue;

    public String getTitle() {
        return title;
    }

    public String getSaleValue() {
        return saleValue;
    }

    public AShopPackOfferPresenterData(String offerId, String offerType, String title, String saleValue, boolean showLimit) {
        super(offerId, offerType, showLimit);
        this.title = title;
        this.saleValue = saleValue;
    }
}
