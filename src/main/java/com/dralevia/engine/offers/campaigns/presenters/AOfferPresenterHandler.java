/*
 * Ties one presenter type to a factory for its presenters; OfferPresenterManager stores each
 * handler under getPresenterType and calls instantiate with configs of that type.
 */
package com.dralevia.engine.offers.campaigns.presenters;

/**
 * Builds presenters for the data of one presenter type.
 */
public abstract class AOfferPresenterHandler<P extends AOfferPresenterData> {

    private final OfferPresenterType presenterType;

    protected AOfferPresenterHandler(OfferPresenterType presenterType) {
        this.presenterType = presenterType;
    }

    public OfferPresenterType getPresenterType() {
        return presenterType;
    }

    /**
     * Returns a new presenter, or null when the data can't be presented.
     */
    public abstract IOfferPresenter<P> instantiate(P presenterData);
}
