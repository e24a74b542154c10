/*
 * Turns popup presenter data into a PopupOfferPresenter that is already initialized with that
 * data, so callers only have to supply description data through setData afterwards.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.OfferPresenterTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupOfferPresenterHandler extends AOfferPresenterHandler<PopupOfferPresenterData> {

    private static final Logger log = LoggerFactory.getLogger(PopupOfferPresenterHandler.class);

    public PopupOfferPresenterHandler() {
        super(OfferPresenterTypes.POPUP);
    }

    @Override
    public IOfferPresenter<PopupOfferPresenterData> instantiate(PopupOfferPresenterData presenterData) {
        // Null data yields a null presenter and a warning, instead of a presenter whose target
        // getters would throw.
        if (presenterData == null) {
            log.warn("Missing popup presenter data.");
            return null;
        }

        PopupOfferPresenter presenter = new PopupOfferPresenter();
        presenter.initialize(presenterData);
        return presenter;
    }
}
