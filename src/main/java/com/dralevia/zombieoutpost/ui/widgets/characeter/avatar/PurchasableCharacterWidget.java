/*
 * Extends the selectable character card with a cost strip along its bottom and a gear icon in its
 * top-right corner, each inside its own fill-parent table added as a child. The constructor builds
 * both overlays and then calls bringCharacterFront. setCost recolours the strip and passes the
 * cost to the currency display, and setGearIconVisible toggles the icon. A static block registers
 * the class with the shared widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.cost.CurrencyDisplayWidget;

public class PurchasableCharacterWidget extends SelectableCharacterWidget {

    private final BorderedTable costTable;
    private CurrencyDisplayWidget currencyDisplayWidget;
    private final Table gearIconOverlay;

    static {
        // Registers a factory when the class loads, so pooled instances are built by the
        // no-argument constructor.
        Pooling.WIDGET_POOL.addPool(PurchasableCharacterWidget::new, PurchasableCharacterWidget.class);
    }

    public PurchasableCharacterWidget() {
        // constructCostSegment also assigns currencyDisplayWidget, which both setCost overloads
        // depend on.
        this.costTable = constructCostSegment();

        this.costTable.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER_BOTTOM.getDrawable(Color.valueOf("#534e49")));

        Table table = new Table();
        table.setFillParent(true);
        // The strip is 90 high, fills the card's width and is pushed to the bottom edge by expand
        // plus bottom.
        table.add(this.costTable).height(90).growX().expand().bottom();

        addActor(table);

        gearIconOverlay = initGearIconOverlay();
        addActor(gearIconOverlay);

        // Runs last, after both overlay tables have become children.
        bringCharacterFront();
    }

    private Table initGearIconOverlay() {
        Table t = new Table();
        t.setFillParent(true);

        Image image = new Image(Resources.getDrawable("ui-military-set-icon"));

        // A 40-pixel icon pinned to the top-right corner with 20 pixels of padding.
        t.add(image).size(40).expand().top().right().pad(20);

        return t;
    }

    private BorderedTable constructCostSegment() {
        currencyDisplayWidget = new CurrencyDisplayWidget();
        BorderedTable costBorderedTable = new BorderedTable();

        costBorderedTable.add(currencyDisplayWidget).grow();

        return costBorderedTable;
    }


    public void setCost(Cost<ICurrency> cost) {
        // IAP costs get a green background and every other currency gets grey. Cost and its
        // currency must be non-null or this line throws.
        Color color = cost.getCurrency().equals(Currency.IAP) ? Color.valueOf("8db590") : Color.valueOf("c2b8b0");
        this.costTable.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(color));
        currencyDisplayWidget.setCost(cost);
    }

    public void setCost(Cost<ICurrency> cost, CustomCurrency customCurrency) {
        // The custom-currency variant always uses grey and the SQUIRCLE_40 bottom shape instead of
        // SQUIRCLE_35.
        this.costTable.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(Color.valueOf("c2b8b0")));
        currencyDisplayWidget.setCost(cost, customCurrency);
    }

    public void setGearIconVisible(boolean visible) {
        gearIconOverlay.setVisible(visible);
    }
}
