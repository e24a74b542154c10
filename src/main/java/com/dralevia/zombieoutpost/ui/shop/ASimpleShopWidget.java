/*
 * Base shop offer card: a rounded bordered panel with a drop shadow, a top and bottom tinted
 * decoration layer, a subclass-filled inner area, and a cost button under it. buildFromItemData
 * fixes the order: create components, fill the inner table, bring the border forward, lay out the
 * card, then add it. Subclasses extend the hook methods and call super first, so the shared parts
 * exist before their own additions. Clicking the cost button either opens the diamond purchase
 * dialog or starts the transaction directly.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.dialogs.PurchaseWithDiamondsDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public abstract class ASimpleShopWidget extends AShopWidget implements EventListener {

    protected BorderedTable card;
    private Shadow shadow;
    protected Table inner;
    protected JuicyCostButton costButton;

    private Table backgroundDecorationLayer;

    protected Cell<Table> innerCell;

    public ASimpleShopWidget() {
        // Each widget registers itself with the event module as soon as it is constructed.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData data) {
        // initComponentsFromItemData must run before both assemble steps, because they use the
        // card, inner table and button it creates.
        super.buildFromItemData(data);

        initComponentsFromItemData(data);

        assembleInnerLayout();

        card.bringBorderFront();

        assembleCardLayout();

        add(card).grow();
    }

    protected void initComponentsFromItemData(ShopOffersData.ShopItemData data) {
        // Background
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The shadow is drawn before the card background, so it sits underneath. The
                // shadow field is read only at draw time, so it being created after the card is
                // fine.
                ASimpleShopWidget.this.shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        card.pad(0f);
        card.setPressedScale(1f);
        card.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#fbebd6")));
        card.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#201711")));


        inner = new Table();

        shadow = new Shadow(card, Squircle.SQUIRCLE_35.getDrawable(Color.BLACK), 180f, 20f);


        costButton = JuicyCostButton.defaultButton();
        costButton.setCost(data.getCost());

        // The item XML attribute defaults to false when it is absent.
        boolean multiPurchasable = data.getItemXml().getBooleanAttribute("isMultiDiamondPurchasable", false);

        // Add cost button listener
        costButton.setOnClick(() -> {
            // The dialog route needs both enough diamonds for the button's cost and the
            // multi-purchase flag. Otherwise the transaction starts at once.
            if(DiamondBilling.canPurchaseWithDiamonds(costButton.getCost()) && multiPurchasable) {
                PurchaseWithDiamondsDialog dialog = DialogManager.get(PurchaseWithDiamondsDialog.class);
                dialog.setData(payload, cost, this::startTransaction, data.getTitle());
                DialogManager.show(dialog);
            } else {
                startTransaction();
            }

        });
        // Cards that cannot go through the diamond dialog ask the button to confirm diamond
        // spending instead.
        costButton.setConfirmIfDiamond(!multiPurchasable);

        backgroundDecorationLayer = initBackgroundDecorationLayer();
    }

    protected Table initBackgroundDecorationLayer() {
        Image topBackground = new Image(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#d6c5bb")));
        Image bottomBackground = new Image(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#d6c5bb")));
        Table bottomShadow = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_35_BOTTOM_SHADOW);

        Table out = new Table();
        // The layer fills the card: a 100-high strip is pushed to the top, a 225-high strip to the
        // bottom, and the bottom shadow is added as a free actor.
        out.setFillParent(true);
        out.add(topBackground).growX().expand().top().height(100);
        out.row();
        out.add(bottomBackground).growX().expand().bottom().height(225);
        out.addActor(bottomShadow);
        return out;
    }

    protected void assembleInnerLayout() {
        // Clearing first lets a subclass that calls super start from an empty inner table.
        inner.clearChildren();
    }

    protected void assembleCardLayout() {
        // clearChildren also drops the decoration layer, which is added again below, so repeated
        // layout passes do not stack duplicates.
        card.clearChildren();

        // Add inner to card
        innerCell = card.add(inner).growX().height(400);

        // Add cost button to card
        card.row();
        card.add(costButton).width(380).height(170);

        card.addActor(backgroundDecorationLayer);
        // Sending the layer to the back keeps it behind the inner table and the cost button.
        backgroundDecorationLayer.toBack();
    }

    @Override
    public Table getClickButton() {
        return costButton;
    }
}
