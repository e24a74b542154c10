/*
 * Connects HUD offers to the shared offers system. On construction it fills a registry with
 * factories for the two button kinds, keyed by id strings. It then registers a presenter handler
 * that receives that registry and this manager, and a placement handler for HudOfferPlacementData.
 */
package com.dralevia.zombieoutpost.shop.and.offers.managers.hud;

import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.hud.HudOfferPlacementData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.hud.HudOfferPlacementHandler;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.hud.HudOfferPresenterHandler;

public class HudOfferManager {
    private final HudOfferRegistry registry = new HudOfferRegistry();

    public HudOfferManager() {
        // Buttons go in first, so the registry is already filled when the presenter handler is
        // constructed with it.
        registerButtons();
        registerHandlers();
    }

    private void registerButtons() {
        this.registry.register("HudSpineOfferButton", HudSpineOfferButton::new);
        this.registry.register("HudHeroOfferButton", HudHeroOfferButton::new);
    }

    private void registerHandlers() {
        OffersManager offersManager = OffersManager.get();
        offersManager.getPresenterManager().registerHandler(new HudOfferPresenterHandler(this.registry, this));
        offersManager.getPlacementManager().registerHandler(new HudOfferPlacementHandler(), HudOfferPlacementData.class);
    }

}
