/*
 * Reads a popup XML element into PowerUpOfferPresenterData, taking the title, saleValue and
 * powerUpValue child texts, a duration campaign id and an optional queueGroupId attribute. A
 * missing text child becomes an empty string, a missing or blank campaign id becomes null, and a
 * null element returns null.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.powerup;

import com.badlogic.gdx.utils.Null;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.PopupOfferPresenterData;

public class PowerUpPresenterDataReader {

    private PowerUpPresenterDataReader() {}

    public static PowerUpOfferPresenterData parse(String presenterId, PopupOfferPresenterData.PopupOfferTargetType presenterTargetType, @Null String popupTargetId, @Null XmlReader.Element popupEl) {
        if (popupEl == null) {
            return null;
        }
        XmlReader.Element titleEl = popupEl.getChildByName("title");
        // The empty-string fallback covers only a missing child. A child with no text can still
        // give null, because getText returns null then.
        String title = (titleEl != null) ? titleEl.getText() : "";

        XmlReader.Element saleValueEl = popupEl.getChildByName("saleValue");
        String saleValue = (saleValueEl != null) ? saleValueEl.getText() : "";

        XmlReader.Element powerUpValueEl = popupEl.getChildByName("powerUpValue");
        String powerUpValue = (powerUpValueEl != null) ? powerUpValueEl.getText() : "";
        String durationCampaignId = getDurationCampaignId(popupEl);
        // Stays null when the attribute is absent.
        @Null String queueGroupId = popupEl.getAttribute("queueGroupId", null);

        return new PowerUpOfferPresenterData(
            presenterId,
            presenterTargetType,
            popupTargetId,
            title,
            saleValue,
            powerUpValue,
            durationCampaignId,
            queueGroupId
        );
    }

    /**
     * Example: attribute " c1 " returns "c1". An attribute of only spaces falls through to the
     * child element, and a child that is missing, empty or only whitespace returns null.
     */
    private static String getDurationCampaignId(XmlReader.Element popupEl) {
        // A non-blank attribute takes precedence over the child element.
        String attrValue = popupEl.getAttribute("durationCampaign", null);
        if (attrValue != null) {
            attrValue = attrValue.trim();
            if (!attrValue.isEmpty()) {
                return attrValue;
            }
        }

        XmlReader.Element childEl = popupEl.getChildByName("durationCampaign");
        if (childEl == null) {
            return null;
        }
        String childValue = childEl.getText();
        if (childValue == null) {
            return null;
        }
        childValue = childValue.trim();
        if (childValue.isEmpty()) {
            return null;
        }
        return childValue;
    }
}
