/*
 * Subclasses fix their placement type in the constructor and implement place and remove for one
 * data type D and one presenter type P. OfferPlacementManager calls these methods with data of the
 * class the handler was registered for, or of a subclass of it.
 */
package com.dralevia.engine.offers.campaigns.placements;

import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;

/**
 * Puts presenters on screen for one kind of placement and takes them off again. Called by
 * OfferPlacementManager with the campaign id.
 */
public abstract class AOfferPlacementHandler<D extends AOfferPlacementData, P extends IOfferPresenter> {

    private final OfferPlacementType placementType;

    protected AOfferPlacementHandler(OfferPlacementType placementType) {
        this.placementType = placementType;
    }

    public OfferPlacementType getPlacementType() {
        return placementType;
    }

    /**
     * The campaign id comes with the data, so one handler can serve many campaigns.
     */
    protected abstract void place(String campaignId, D placementData, P presenter);

    protected abstract void remove(String campaignId, D placementData, P presenter);

    /**
     * Called when an already placed campaign is triggered again. Its presenter is on screen
     * already, so by default nothing changes; handlers that show on demand (popups) override it.
     */
    protected void onTrigger(String campaignId, D placementData, P presenter) {
    }
}
