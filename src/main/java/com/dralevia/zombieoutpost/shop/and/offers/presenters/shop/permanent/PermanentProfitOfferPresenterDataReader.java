/*
 * Turns one XML offer element into PermanentProfitOfferPresenterData, with a fallback for each
 * optional child so that a sparse element still yields a usable card. The shop location comes from
 * the caller, not from the XML.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.permanent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

public class PermanentProfitOfferPresenterDataReader {

    private PermanentProfitOfferPresenterDataReader() {
        //utility
    }

    public static PermanentProfitOfferPresenterData parse(String shopLocationId, XmlReader.Element description) {
        // A null element gives null. Any other element produces a data object.
        if (description == null) return null;

        String offerId = description.getAttribute("id");

        XmlReader.Element titleElement = description.getChildByName("title");
        String title = (titleElement != null) ? titleElement.getText() : "";

        XmlReader.Element iconElement = description.getChildByName("icon");
        String icon = (iconElement != null)
                ? iconElement.getText()
                : "ui-chapter-offer-art-template";

        XmlReader.Element colorsElement = description.getChildByName("colors");
        // Without a colors element both colours are white. With one, each missing attribute falls
        // back to "#ffffff", which is parsed by Color.valueOf.
        Color backgroundColor = (colorsElement != null)
                ? Color.valueOf(colorsElement.getAttribute("background", "#ffffff"))
                : Color.WHITE;

        Color decorationColor = (colorsElement != null)
                ? Color.valueOf(colorsElement.getAttribute("decorationColor", "#ffffff"))
                : Color.WHITE;

        XmlReader.Element saleValueElement = description.getChildByName("saleValue");
        String saleValue = (saleValueElement != null) ? saleValueElement.getText() : "";

        XmlReader.Element showLimitElement = description.getChildByName("showLimit");
        // Only a showLimit child whose text parses as true turns the limit on.
        // Boolean.parseBoolean treats any other text, null included, as false.
        boolean showLimit = (showLimitElement != null) && Boolean.parseBoolean(showLimitElement.getText());

        XmlReader.Element cardHeightElement = description.getChildByName("cardHeight");
        // Non-numeric text makes Integer.parseInt throw. A missing child, zero or a negative value
        // becomes 681, so -5 gives 681 while 900 is kept.
        int cardHeight = (cardHeightElement != null) ? Integer.parseInt(cardHeightElement.getText()) : -1;
        cardHeight = (cardHeight <= 0) ? 681 : cardHeight;

        // The saleValue text goes into the constructor's description position.
        return new PermanentProfitOfferPresenterData(offerId, shopLocationId, title,
                saleValue, icon, backgroundColor, decorationColor, cardHeight, showLimit);
    }
}
