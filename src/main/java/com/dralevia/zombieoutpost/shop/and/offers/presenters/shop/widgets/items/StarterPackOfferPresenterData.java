/*
 * Immutable settings for a starter pack offer: a spine name, four colours, a duration in hours and
 * a percentage off. The title, the sale value and the limit flag are held by the superclass.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;

public class StarterPackOfferPresenterData extends AShopPackOfferPresenterData {

    private final String spineName;
    private final Color styleColor;
    private final Color widgetStyleColor;
    private final Color itemBackgroundColor;
    private final Color itemBorderColor;
    private final int durationHours;
    private final int offPercent;

    public StarterPackOfferPresenterData(String id, String widgetId, String title, String saleValue, String spineName,
                                         Color styleColor, Color widgetStyleColor, Color itemBackgroundColor,
                                         Color itemBorderColor, int durationHours, int offPercent,
                                         boolean showLimit) {
        super(id, widgetId, title, saleValue, showLimit);

        // Null inputs are replaced here, so the string and colour getters never return null. The
        // spine name becomes empty, the three style colours become white and the border becomes
        // black.
        this.spineName = spineName != null ? spineName : "";
        this.styleColor = styleColor != null ? styleColor : Color.WHITE;
        this.widgetStyleColor = widgetStyleColor != null ? widgetStyleColor : Color.WHITE;
        this.itemBackgroundColor = itemBackgroundColor != null ? itemBackgroundColor : Color.WHITE;
        this.itemBorderColor = itemBorderColor != null ? itemBorderColor : Color.BLACK;
        // The duration and the percentage are stored unchecked; the reader passes 0 when they are
        // absent.
        this.durationHours = durationHours;
        this.offPercent = offPercent;
    }

    public String getSpineName() {
        return spineName;
    }

    public Color getStyleColor() {
        return styleColor;
    }

    public Color getWidgetStyleColor() {
        return widgetStyleColor;
    }

    public Color getItemBackgroundColor() {
        return itemBackgroundColor;
    }

    public Color getItemBorderColor() {
        return itemBorderColor;
    }

    public int getDurationHours() {
        return durationHours;
    }

    public int getOffPercent() {
        return offPercent;
    }
}
