/*
 * Turns a permanent-profit popup's custom XML element into PermanentProfitPopupOfferPresenterData,
 * taking the title and icon from child elements and the queue group id from an attribute.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.permanent;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class PermanentProfitOfferPresenterDataReader {
    private PermanentProfitOfferPresenterDataReader() {

    }

    public static PermanentProfitPopupOfferPresenterData parse(String popupCampaignId, PopupOfferPresenterData.PopupOfferTargetType targeting, String targetId, XmlReader.Element customData) {
        // Unlike the hero-pack reader, missing custom data yields null rather than defaults, so
        // the caller receives no presenter data at all.
        if (customData == null) return null;

        XmlReader.Element titleEl = customData.getChildByName("title");
        String title = titleEl != null ? titleEl.getText() : "";

        XmlReader.Element iconEl = customData.getChildByName("icon");
        // A missing icon element falls back to a fixed chapter-offer art region name, which the
        // dialog later loads as the offer art.
        String iconPath = iconEl != null ? iconEl.getText() : "ui-chapter-offer-art-template";

        String queueGroupId = customData.getAttribute("queueGroupId", null);

        return new PermanentProfitPopupOfferPresenterData(
            popupCampaignId,
            targeting,
            targetId,
            title,
            iconPath,
            queueGroupId
        );
    }
}
