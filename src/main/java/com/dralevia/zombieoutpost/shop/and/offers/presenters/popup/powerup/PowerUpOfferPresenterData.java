/*
 * Holds what a power-up offer popup shows: a title, a sale value, a power-up value and a duration
 * campaign id, plus the base offer data of offer id, target type, target id and optional queue
 * group id. All four of its fields are final and set in the constructor, so an instance cannot
 * change after it is built.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup;

import com.badlogic.gdx.utils.Null;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class PowerUpOfferPresenterData extends PopupOfferPresenterData {

    private final String title;
    private final String saleValue;
    private final String powerUpValue;
    private final String durationCampaignId;

    public String getTitle() {
        return title;
    }

    public String getSaleValue() {
        return saleValue;
    }

    public String getPowerUpValue() {
        return powerUpValue;
    }

    public String getDurationCampaignId() {
        return durationCampaignId;
    }

    /**
     * Only queueGroupId is marked nullable, but the reader in this package also passes a null
     * durationCampaignId when no campaign is set, so callers should check that value too.
     */
    public PowerUpOfferPresenterData(
        String offerId,
        PopupOfferTargetType presenterTargetType,
        String offerTargetId,
        String title,
        String saleValue,
        String powerUpValue,
        String durationCampaignId,
        @Null String queueGroupId
    ) {
        super(offerId, presenterTargetType, offerTargetId, queueGroupId);
        this.title = title;
        this.saleValue = saleValue;
        this.powerUpValue = powerUpValue;
        this.durationCampaignId = durationCampaignId;
    }

}
