/*
 * Tracks a tutorial free offer whose campaign id and offer id are both constants, so the offer id
 * does not depend on campaign data being present. The cost comes directly from that offer's
 * description. The notification state is refreshed when either the offer or its campaign changes
 * state, and a refresh is forced when offer data is initialized. Activation and tab placement
 * still come from the base class through CAMPAIGN_ID.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.events.OfferCampaignStateChangedEvent;
import com.dralevia.engine.offers.campaigns.events.OfferStateChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.events.OfferDataInitializedEvent;

public final class QuickCashTutorialNotificationProvider extends AFreeOfferNotificationProvider implements EventListener {
    public static final String CAMPAIGN_ID = "com.base.quickCashTutorial";
    private static final String OFFER_ID = "des.quickCashTutorial";

    public QuickCashTutorialNotificationProvider () {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected String getCampaignId () {
        return CAMPAIGN_ID;
    }

    @Override
    protected String getOfferId () {
        // Returning the constant instead of reading campaign data lets onOfferStateChanged and
        // getCost work before the campaign is registered.
        return OFFER_ID;
    }

    @Override
    protected Cost<ICurrency> getCost () {
        // Gives the same result as the base getCost, because getOfferId already returns OFFER_ID
        // here.
        SimpleOfferDescriptionData description = (SimpleOfferDescriptionData) OffersManager.getDescriptionData(OFFER_ID);
        if (description == null) {
            return null;
        }

        return description.getCost();
    }

    @EventHandler
    public void onOfferStateChanged (OfferStateChangedEvent event) {
        if (event == null) {
            return;
        }

        // Putting the constant first means a null offer id on the event is a mismatch rather than
        // an exception.
        if (OFFER_ID.equals(event.getOfferId())) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onOfferCampaignStateChanged (OfferCampaignStateChangedEvent event) {
        if (event == null) {
            return;
        }

        // Campaign activation gates the base count, so a change in campaign state must also
        // trigger a refresh.
        if (CAMPAIGN_ID.equals(event.getCampaignId())) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onOfferDataInitialized (OfferDataInitializedEvent event) {
        // No id filter: every offer data initialization forces a refresh.
        NotificationsManager.forceUpdateNotificationState(this);
    }
}
