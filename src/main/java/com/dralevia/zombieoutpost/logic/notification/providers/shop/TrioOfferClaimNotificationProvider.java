/*
 * Shows one notification while a single trio campaign, fixed at construction, is claimable
 * according to TrioOffersManager, so the count is only ever 0 or 1. Three events drive refreshes:
 * trio state changes filtered to the matching offer, state changes of this campaign, and offer
 * data initialization, which forces the refresh. A null or empty campaign id keeps the count at 0
 * and makes the trio and initialization handlers do nothing.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.events.OfferCampaignStateChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.shop.and.offers.TrioOffersManager;
import com.dralevia.zombieoutpost.shop.and.offers.events.OfferDataInitializedEvent;
import com.dralevia.zombieoutpost.shop.and.offers.events.TrioOffersStateChangedEvent;

public class TrioOfferClaimNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * The id of the campaign whose claim state is shown; it never changes after construction.
     */
    private final String campaignId;

    public TrioOfferClaimNotificationProvider(String campaignId) {
        this.campaignId = campaignId;
        this.minPriority = INotificationProvider.Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        // Reset first so that every early return leaves 0 instead of a stale count.
        notificationCount = 0;

        if(campaignId == null || campaignId.isEmpty()) {
            return;
        }

        TrioOffersManager trioOffersManager = API.get(TrioOffersManager.class);

        // Without the manager nothing can be claimable, so the count stays 0.
        if(trioOffersManager == null) {
            return;
        }

        if(trioOffersManager.isTrioCampaignClaimable(campaignId)) {
            notificationCount = 1;
        }
    }

    @EventHandler
    public void onTrioOffersStateChangedEvent (TrioOffersStateChangedEvent event) {
        if(campaignId == null || campaignId.isEmpty()) {
            return;
        }

        // A null event skips the filter and always refreshes; any other event refreshes only if it
        // is related.
        if(event != null && !isRelatedTrioStateEvent(event)) {
            return;
        }

        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onOfferCampaignStateChangedEvent (OfferCampaignStateChangedEvent event) {
        if(event == null) {
            return;
        }

        // Needs an exact id match; a null campaign id never matches.
        if (campaignId == null || !campaignId.equals(event.getCampaignId())) {
            return;
        }

        NotificationsManager.updateNotificationState(this);
    }

    @EventHandler
    public void onOfferDataInitializedEvent (OfferDataInitializedEvent event) {
        if(campaignId == null || campaignId.isEmpty()) {
            return;
        }

        NotificationsManager.forceUpdateNotificationState(this);
    }

    /**
     * Leans toward treating an event as related, returning false only when both offer ids are
     * known and differ. Example: campaign offer A and event offer B gives false, while an empty
     * event offer id gives true.
     */
    private boolean isRelatedTrioStateEvent(TrioOffersStateChangedEvent event) {
        if(event == null) {
            return true;
        }

        String eventTrioOfferId = event.getTrioOfferId();
        if(eventTrioOfferId == null || eventTrioOfferId.isEmpty()) {
            return true;
        }

        // The campaign's offer id is read when the event arrives, so it follows the current
        // campaign data.
        OfferCampaignData campaign = OffersManager.getCampaignData(campaignId);
        if(campaign == null) {
            return true;
        }

        String campaignOfferId = campaign.getOfferId();
        if(campaignOfferId == null || campaignOfferId.isEmpty()) {
            return true;
        }

        return campaignOfferId.equals(eventTrioOfferId);
    }
}
