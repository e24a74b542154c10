/*
 * Registers TestOfferPlacementHandler with the OffersManager placement manager for
 * TestOfferPlacementData on construction, and keeps no other state.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers;

import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.test.TestOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.test.TestOfferPlacementHandler;

public class TestOfferManager {

    public TestOfferManager() {
        OffersManager offersManager = OffersManager.get();
        offersManager.getPlacementManager().registerHandler(new TestOfferPlacementHandler(), TestOfferPlacementData.class);
    }

}
