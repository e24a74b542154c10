/*
 * Base for providers that badge one free offer, found through a campaign id each subclass
 * supplies. The campaign id leads to the campaign data, then its offer id, then that offer's
 * description, whose cost getCost returns to the LimitedRwNotificationProvider parent. The
 * parent's count is used only while the campaign is activated. isPlacedOnShopTab follows the
 * campaign's placement id to its placement data, so shop tab providers can tell whether the offer
 * sits on their tab.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementData;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopOfferPlacementData;

public abstract class AFreeOfferNotificationProvider extends LimitedRwNotificationProvider {
    public AFreeOfferNotificationProvider () {
        // Every subclass inherits RED as its minimum priority unless it changes minPriority
        // itself.
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount () {
        OfferCampaignData offerCampaignData = getCampaignData();
        // When the campaign is not activated, the count is set to 0 and the parent's calculation
        // is skipped.
        if (OffersManager.get().getCampaignManager().isActivated(offerCampaignData)) {
            super.updateNotificationCount();
        } else {
            notificationCount = 0;
        }
    }

    @Override
    protected Cost<ICurrency> getCost () {
        String offerId = getOfferId();
        // No campaign means no offer id, so there is no cost.
        if (offerId == null) return null;
        // The description for this offer must be a SimpleOfferDescriptionData; any other type
        // makes the cast throw ClassCastException.
        SimpleOfferDescriptionData description = (SimpleOfferDescriptionData) OffersManager.getDescriptionData(offerId);
        if (description == null) return null;

        return description.getCost();
    }

    protected String getOfferId () {
        OfferCampaignData campaignData = getCampaignData();
        if (campaignData == null) return null;
        return campaignData.getOfferId();
    }

    protected OfferCampaignData getCampaignData () {
        // Looked up again on every call, so getOfferId, getCost and isPlacedOnShopTab always use
        // the campaign manager's current data.
        return OffersManager.get().getCampaignManager().getCampaigns().get(getCampaignId());
    }

    protected abstract String getCampaignId ();

    public boolean isPlacedOnShopTab (ShopManager.ShopTab shopTab) {

        if (shopTab == null) {
            return false;
        }

        OfferCampaignData campaignData = getCampaignData();

        if (campaignData == null) {
            return false;
        }

        // The placement is resolved through the campaign, so moving a campaign to another
        // placement changes the tab it counts toward.
        AOfferPlacementData offerPlacementData = OffersManager.getPlacementData(campaignData.getPlacementId());

        // A placement that is not a shop placement has no tab, so the offer counts toward no tab.
        if (!(offerPlacementData instanceof BaseShopOfferPlacementData shopOfferPlacementData)) {
            return false;
        }

        // Tabs are compared by reference.
        return shopOfferPlacementData.getTab() == shopTab;
    }
}
