/*
 * Placement data for popup offers. It fixes the placement type to popup and keeps, in final fields
 * exposed through Lombok getters, a weight, the page class and navigation state tied to the popup,
 * and a show mode.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.popup;

import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;
import com.dralevia.zombieoutpost.shop.and.offers.placements.PopupPlacementShowMode;
import com.dralevia.zombieoutpost.ui.main.APage;

import lombok.Getter;

public class PopupOfferPlacementData extends AOfferPlacementData {

    @Getter
    private final int weight;
    @Getter
    private final Class<? extends APage> pageClass;
    @Getter
    private final Navigation.NavigationState navigationState;
    @Getter
    private final PopupPlacementShowMode showMode;

    /**
     * Values are stored exactly as given with no checks, so a null page class, navigation state or
     * show mode stays null.
     */
    public PopupOfferPlacementData(String campaignId, int weight,
        Class<? extends APage> pageClass,
        Navigation.NavigationState navigationState,
        PopupPlacementShowMode showMode) {

        super(campaignId, OfferPlacementTypes.POPUP);
        this.weight = weight;
        this.pageClass = pageClass;
        this.navigationState = navigationState;
        this.showMode = showMode;
    }
}
