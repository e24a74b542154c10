/*
 * Holds one navigation offer trigger's configured destination and tests a completed navigation
 * state against it, with a null destination matching any state.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.navigation;

import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.game.Navigation;

import lombok.Getter;

public class NavigationOfferTriggerData extends AOfferTriggerData {

    @Getter
    private final Navigation.NavigationState destination;

    public NavigationOfferTriggerData(Navigation.NavigationState destination) {
        this.destination = destination;
    }

    /**
     * A null input never matches; otherwise states compare by identity, so destination null
     * matches any non-null state.
     */
    public boolean matches(Navigation.NavigationState navigationState) {
        if (navigationState == null) return false;

        return destination == null || destination == navigationState;
    }
}
