/*
 * Holds a hero-pack popup's sale value string, plus the campaign id, targeting, target id and
 * queue group id that it passes to the PopupOfferPresenterData constructor.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.heropack;

import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class HeroOfferPresenterData extends PopupOfferPresenterData {
    private final String saleValue;

    public String getSaleValue() {
        return saleValue;
    }

    public HeroOfferPresenterData(String popupCampaignId, PopupOfferTargetType targeting, String targetId, String saleValue, String queueGroupId) {
        super(popupCampaignId, targeting, targetId, queueGroupId);
        this.saleValue = saleValue;
    }
}
