/*
 * Reports that a campaign's offer button table was placed on or removed from the HUD, through the
 * engine's event module. firePlaced and fireRemoved differ only in the placed flag they pass to
 * fire, which gets an event from the module, fills its fields and fires it.
 */
package com.dralevia.zombieoutpost.shop.and.offers.events;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

public class HudOfferButtonPlacementChangedEvent extends Event {

    private String campaignId;
    private Table buttonTable;
    private boolean placed;

    public String getCampaignId() {
        return campaignId;
    }

    public Table getButtonTable() {
        return buttonTable;
    }

    public boolean isPlaced() {
        return placed;
    }

    public static void firePlaced(String campaignId, Table buttonTable) {
        fire(campaignId, buttonTable, true);
    }

    public static void fireRemoved(String campaignId, Table buttonTable) {
        fire(campaignId, buttonTable, false);
    }

    private static void fire(String campaignId, Table buttonTable, boolean placed) {
        final EventModule em = API.get(EventModule.class);

        // All three fields are assigned before firing, so whichever instance obtainFreeEvent
        // returns carries only this call's values.
        final HudOfferButtonPlacementChangedEvent event = em.obtainFreeEvent(HudOfferButtonPlacementChangedEvent.class);
        event.campaignId = campaignId;
        event.buttonTable = buttonTable;
        event.placed = placed;

        em.fireEvent(event);
    }

}
