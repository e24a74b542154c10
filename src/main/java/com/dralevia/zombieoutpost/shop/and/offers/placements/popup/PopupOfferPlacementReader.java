/*
 * Builds popup placement data from an XML placement element: weight defaults to 0, while page,
 * state and showMode are optional and resolved through OfferPlacementReadinessResolver with the
 * "Popup" label and placement id. Popup targets come from the presenter, not from here.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.popup;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementReadinessResolver;
import com.dralevia.zombieoutpost.shop.and.offers.placements.PopupPlacementShowMode;

public class PopupOfferPlacementReader {

    public static PopupOfferPlacementData parse(String id, XmlReader.Element placementEl) {
        String dialogName = placementEl.getAttribute("dialog", "");
        String customScreenName = placementEl.getAttribute("screen", "");
        int weight = placementEl.getIntAttribute("weight", 0);
        String pageSpecifier = placementEl.getAttribute("page", null);
        String stateName = placementEl.getAttribute("state", null);
        String showModeName = placementEl.getAttribute("showMode", null);

        Class requiredPageClass =
            OfferPlacementReadinessResolver.resolvePageClass("Popup", id, pageSpecifier);
        Navigation.NavigationState requiredNavigationState =
            OfferPlacementReadinessResolver.resolveNavigationState("Popup", id, stateName);
        PopupPlacementShowMode showMode =
            OfferPlacementReadinessResolver.resolvePopupShowMode("Popup", id, showModeName);

        // The dialog and screen attributes are read only to log an unsupported configuration;
        // neither is passed into the placement data.
        if (!dialogName.isEmpty() || !customScreenName.isEmpty()) {
            OfferPlacementReadinessResolver.logUnsupportedPopupTargetConfig(id);
        }

        return new PopupOfferPlacementData(
            id,
            weight,
            requiredPageClass,
            requiredNavigationState,
            showMode
        );
    }

}
