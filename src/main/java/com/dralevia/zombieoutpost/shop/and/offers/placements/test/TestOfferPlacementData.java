/*
 * Placement data for the test placement type, carrying only an id and tagged with the same TEST
 * type that TestOfferPlacementHandler passes to its base class.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.test;

import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;

public class TestOfferPlacementData extends AOfferPlacementData {

    public TestOfferPlacementData(String id) {
        super(id, OfferPlacementTypes.TEST);
    }
}
