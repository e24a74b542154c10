/*
 * Base data for placing an offer in a shop: it sets the placement type to SHOP and records the
 * target shop, which the handler uses to choose a strategy.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop;

import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;

public abstract class AShopOfferPlacementData extends AOfferPlacementData {

    /**
     * The target shop for this placement.
     */
    private final ShopType target;

    public AShopOfferPlacementData(String id, ShopType target) {
        super(id, OfferPlacementType.SHOP);
        this.target = target;
    }

    public ShopType getTarget() {
        return target;
    }
}
