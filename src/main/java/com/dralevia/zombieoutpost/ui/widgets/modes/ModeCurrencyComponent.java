/*
 * Wraps a currency widget, obtained for the given currency and styled from the mode style, under
 * the currency's title; disablePlus is passed straight to that widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.modes;

import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.ui.pages.ModeWidgetStyle;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public class ModeCurrencyComponent extends ModeComponent {
    private final ACurrencyWidget widget;

    public ModeCurrencyComponent(ICurrency currency, ModeWidgetStyle style) {
        super(currency.getTitle(), style.getTextColor());

        widget = ACurrencyWidget.obtain(currency);
        widget.setStyle(style.getCurrencyStyle());

        content.add(widget);
    }

    public void disablePlus() {
        widget.disablePlus();
    }
}
