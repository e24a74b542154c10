/*
 * Builds HeroOfferPresenterData from a popup campaign's optional custom XML element, taking the
 * text of a saleValue child and a queueGroupId attribute.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.heropack;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public final class HeroOfferPresenterDataReader {
    private HeroOfferPresenterDataReader() {

    }

    public static HeroOfferPresenterData parse(String popupCampaignId, PopupOfferPresenterData.PopupOfferTargetType targeting, String targetId, XmlReader.Element customData) {
        if (customData == null) {
            // Without custom data the offer still gets presenter data, with an empty sale value
            // and a null queue group id.
            return new HeroOfferPresenterData(popupCampaignId, targeting, targetId, "", null);
        } else {
            XmlReader.Element saleValueEl = customData.getChildByName("saleValue");
            // A missing saleValue child falls back to the empty string, so the sale value is never
            // null.
            String saleValue = saleValueEl != null ? saleValueEl.getText() : "";
            String queueGroupId = customData.getAttribute("queueGroupId", null);
            return new HeroOfferPresenterData(popupCampaignId, targeting, targetId, saleValue, queueGroupId);
        }
    }
}
