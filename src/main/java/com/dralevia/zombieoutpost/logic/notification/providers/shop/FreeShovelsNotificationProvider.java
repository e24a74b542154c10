/*
 * Free offer provider for campaign com.freeShovels, counted on the tab its placement names.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

public class FreeShovelsNotificationProvider extends AFreeOfferNotificationProvider {
    @Override
    protected String getCampaignId () {
        return "com.freeShovels";
    }
}
