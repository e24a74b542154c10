/*
 * Supplies the campaign id that the inherited free-offer notification logic uses for the ASM free
 * chest offer.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

import com.dralevia.zombieoutpost.logic.notification.providers.shop.AFreeOfferNotificationProvider;

public class ASMFreeChestNotificationProvider extends AFreeOfferNotificationProvider implements IASMLteNotificationProvider {

    @Override
    protected String getCampaignId() {
        return "com.asm.asmLteFreeChestOffer";
    }
}
