/*
 * Builds base shop placement data from one XML element: the tab attribute is converted by
 * ShopTab.fromString, while group falls back to null and orderWeight to 0 when absent.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;

public final class BaseShopOfferPlacementDataReader {

    private BaseShopOfferPlacementDataReader() {
        // utility
    }

    public static BaseShopOfferPlacementData parse(String campaignId, XmlReader.Element element) {
        final ShopManager.ShopTab tab = ShopManager.ShopTab.fromString(element.getAttribute("tab"));
        final String groupId = element.getAttribute("group", null);
        final int orderWeight = element.getIntAttribute("orderWeight", 0);

        return new BaseShopOfferPlacementData(campaignId, tab, groupId, orderWeight);
    }
}
