/*
 * Shows a row of currency icons with amounts inside a two-layer rounded panel, and reuses the icon
 * widgets between fills. Each addCurrency call takes a widget from the free pool, or makes a new
 * one when the pool is empty, appends it to the inner table and records it under its currency.
 * clearCurrencies detaches every child and moves the recorded widgets back to the pool. Adding
 * without clearing first appends to the row already shown.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.IconTextWidget;

public class CurrencyOfferWidget extends Table {

    private final Table content;
    private Array<IconTextWidget> freeWidgets = new Array<>();
    private ObjectMap<Currency, IconTextWidget> inUseWidgets = new ObjectMap<>();

    public CurrencyOfferWidget() {
        setBackground(Resources.getDrawable("ui-white-squircle-70", ColorLibrary.TEA.getColor()));

        content = new Table();
        content.setBackground(Resources.getDrawable("ui-white-squircle-60", ColorLibrary.TIMBERWOLF.getColor()));
        content.pad(10, 20, 10, 20).defaults().space(30);

        add(content).pad(10).grow();
    }

    public void addCurrency(Currency currency, String amount) {

        IconTextWidget widget = getIconTextWidget();
        widget.setIconDrawable(currency.getDrawable());
        widget.setText(amount);

        content.add(widget);

        // A repeated currency replaces its map entry, so the earlier widget stays in the row but
        // is no longer tracked for return to the pool.
        inUseWidgets.put(currency, widget);
    }

    public void clearCurrencies() {
        // This only detaches the children from the table; the widget objects are kept so the next
        // fill can reuse them.
        content.clearChildren();

        for (IconTextWidget widget : inUseWidgets.values()) {
            freeWidgets.add(widget);
        }

        inUseWidgets.clear();
    }

    public IconTextWidget getWidget(Currency currency) {
        return inUseWidgets.get(currency);
    }

    /**
     * Reuses the most recently freed widget first (pop) and only makes a new one when none are
     * free.
     */
    private IconTextWidget getIconTextWidget() {
        IconTextWidget widget;
        if (freeWidgets.size > 0) {
            widget = freeWidgets.pop();
        } else {
            widget = IconTextWidget.MAKE();
        }
        return widget;
    }

}
