/*
 * Immutable placement record for an offer on the base shop page; the superclass receives the
 * campaign id with the shop type fixed to BASE, and the tab, group and order weight are handed
 * unchanged to the page's addOffer.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base;

import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.AShopOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.ShopType;

public class BaseShopOfferPlacementData extends AShopOfferPlacementData {

    private final ShopManager.ShopTab tab;

    public ShopManager.ShopTab getTab() {
        return tab;
    }

    private final String groupId;

    public String getGroupId() {
        return groupId;
    }

    /**
     * Defaults to 0 when the XML element omits orderWeight.
     */
    private final int orderWeight;

    public int getOrderWeight() {
        return orderWeight;
    }

    public BaseShopOfferPlacementData(String campaignId, ShopManager.ShopTab tab, String groupId, int orderWeight) {
        super(campaignId, ShopType.BASE);
        this.tab = tab;
        this.groupId = groupId;
        this.orderWeight = orderWeight;
    }
}
