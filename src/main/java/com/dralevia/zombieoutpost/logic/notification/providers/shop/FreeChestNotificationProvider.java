/*
 * Tracks the free offer of campaign com.freeChestOffer. It refreshes its notification state as
 * soon as that offer changes state, rather than waiting for a general update.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.offers.campaigns.events.OfferStateChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FreeChestNotificationProvider extends AFreeOfferNotificationProvider implements EventListener {

    public FreeChestNotificationProvider () {
        // Registered in the constructor, so FreeChestDialogNotificationProvider instances receive
        // the event as well.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onOfferStateChanged (OfferStateChangedEvent event) {
        // When the campaign is missing, getOfferId returns null and no event matches.
        if (event.getOfferId().equals(getOfferId())) {
            NotificationsManager.updateNotificationState(this);
        }
    }


    @Override
    protected String getCampaignId () {
        return "com.freeChestOffer";
    }

}
