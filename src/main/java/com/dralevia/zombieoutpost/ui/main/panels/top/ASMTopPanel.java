/*
 * A fixed-height top bar that stacks a full-width progress widget under the base
 * currencies-and-menu row. Its currency list is fixed at four entries, and the glossary is
 * switched off once the base panel has finished building.
 */
package com.dralevia.zombieoutpost.ui.main.panels.top;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProgressWidget;

public class ASMTopPanel extends TopPanel {

    /**
     * This field has no initializer, so the value assigned while the superclass constructor is
     * running is kept.
     */
    private ASMProgressWidget progressWidget;

    public ASMProgressWidget getProgressWidget() { return progressWidget; }

    public ASMTopPanel() {
        // The content area is 294 high with 20 between widgets, and it still gains the safe-area
        // inset on top.
        super(new Value.Fixed(294), 20);
        updateCurrencies();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        progressWidget = new ASMProgressWidget();
    }

    @Override
    protected Table constructContentSegment() {
        Table table = super.constructContentSegment();
        table.row();
        // The widget spans both columns of the row above it (currencies and menu button) at a
        // height of 131.
        table.add(progressWidget).height(131).colspan(2).growX().spaceTop(14).padBottom(20);
        return table;
    }

    public void updateCurrencies() {
        Array<ICurrency> currencies = new Array<>();
        currencies.add(Currency.SC, Currency.HC, Currency.RW, Currency.UC);
        currenciesContainer.showCurrencies(currencies);
        currenciesContainer.disableGlossary();

    }
}
