/*
 * Builds shop popup placement data from an XML element and treats a null element as one with every
 * attribute absent. The page, state and showMode names are turned into a page class, a navigation
 * state and a show mode by the shared readiness resolver, which receives the label and the
 * campaign id.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementReadinessResolver;
import com.dralevia.zombieoutpost.shop.and.offers.placements.PopupPlacementShowMode;
import com.dralevia.zombieoutpost.ui.main.APage;

public final class ShopPopupOfferPlacementDataReader {

    private ShopPopupOfferPlacementDataReader() {
        // utility
    }

    public static ShopPopupOfferPlacementData parse(String campaignId, XmlReader.Element element) {
        // A missing weight becomes 0, and missing names stay null and go to the resolver as they
        // are.
        final int weight = element == null ? 0 : element.getIntAttribute("weight", 0);
        final String pageName = element == null ? null : element.getAttribute("page", null);
        final String stateName = element == null ? null : element.getAttribute("state", null);
        final String showModeName = element == null ? null : element.getAttribute("showMode", null);

        final Class<? extends APage> pageClass = OfferPlacementReadinessResolver.resolvePageClass("Shop popup", campaignId, pageName);
        final Navigation.NavigationState navigationState = OfferPlacementReadinessResolver.resolveNavigationState("Shop popup", campaignId, stateName);
        final PopupPlacementShowMode showMode = OfferPlacementReadinessResolver.resolvePopupShowMode("Shop popup", campaignId, showModeName);

        return new ShopPopupOfferPlacementData(campaignId, weight, pageClass, navigationState, showMode);
    }
}
