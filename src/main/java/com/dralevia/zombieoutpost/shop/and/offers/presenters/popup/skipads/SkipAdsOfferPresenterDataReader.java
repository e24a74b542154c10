/*
 * Turns one XML element into presenter data for a skip-ads popup offer. The title, icon and
 * saleValue children and the queueGroupId attribute are all optional. The id, target type and
 * dialog name come from the caller unchanged.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.skipads;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class SkipAdsOfferPresenterDataReader {

    private SkipAdsOfferPresenterDataReader() {
    }

    public static SkipAdsPopupOfferPresenterData parse(String id, PopupOfferPresenterData.PopupOfferTargetType targetType, String dialogName, XmlReader.Element element) {
        // A missing element yields null, not data filled with defaults, so callers must check the
        // result.
        if (element == null) {
            return null;
        }

        XmlReader.Element titleElement = element.getChildByName("title");
        String title = titleElement != null ? titleElement.getText() : "";

        XmlReader.Element iconElement = element.getChildByName("icon");
        // Without an icon child the art falls back to a fixed resource name, while a missing title
        // or saleValue becomes an empty string.
        String iconPath = iconElement != null ? iconElement.getText() : "ui-chapter-offer-art-template";

        String queueGroupId = element.getAttribute("queueGroupId", null);

        XmlReader.Element saleValueElement = element.getChildByName("saleValue");
        String saleValue = saleValueElement != null ? saleValueElement.getText() : "";

        return new SkipAdsPopupOfferPresenterData(id, targetType, dialogName, queueGroupId, title, iconPath, saleValue);
    }
}
