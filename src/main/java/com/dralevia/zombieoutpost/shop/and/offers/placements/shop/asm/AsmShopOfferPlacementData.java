/*
 * Holds data for an offer on the ASM shop, whose target is always ASM, together with the section
 * group the offer joins and the weight that sorts it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm;

import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.AShopOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopType;

/**
 * Placement data for an ASM offer.
 */
public class AsmShopOfferPlacementData extends AShopOfferPlacementData {

    /**
     * This value may be null when the shop element has no group attribute. The page then shows the
     * offer on its own, outside any section.
     */
    private final String groupId;

    private final int orderWeight;

    public String getGroupId() {
        return groupId;
    }

    public int getOrderWeight() {
        return orderWeight;
    }

    public AsmShopOfferPlacementData(String id, String groupId, int orderWeight) {
        super(id, ShopType.ASM);
        this.groupId = groupId;
        this.orderWeight = orderWeight;
    }
}
