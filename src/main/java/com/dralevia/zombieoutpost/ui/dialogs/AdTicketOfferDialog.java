/*
 * Shows a modal offer that sells ad tickets through an in-app purchase, with an animated image, a
 * description, the ticket amount and a buy button. The title and content builders must have run
 * before show, because show writes to the label and button they create. A caller opens the dialog
 * with show, or with showAndFireAnalytics, which also reports the view and arms a one-shot "click"
 * report. Pressing the button hides the dialog, sets the transaction placement and then runs the
 * callback passed to the latest show.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class AdTicketOfferDialog extends ADialog {

    /**
     * The offer and origin from the latest showAndFireAnalytics, kept so the button's click report
     * can reuse them.
     */
    private ShopOffersData.ShopItemData shopItemData;
    private String origin;
    /**
     * True only from showAndFireAnalytics until the next click or hide, so each armed showing
     * reports at most one click.
     */
    private boolean fireAnalytics = false;

    private CostOffsetButton costButton;
    private Label descriptionLabel;
    private Label ticketAmountLabel;
    /**
     * Replaced on every show; while it is null the button does nothing, not even hide.
     */
    private Runnable transactionCallback;

    @Override
    protected void constructTitleSegment(Table table) {
        titleLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, Color.valueOf("#69605b"), I18NKeys.AD_OCALYPSE.getKey());
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        table.add(titleLabel).pad(50).padTop(90).width(600);
    }

    @Override
    protected void constructContent(Table table) {
        Table imageTable = new Table();
        SpineActor spineActor = new SpineActor();
        spineActor.setFromAssetRepository("no-ads");
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.playAnimation("idle");
        imageTable.add(spineActor);
        spineActor.setSpineScale(0.95f, 0, -360);

        table.add(imageTable).size(952, 720).row();

        Table tableBackground = new Table();
        tableBackground.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        descriptionLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, Color.valueOf("#69605b"), I18NKeys.NOT_ON_YOUR_WATCH.getKey());
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setWrap(true);
        tableBackground.add(descriptionLabel).growX().pad(50);
        table.add(tableBackground).width(1000).padRight(50).padLeft(50).padTop(50).row();

        Table counterTable = new Table();
        Image icon = new Image(Resources.getDrawable("ui-tickets-2"), Scaling.fit);
        ticketAmountLabel = Labels.make(FontSize.SIZE_60, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        ticketAmountLabel.setAlignment(Align.left);
        counterTable.add(ticketAmountLabel).padBottom(10);
        counterTable.add(icon).padLeft(5).size(130);
        table.add(counterTable).padTop(50).row();

        costButton = new CostOffsetButton(OffsetButton.Style.GREEN_40_35_7_13, GameFont.BOLD_36);
        // The flag is cleared before the report is sent, and hide clears it again, so a second tap
        // cannot report twice. The placement is set before the callback so it is already in place
        // when the callback runs.
        costButton.setOnClick(() -> {
            if (transactionCallback != null) {
                if (fireAnalytics) {
                    fireAnalytics = false;
                    fireAnalytics(shopItemData, origin, "click");
                }
                hide();
                API.get(TransactionManager.class).setPlacement("main_game");
                transactionCallback.run();
            }
        });

        // The button gets an IAP cost when it is built; show later switches it to the offer's SKU
        // through changeValue.
        Cost cost = Cost.make(Currency.IAP, 0);
        cost.setSku("");
        costButton.setCost(cost);

        table.add(costButton).size(400, 200).padBottom(50).padTop(50);
    }

    public AdTicketOfferDialog() {
        Resources resources = API.get(Resources.class);
        Drawable background = resources.obtainDrawable("ui-white-pixel", Color.valueOf("#101010cc"));
        setBackground(background);
    }

    /**
     * Clearing the flag here stops a closed dialog from carrying a pending click report into a
     * later plain show call.
     */
    @Override
    public void hide() {
        super.hide();
        fireAnalytics = false;
    }

    /**
     * Show runs first and sets the callback and text, then the given status is reported, and only
     * then are offer and origin stored and the flag armed. The click path later reports with
     * status "click".
     */
    public void showAndFireAnalytics(ShopOffersData.ShopItemData shopItemData, int ticketAmount, String origin, String status, Runnable transactionCallback) {
        show(shopItemData, ticketAmount, transactionCallback);
        fireAnalytics(shopItemData, origin, status);
        this.shopItemData = shopItemData;
        this.origin = origin;
        fireAnalytics = true;
    }

    /**
     * The amount gets a leading plus, so 25 becomes "+25". The offer must carry a cost, because
     * its SKU drives the button.
     */
    public void show(ShopOffersData.ShopItemData shopItemData, int ticketAmount, Runnable transactionCallback) {
        this.transactionCallback = transactionCallback;
        ticketAmountLabel.setText("+" + ticketAmount);

        String sku = shopItemData.getCost().getSku();
        costButton.changeValue(sku);
        super.show();
    }

    /**
     * Builds the event from the offer's name and SKU, the SKU group from OffersManager, and the
     * given status and placement. The placement type is "LTE" while the save data is in LTE mode
     * and "main" otherwise; the event is then fired through the EventModule.
     */
    private void fireAnalytics(ShopOffersData.ShopItemData shopItemData, String placement, String status) {
        final String sku = shopItemData.getCost().getSku();
        ASaveData saveData = API.get(ASaveData.class);
        AnalyticsShopOfferEvent analyticsEvent = API.get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
        analyticsEvent.setOfferId(shopItemData.getName());
        analyticsEvent.setSku(sku);
        analyticsEvent.setSkuGroup(OffersManager.getSkuGroup(sku));
        analyticsEvent.setStatus(status);
        analyticsEvent.setPlacement(placement);
        analyticsEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
        API.get(EventModule.class).fireEvent(analyticsEvent);
    }
}
