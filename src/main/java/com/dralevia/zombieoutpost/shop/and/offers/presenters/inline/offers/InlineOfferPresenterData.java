/*
 * Base data for inline offer presenters: it fixes the presenter type to INLINE_OFFER and carries
 * the widget name that InlineOfferPresenterWidgetFactory uses to choose which widget to build.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

public class InlineOfferPresenterData extends AOfferPresenterData {

    private final String widgetName;

    public String getWidgetName() {
        return widgetName;
    }

    public InlineOfferPresenterData(String id, String widgetName) {
        super(id, OfferPresenterTypes.INLINE_OFFER);
        this.widgetName = widgetName;
    }
}
