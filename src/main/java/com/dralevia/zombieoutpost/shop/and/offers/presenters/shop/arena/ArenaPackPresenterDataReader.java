/*
 * Parses one arena pack XML element into ArenaPackPresenterData, filling defaults for whatever is
 * absent. The defaults are an empty title and sale value, white colours, no spine name, the limit
 * badge off and a card height of 681.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

public class ArenaPackPresenterDataReader {

    private ArenaPackPresenterDataReader() {

    }

    /**
     * Returns null only for a null element. The id attribute has no default, and libGDX
     * getAttribute without a default throws when the attribute is missing.
     */
    public static ArenaPackPresenterData parse(String sectionName, XmlReader.Element element) {
        if (element == null) return null;

        String id = element.getAttribute("id");

        XmlReader.Element titleElement = element.getChildByName("title");
        String title = titleElement != null ? titleElement.getText() : "";

        String spineName = parseTrimmedText(element.getChildByName("spine"));

        XmlReader.Element colorsElement = element.getChildByName("colors");
        // A missing colors element gives Color.WHITE. A present element with a missing attribute
        // parses "#ffffff", which is also white.
        Color backgroundColor = colorsElement != null
                ? Color.valueOf(colorsElement.getAttribute("background", "#ffffff"))
                : Color.WHITE;
        Color lightDecorationColor = colorsElement != null
                ? Color.valueOf(colorsElement.getAttribute("lightDecorationColor", "#ffffff"))
                : Color.WHITE;
        Color darkDecorationColor = colorsElement != null
                ? Color.valueOf(colorsElement.getAttribute("darkDecorationColor", "#ffffff"))
                : Color.WHITE;

        XmlReader.Element saleValueElement = element.getChildByName("saleValue");
        String saleValue = saleValueElement != null ? saleValueElement.getText() : "";

        XmlReader.Element showLimitElement = element.getChildByName("showLimit");
        // Only text equal to "true", in any letter case, turns the limit badge on.
        boolean showLimit = showLimitElement != null && Boolean.parseBoolean(showLimitElement.getText());

        // A positive attribute wins; otherwise the cardHeight child is tried. Example: with no
        // attribute (-1) and child text "abc", the parse fails, the value stays -1 and falls back
        // to 681. A child of "0" also ends at 681.
        int cardHeight = element.getIntAttribute("cardHeight", -1);
        if (cardHeight <= 0) {
            XmlReader.Element cardHeightElement = element.getChildByName("cardHeight");
            if (cardHeightElement != null) {
                try {
                    cardHeight = Integer.parseInt(cardHeightElement.getText());
                } catch (NumberFormatException ignored) {
                    cardHeight = -1;
                }
            }
        }
        if (cardHeight <= 0) {
            cardHeight = 681;
        }

        return new ArenaPackPresenterData(
                id,
                sectionName,
                title,
                saleValue,
                spineName,
                backgroundColor,
                lightDecorationColor,
                darkDecorationColor,
                cardHeight,
                showLimit
        );
    }

    /**
     * Empty or whitespace-only text becomes null, so callers need only a null check.
     */
    private static String parseTrimmedText(XmlReader.Element element) {
        if (element == null) return null;

        String text = element.getText();
        if (text == null) return null;

        text = text.trim();
        return text.isEmpty() ? null : text;
    }
}
