/*
 * Turns parsed inline presenter data into a live presenter for the INLINE_OFFER type. The widget
 * factory picks a widget by the data's widget name, and the handler then initializes that widget
 * with the same data.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.inline.offers;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InlineOfferPresenterHandler extends AOfferPresenterHandler<InlineOfferPresenterData> {
    private static final Logger log = LoggerFactory.getLogger(InlineOfferPresenterHandler.class);

    public InlineOfferPresenterHandler() {
        super(OfferPresenterTypes.INLINE_OFFER);
    }

    @Override
    public IOfferPresenter<InlineOfferPresenterData> instantiate(InlineOfferPresenterData presenterData) {
        if (presenterData == null) {
            log.warn("Missing inline presenter data.");
            return null;
        }

        // Null here means the widget name is empty or has no registered provider, or the
        // subscription provider received data that is not SubscriptionInlineOfferPresenterData.
        IInlineOfferPresenter presenter = InlineOfferPresenterWidgetFactory.create(presenterData);
        if (presenter == null) {
            log.warn("Unknown inline presenter widget '{}' for presenter '{}'.", presenterData.getWidgetName(), presenterData.getId());
            return null;
        }

        presenter.initialize(presenterData);
        return presenter;
    }
}
