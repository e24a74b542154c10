/*
 * Holds the id under which OfferPresenterManager stores a presenter config and the type that
 * selects its handler; subclasses add the fields their presenter reads and may override
 * isOfferOptional.
 */
package com.dralevia.engine.offers.campaigns.presenters;

/**
 * Base for presenter configs. The presenter type picks the handler that builds the presenter.
 */
public abstract class AOfferPresenterData {

    private final String id;
    private final OfferPresenterType presenterType;

    public String getId() {
        return id;
    }

    public OfferPresenterType getPresenterType() {
        return presenterType;
    }

    /**
     * Whether a campaign using this presenter may leave out its offer. By default it needs one.
     */
    public boolean isOfferOptional() {
        return false;
    }

    /**
     * Neither value is checked here; registerPresenter is what rejects a null or empty id.
     */
    protected AOfferPresenterData(String id, OfferPresenterType presenterType) {
        this.id = id;
        this.presenterType = presenterType;
    }
}
