/*
 * Builds UltraTrainingPopupOfferPresenterData from an XML element by reading its title, icon and
 * saleValue children and its optional queueGroupId attribute; a null element gives null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.ultra.training;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class UltraTrainingOfferPresenterDataReader {

    private UltraTrainingOfferPresenterDataReader() {}

    public static UltraTrainingPopupOfferPresenterData parse(String id,
                                                            PopupOfferPresenterData.PopupOfferTargetType targetType,
                                                            String campaignId,
                                                            XmlReader.Element element) {
        if (element == null) {
            return null;
        }

        XmlReader.Element titleNode = element.getChildByName("title");
        // Fallbacks apply only when a node is absent: a missing title or saleValue gives an empty
        // string and a missing icon gives the template art name, while a node that is present but
        // has no text yields null from getText.
        String title = titleNode != null ? titleNode.getText() : "";

        XmlReader.Element iconNode = element.getChildByName("icon");
        String iconPath = iconNode != null ? iconNode.getText() : "ui-chapter-offer-art-template";

        String queueGroupId = element.getAttribute("queueGroupId", null);

        XmlReader.Element saleValueNode = element.getChildByName("saleValue");
        String saleValue = saleValueNode != null ? saleValueNode.getText() : "";

        return new UltraTrainingPopupOfferPresenterData(id, targetType, campaignId, queueGroupId, title, iconPath, saleValue);
    }
}
