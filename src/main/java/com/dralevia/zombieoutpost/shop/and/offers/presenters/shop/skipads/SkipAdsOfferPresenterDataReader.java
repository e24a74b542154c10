/*
 * Turns an XML offer node into SkipAdsOfferPresenterData by reading optional child elements and
 * using a fixed default for each one that is absent. The price offer id comes from the caller, not
 * from the node.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.skipads;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

public final class SkipAdsOfferPresenterDataReader {

    private SkipAdsOfferPresenterDataReader() {
    }

    /**
     * Returns null for a null node. A node without an id attribute makes libGDX's getAttribute
     * throw instead of yielding a default.
     */
    public static SkipAdsOfferPresenterData parse(String priceOfferId, XmlReader.Element node) {
        if (node == null) {
            return null;
        }

        String id = node.getAttribute("id");

        String title = "";
        XmlReader.Element titleNode = node.getChildByName("title");
        if (titleNode != null) {
            title = titleNode.getText();
        }

        String icon = "ui-chapter-offer-art-template";
        XmlReader.Element iconNode = node.getChildByName("icon");
        if (iconNode != null) {
            icon = iconNode.getText();
        }

        Color background = Color.WHITE;
        Color decoration = Color.WHITE;
        XmlReader.Element colorsNode = node.getChildByName("colors");
        if (colorsNode != null) {
            // Each color attribute falls back to white when missing, and Color.valueOf parses the
            // hex text.
            background = Color.valueOf(colorsNode.getAttribute("background", "#ffffff"));
            decoration = Color.valueOf(colorsNode.getAttribute("decorationColor", "#ffffff"));
        }

        String saleValue = "";
        XmlReader.Element saleValueNode = node.getChildByName("saleValue");
        if (saleValueNode != null) {
            saleValue = saleValueNode.getText();
        }

        boolean showLimit = false;
        XmlReader.Element showLimitNode = node.getChildByName("showLimit");
        if (showLimitNode != null) {
            // Boolean.parseBoolean gives true only for the text "true", ignoring case; any other
            // text gives false.
            showLimit = Boolean.parseBoolean(showLimitNode.getText());
        }

        int cardHeight = 681;
        XmlReader.Element cardHeightNode = node.getChildByName("cardHeight");
        if (cardHeightNode != null) {
            // Non-numeric text makes Integer.parseInt throw NumberFormatException, and parse does
            // not catch it.
            cardHeight = Integer.parseInt(cardHeightNode.getText());
        }
        // Zero or negative heights are replaced by the same 681 default, so a cardHeight of 0 also
        // ends up as 681.
        if (cardHeight <= 0) {
            cardHeight = 681;
        }

        return new SkipAdsOfferPresenterData(id, priceOfferId, title, saleValue, icon, background, decoration, cardHeight, showLimit);
    }
}
