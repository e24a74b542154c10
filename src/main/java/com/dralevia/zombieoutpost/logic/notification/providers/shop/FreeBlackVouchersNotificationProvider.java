/*
 * Free offer provider for campaign com.freeBlackVouchers, a dependency of the limited offers tab.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

public class FreeBlackVouchersNotificationProvider extends AFreeOfferNotificationProvider {
    @Override
    protected String getCampaignId () {
        return "com.freeBlackVouchers";
    }
}
