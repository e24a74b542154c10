/*
 * fire takes a pooled instance from the EventModule, fills both fields directly and fires it.
 * Listeners then read the campaign id, and whether the campaign was activated, through the
 * getters.
 */
package com.dralevia.engine.offers.campaigns.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

/**
 * Fired by OfferCampaignManager when a campaign turns active or inactive.
 */
public class OfferCampaignStateChangedEvent extends Event {

    private String campaignId;
    private boolean activated;

    public String getCampaignId() {
        return campaignId;
    }

    public boolean isActivated() {
        return activated;
    }

    public static void fire(String campaignId, boolean activated) {
        EventModule eventModule = API.get(EventModule.class);

        // Instances come from the module's pool, so every field is set here before firing.
        OfferCampaignStateChangedEvent event = eventModule.obtainFreeEvent(OfferCampaignStateChangedEvent.class);
        event.campaignId = campaignId;
        event.activated = activated;
        eventModule.fireEvent(event);
    }

}
