/*
 * Turns one presenter XML element into a SimpleShopItemPresenterData and fills each missing or
 * unreadable setting with a default, so a partial element still yields an object. Settings come
 * from a mix of attributes and child elements. A few settings accept either form, and then the
 * attribute wins. Colours are read as attributes of an optional colors child.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.XmlReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleShopItemPresenterDataReader {

    private static final Logger log = LoggerFactory.getLogger(SimpleShopItemPresenterDataReader.class);

    private SimpleShopItemPresenterDataReader() {}

    public static SimpleShopItemPresenterData parse(String widgetId, XmlReader.Element element) {
        // A missing element is logged together with the widget id and yields null instead of an
        // object.
        if (element == null) {
            log.warn("Missing presenter element for widget: {}", widgetId);
            return null;
        }

        String presenterId = element.getAttribute("id", "");
        // These three settings take the child's raw, untrimmed text; an absent child gives an
        // empty string.
        String title = element.getChildByName("title") != null ? element.getChildByName("title").getText() : "";
        String saleValue = element.getChildByName("saleValue") != null ? element.getChildByName("saleValue").getText() : "";
        String icon = element.getChildByName("icon") != null ? element.getChildByName("icon").getText() : "";
        // multiDiamondPurchasable and special are read only as attributes of the presenter
        // element. fillRow, small and showLimit are read only as child elements.
        boolean multiDiamondPurchasable = element.getBooleanAttribute("multiDiamondPurchasable", false);
        String value = getTextChild(element, "value", null);
        int fakePricePercent = getIntChild(element, "fakePricePercent", -1);
        boolean fillRow = getBooleanChild(element, "fillRow", false);
        boolean small = getBooleanChild(element, "small", false);
        boolean showLimit = getBooleanChild(element, "showLimit", false);
        // The child value serves as the attribute's default, so an attribute overrides a child,
        // and 0 applies when neither is present; bonusGems works the same way.
        int titleFormat = element.getIntAttribute(
                "titleFormat",
                getIntChild(element, "titleFormat", 0)
        );
        int bonusGems = element.getIntAttribute(
                "bonusGems",
                getIntChild(element, "bonusGems", 0)
        );
        boolean special = element.getBooleanAttribute("special", false);

        // The colours stay null when there is no colors child, which leaves the fallback to the
        // widget.
        Color backgroundColor = null;
        Color leftDecorationColor = null;
        Color rightDecorationColor = null;
        XmlReader.Element colors = element.getChildByName("colors");
        if (colors != null) {
            backgroundColor = parseColor(colors, "background");
            leftDecorationColor = parseColor(colors, "leftDecoration");
            rightDecorationColor = parseColor(colors, "rightDecoration");
        }

        return new SimpleShopItemPresenterData(
                presenterId,
                widgetId,
                title,
                saleValue,
                icon,
                value,
                fakePricePercent,
                fillRow,
                small,
                multiDiamondPurchasable,
                titleFormat,
                bonusGems,
                special,
                backgroundColor,
                leftDecorationColor,
                rightDecorationColor,
                showLimit
        );
    }

    private static String getTextChild(XmlReader.Element element, String name, String defaultValue) {
        XmlReader.Element child = element.getChildByName(name);
        if (child == null) return defaultValue;
        String text = child.getText();
        // Returns the trimmed text, or the default when the child or its text is missing.
        return text == null ? defaultValue : text.trim();
    }

    private static int getIntChild(XmlReader.Element element, String name, int defaultValue) {
        XmlReader.Element child = element.getChildByName(name);
        if (child == null) return defaultValue;
        // The catch covers both non-numeric text and a child with no text, and returns the default
        // in either case. For example, " 7 " reads as 7, while "seven" gives the default.
        try {
            return Integer.parseInt(child.getText().trim());
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static boolean getBooleanChild(XmlReader.Element element, String name, boolean defaultValue) {
        XmlReader.Element child = element.getChildByName(name);
        if (child == null) return defaultValue;
        String text = child.getText();
        // an empty element acts as a flag set to true
        if (text == null || text.trim().isEmpty()) return true;
        // Only "true", in any letter case, gives true; any other text gives false.
        return Boolean.parseBoolean(text.trim());
    }

    private static Color parseColor(XmlReader.Element colors, String name) {
        String value = colors.getAttribute(name, null);
        // A missing or empty attribute gives null; any other text goes straight to Color.valueOf.
        if (value == null || value.isEmpty()) return null;
        return Color.valueOf(value);
    }
}
