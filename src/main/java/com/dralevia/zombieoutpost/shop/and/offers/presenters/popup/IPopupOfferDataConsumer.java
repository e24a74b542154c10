/*
 * Receives popup offer content: implementers must handle offer data and the empty state, while
 * presenter data and campaign id are optional hooks that do nothing by default.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup;

import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;

public interface IPopupOfferDataConsumer<P extends PopupOfferPresenterData, D extends AOfferDescriptionData> {

    default void setPopupPresenterData(P popupPresenterData) {}
    void setPopupOfferData(D offerData);
    default void setPopupCampaignId(String campaignId) {}
    void setEmpty();
}
