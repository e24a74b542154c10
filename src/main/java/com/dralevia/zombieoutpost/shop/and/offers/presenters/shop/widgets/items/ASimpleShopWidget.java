/*
 * Base for simple shop item cards: a bordered squircle card with a drop shadow, an inner content
 * table, a cost button below it and a decorative layer behind both. Setting presenter data runs a
 * fixed sequence (build components, fill the inner table, bring the border forward, lay out the
 * card, then replace this widget's children with the card), and subclasses hook each step. The
 * cost button either opens a diamond purchase dialog or starts the transaction directly. Each
 * instance registers itself as an event listener when it is constructed.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.ANewShopWidget;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.dialogs.PurchaseWithDiamondsDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public abstract class ASimpleShopWidget extends ANewShopWidget<SimpleShopItemPresenterData> implements EventListener {

    protected BorderedTable card;
    protected Table inner;

    /**
     * Cell that holds the inner table; it is kept so subclasses can change its height after the
     * card layout.
     */
    protected Cell<Table> innerCell;
    protected JuicyCostButton costButton;

    private Table backgroundDecorationLayer;
    private Shadow shadow;

    public ASimpleShopWidget() {
        super();
        // Each instance becomes a listener as soon as it is created, before any presenter or
        // description data is set.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        // Order matters: the layout steps use the card, inner table, cost button and decoration
        // layer that initComponentsFromPresenter creates.
        initComponentsFromPresenter(presenterData);
        assembleInnerLayout();
        card.bringBorderFront();
        assembleCardLayout();
        clearChildren();
        add(card).grow();
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData offerDescriptionData) {
        Cost<ICurrency> cost = getCost();
        // The cost is pushed to the button only when both exist, and the diamond confirmation flag
        // is evaluated again on every description update.
        if (costButton != null && cost != null) {
            costButton.setCost(cost);
        }

        if (costButton != null) {
            costButton.setConfirmIfDiamond(!isMultiDiamondPurchasable());
        }
    }

    protected void initComponentsFromPresenter(SimpleShopItemPresenterData presenterData) {
        // The card draws the shadow first and then its own background, so the shadow ends up
        // behind it; the shadow field is read at draw time, after it has been assigned below.
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                shadow.drawShadow(batch, parentAlpha, x, y);
                super.drawBackground(batch, parentAlpha, x, y);
            }
        };

        card.pad(0f);
        card.setPressedScale(1f);
        card.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#fbebd6")));
        card.setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#201711")));

        inner = new Table();

        // Created after the card because the shadow is bound to it.
        shadow = new Shadow(card, Squircle.SQUIRCLE_60.getDrawable(Color.BLACK), 180f, 20f);

        costButton = JuicyCostButton.defaultButton();
        costButton.setOnClick(() -> {
            Cost<ICurrency> cost = getCost();

            // The dialog path needs both a cost the button can pay in diamonds and multi-diamond
            // purchase; any other case starts the transaction at once. The dialog gets the cost
            // fetched at click time.
            if (DiamondBilling.canPurchaseWithDiamonds(costButton.getCost()) && isMultiDiamondPurchasable()) {
                PurchaseWithDiamondsDialog purchaseWithDiamondsDialog = DialogManager.get(PurchaseWithDiamondsDialog.class);
                purchaseWithDiamondsDialog.setData(payload, cost, this::startTransaction, getDialogTitle());
                DialogManager.show(purchaseWithDiamondsDialog);
            } else {
                startTransaction();
            }
        });

        // The button's diamond confirmation flag is the inverse of the multi-diamond check that
        // the click handler uses.
        costButton.setConfirmIfDiamond(!isMultiDiamondPurchasable());

        backgroundDecorationLayer = initBackgroundDecorationLayer();
    }

    protected Table initBackgroundDecorationLayer() {
        Image topCardImage = new Image(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#d6c5bb")));
        Image bottomCardImage = new Image(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#d6c5bb")));
        Table bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_60_BOTTOM_SHADOW);

        Table backgroundDecorationTable = new Table();
        backgroundDecorationTable.setFillParent(true);
        // Both bands expand inside a fill-parent table, so the 100-unit top band sticks to the top
        // and the 225-unit bottom band to the bottom, each inset by 2 units.
        backgroundDecorationTable.add(topCardImage).growX().expand().top().height(100f).padTop(2f);
        backgroundDecorationTable.row();
        backgroundDecorationTable.add(bottomCardImage).growX().expand().bottom().height(225f).padBottom(2f);
        backgroundDecorationTable.addActor(bottomShadowLayer);
        return backgroundDecorationTable;
    }

    protected void assembleInnerLayout() {
        inner.clearChildren();
    }

    protected void assembleCardLayout() {
        card.clearChildren();
        // The inner table gets full width and a fixed 400-unit height, with the 380 by 170 cost
        // button in the row below.
        innerCell = card.add(inner).growX().height(400f);
        card.row();
        card.add(costButton).width(380f).height(170f);
        // The decoration layer is a free actor sent to the back, so it fills the card and draws
        // under the cell content.
        card.addActor(backgroundDecorationLayer);
        backgroundDecorationLayer.toBack();
    }

    @Override
    public Table getClickButton() {
        return costButton;
    }

    /**
     * Falls back to an empty string when no presenter data is set.
     */
    protected String getDialogTitle() {
        if (presenterData != null) {
            return presenterData.getTitle();
        }

        return "";
    }
}
