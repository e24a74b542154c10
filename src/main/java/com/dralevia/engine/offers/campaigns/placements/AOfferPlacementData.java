/*
 * Stores the id and placement type shared by all placement configs, both fixed by the subclass
 * constructor.
 */
package com.dralevia.engine.offers.campaigns.placements;

/**
 * Base for placement configs: where an activated campaign's presenter is put. The handler is
 * picked by the data's class.
 */
public abstract class AOfferPlacementData {

    private final String id;
    private final OfferPlacementType placementType;

    public String getId() {
        return id;
    }

    public OfferPlacementType getPlacementType() {
        return placementType;
    }

    /**
     * OfferPlacementManager refuses configs whose id is null or empty.
     */
    protected AOfferPlacementData(String id, OfferPlacementType placementType) {
        this.id = id;
        this.placementType = placementType;
    }
}
