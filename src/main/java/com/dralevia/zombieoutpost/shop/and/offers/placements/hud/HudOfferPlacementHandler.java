/*
 * Puts a presenter's actor into a HUD button layout and removes it later. place checks the data,
 * presenter and actor, and requires the actor to be both a Table and an IMainLayoutButton. It then
 * picks a layout from the target and an alignment from the position, registers the button with the
 * rounded weight as its priority, and fires a placed event. remove fires the removed event first
 * and then takes the table out of the button's dynamic list.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementHandler;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.events.HudOfferButtonPlacementChangedEvent;
import com.dralevia.zombieoutpost.shop.and.offers.placements.OfferPlacementTypes;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.main.layouts.MainLayoutButtonRegistrar;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageSceneUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HudOfferPlacementHandler extends AOfferPlacementHandler<HudOfferPlacementData, IOfferPresenter> {
    private static final Logger log = LoggerFactory.getLogger(HudOfferPlacementHandler.class);

    public HudOfferPlacementHandler() {
        super(OfferPlacementTypes.HUD);
    }

    @Override
    protected void place(String placementId, HudOfferPlacementData placementData, IOfferPresenter presenter) {
        if (placementData == null) {
            log.warn("Missing hud placement data.");
            return;
        }
        if (presenter == null) {
            log.warn("Missing hud presenter.");
            return;
        }

        Actor presenterActor = presenter.getActor();
        if (presenterActor == null) {
            log.warn("Missing presenter actor for hud placement: {}", placementData.getId());
            return;
        }

        // Both types are needed because the same object is passed as a Table to the events and as
        // an IMainLayoutButton to the layout.
        if (!(presenterActor instanceof IMainLayoutButton) || !(presenterActor instanceof Table)) {
            log.error("Hud offer presenter actor must implement IMainLayoutButton and be a Table. Presenter id: {}",
                    placementData.getId());
            return;
        }

        Table table = (Table) presenterActor;

        MainLayoutButtonRegistrar layout = resolveLayout(placementData.getTarget());
        if (layout == null) {
            log.error("Unknown hud placement target: {}", placementData.getTarget());
            return;
        }

        int align = resolveAlign(placementData.getPosition());
        // Math.round turns weight 1.5 into priority 2 and -0.5 into 0.
        int priority = Math.round(placementData.getWeight());
        layout.registerButton((IMainLayoutButton) table, align, priority);
        // The placed event fires only after registration succeeds on this side. For LOOTING it
        // fires even when the lambda below skips adding the button.
        HudOfferButtonPlacementChangedEvent.firePlaced(placementId, table);
    }

    @Override
    protected void remove(String placementId, HudOfferPlacementData placementData, IOfferPresenter presenter) {
        // Unlike place, missing data or a missing presenter returns without logging.
        if (placementData == null || presenter == null) {
            return;
        }

        Actor presenterActor = presenter.getActor();
        if (presenterActor == null) {
            return;
        }
        if (!(presenterActor instanceof IMainLayoutButton) || !(presenterActor instanceof Table)) {
            log.warn("Hud offer presenter actor is not a main layout button. Presenter id: {}", placementData.getId());
            return;
        }

        Table table = (Table) presenterActor;
        // The removed event fires before the list lookup, so listeners hear about removal even
        // when the list is missing and the table stays where it is.
        HudOfferButtonPlacementChangedEvent.fireRemoved(placementId, table);

        IMainLayoutButton button = (IMainLayoutButton) table;
        DynamicTableList list = button.getList();
        if (list == null) {
            log.warn("Missing dynamic list for hud offer placement removal: {}", placementData.getId());
            return;
        }
        list.removeButton(table, false);
    }

    /**
     * Returns null for a null or UNKNOWN target so that place logs an error and stops.
     */
    private MainLayoutButtonRegistrar resolveLayout(HudOfferPlacementTarget target) {
        if (target == null || target == HudOfferPlacementTarget.UNKNOWN) {
            return null;
        }

        switch (target) {
            case BASE:
                // The layouts are fetched from GameUI on each call rather than cached.
                return GameUI.get().getBaseUILayout().getMainLayout();
            case TRADE:
                return GameUI.get().getTradeUILayout().getMainLayout();
            case LOOTING:
                // The looting registrar is a lambda that looks up the looting page when a button
                // is registered; if the page or its scene UI is absent, the button is not added.
                return (button, align, priority) -> {
                    LootingPage lootingPage = PageManager.get(LootingPage.class);
                    if (lootingPage == null) {
                        return;
                    }
                    LootingPageSceneUI sceneUI = lootingPage.getSceneUI();
                    if (sceneUI == null) {
                        return;
                    }
                    sceneUI.addMainLayoutButton(button, align, priority);
                };
            case ASM:
                return GameUI.get().getAsmUILayout().getMainLayout();
            case FARM:
                return GameUI.get().getFarmUILayout().getMainLayout();
            default:
                return null;
        }
    }

    /**
     * A null or UNKNOWN position gives topLeft, the same as an explicit TOP_LEFT.
     */
    private int resolveAlign(HudOfferPlacementPosition position) {
        if (position == null || position == HudOfferPlacementPosition.UNKNOWN) {
            return Align.topLeft;
        }
        switch (position) {
            case TOP_RIGHT:
                return Align.topRight;
            case BOTTOM_LEFT:
                return Align.bottomLeft;
            case BOTTOM_RIGHT:
                return Align.bottomRight;
            case TOP_LEFT:
            default:
                return Align.topLeft;
        }
    }
}
