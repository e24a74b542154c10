/*
 * Turns a starter pack presenter XML element into a StarterPackOfferPresenterData and substitutes
 * defaults for anything absent or unreadable. The duration and the percentage accept either an
 * attribute or a child. Colours come from attributes of an optional colors child, and some colours
 * default to another one.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;

public final class StarterPackOfferPresenterDataReader {

    private StarterPackOfferPresenterDataReader() {}

    public static AOfferPresenterData parse(String widgetId, XmlReader.Element element) {
        // A missing element gives null, and nothing is logged.
        if (element == null) {
            return null;
        }
        String presenterId = element.getAttribute("id", "");
        String title = getChildText(element, "title", "");
        String saleValue = getChildText(element, "saleValue", "");
        String spineName = getChildText(element, "spineName", "");
        // An attribute takes precedence; the child is the fallback, and 0 applies when neither
        // exists.
        int durationHours = element.getIntAttribute(
                "durationHours",
                getIntChild(element, "durationHours", 0)
        );
        int offPercent = element.getIntAttribute(
                "offPercent",
                getIntChild(element, "offPercent", 0)
        );
        // Only child text equal to "true", in any letter case, sets the flag. An empty or absent
        // child leaves it false.
        boolean showLimit = element.getChildByName("showLimit") != null &&
                Boolean.parseBoolean(element.getChildByName("showLimit").getText());

        XmlReader.Element colors = element.getChildByName("colors");
        // The style colour defaults to white. The widget style and item background colours default
        // to the resolved style colour, so one style attribute tints all three. The border
        // defaults to black.
        Color styleColor = parseColor(colors, "style", Color.WHITE);
        Color widgetStyleColor = parseColor(colors, "widgetStyle", styleColor);
        Color itemBackgroundColor = parseColor(colors, "itemBackgroundColor", styleColor);
        Color itemBorderColor = parseColor(colors, "itemBorderColor", Color.BLACK);

        return new StarterPackOfferPresenterData(
                presenterId,
                widgetId,
                title,
                saleValue,
                spineName,
                styleColor,
                widgetStyleColor,
                itemBackgroundColor,
                itemBorderColor,
                durationHours,
                offPercent,
                showLimit
        );
    }

    private static String getChildText(XmlReader.Element element, String name, String defaultValue) {
        if (element == null) return defaultValue;
        XmlReader.Element child = element.getChildByName(name);
        if (child == null) return defaultValue;
        // Returns the text untrimmed. A child with no text may give null, which the data
        // constructor turns into an empty spine name.
        return child.getText();
    }

    private static int getIntChild(XmlReader.Element element, String name, int defaultValue) {
        if (element == null) return defaultValue;
        XmlReader.Element child = element.getChildByName(name);
        if (child == null) return defaultValue;
        try {
            // Missing or unparsable text falls back to the default.
            return Integer.parseInt(child.getText().trim());
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static Color parseColor(XmlReader.Element colors, String name, Color defaultColor) {
        if (colors == null) return defaultColor;
        String value = colors.getAttribute(name, "");
        if (value == null || value.isEmpty()) return defaultColor;
        // Unlike in the simple item reader, an invalid colour string is caught here and replaced
        // with the default.
        try {
            return Color.valueOf(value);
        } catch (Exception ignored) {
            return defaultColor;
        }
    }
}
