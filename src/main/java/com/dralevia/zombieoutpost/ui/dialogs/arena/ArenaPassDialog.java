/*
 * Builds a purchase dialog for the arena pass. It has a golden-tooth panel, a fight-voucher panel,
 * a row of immediate reward widgets, a duration line and a cost button, all framed by orange
 * squircle shapes in the title, overlay and bottom layers. constructContent builds these widgets
 * once with empty text. setData then fills the labels, rewards and price from SubscriptionsData's
 * arena subscription and stores the purchase callback. setData must run after the content exists
 * and before the cost button is pressed, because the click handler calls the stored callback. A
 * click records the transaction, runs the callback and then hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.data.game.subs.ArenaSubscriptionData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ArenaPassDialog extends AUniversalDialog {

    private ILabel durationLabel;
    private ILabel arenaTicketsDescriptionLabel;
    private JuicyCostButton costButton;
    private WidgetsContainer<ARewardWidget<?>> rewardsContainer;
    private Shadow shadow;
    /**
     * Holds the immediate rewards from the arena subscription, set in setData. setRewards builds
     * its widgets from it.
     */
    private RewardPayload payload;
    /**
     * Stays null until setData runs. The cost button's click handler calls it after recording the
     * transaction.
     */
    private Runnable onPurchase;

    public ArenaPassDialog () {
        dialog.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f3e7de")));
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        dialog.bringBorderFront();

        // The shadow is built from the dialog itself and a black SQUIRCLE_80 drawable, matching
        // the dialog's own squircle shape.
        shadow = new Shadow(this, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 175, 20);
    }


    @Override
    protected void constructContent(Table contentTable) {
        // Built first but attached last, at the end of this method. toBack then places it behind
        // the panels.
        Table bottomDecorationLayer = constructBottomDecorationLayer();

        Image goldenToothImage = new Image();
        goldenToothImage.setDrawable(Resources.getDrawable("ui-golden-tooth"));

        ILabel goldenToothDescriptionLabel = Labels.make(GameFont.STROKED_28, I18NKeys.GOLDEN_TOOTH_REWARD_DESCRIPTION.getKey());
        goldenToothDescriptionLabel.setWrap(true);

        Table rewardDetailsTable = new Table();
        rewardDetailsTable.defaults().space(30f);
        rewardDetailsTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000040")));

        rewardDetailsTable.add(goldenToothImage).padTop(20f);
        rewardDetailsTable.add(goldenToothDescriptionLabel).width(674f).padTop(20f);

        Image fightVoucherImage = new Image();
        fightVoucherImage.setDrawable(CustomCurrency.FIGHT_VOUCHER.getDrawable());

        // Starts without text. setData fills it with the formatted voucher limit increase.
        arenaTicketsDescriptionLabel = Labels.make(GameFont.STROKED_28);
        arenaTicketsDescriptionLabel.setWrap(true);

        Table fightVoucherDetailsTable = new Table();
        fightVoucherDetailsTable.defaults().space(30f);
        fightVoucherDetailsTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000040")));

        fightVoucherDetailsTable.add(fightVoucherImage).padTop(20f);
        fightVoucherDetailsTable.add(arenaTicketsDescriptionLabel).width(674f).padTop(20f);

        ILabel complimentaryBonusTitleLabel = Labels.make(GameFont.STROKED_24, I18NKeys.COMPLIMENTARY_BONUS_TITLE.getKey());
        complimentaryBonusTitleLabel.setAlignment(Align.center);

        Table rewardsDisplayTable = new Table();

        rewardsContainer = new WidgetsContainer<>(205, 3, 15);
        rewardsContainer.reserveCells(false);
        rewardsContainer.align(Align.center);

        // Color.valueOf strips a leading '#' if present, so this is the same black at 0x40 alpha
        // as the other panel backgrounds.
        rewardsDisplayTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("00000040")));
        rewardsDisplayTable.add(rewardsContainer).pad(20f);

        Table rewardsTable = new Table();
        rewardsTable.defaults().space(30f);
        rewardsTable.add(complimentaryBonusTitleLabel);
        rewardsTable.row();
        rewardsTable.add(rewardsDisplayTable);

        durationLabel = Labels.make(GameFont.STROKED_24);
        durationLabel.setAlignment(Align.center);

        costButton = JuicyCostButton.makeAboveDiscountText(GameFont.BOLD_24, 0f);
        costButton.setOnClick(() -> {
            // The transaction uses the cost currently on the button, set by setData. The order is:
            // record the transaction, run onPurchase, then hide.
            API.get(ASaveData.class).performTransaction(costButton.getCost(),
                    "subscriptions", "subscription_iap");

            onPurchase.run();
            hide();
        });

        // Pads the content by 105 on every side and spaces the stacked rows 35 apart.
        contentTable.pad(105f).defaults().space(35f);
        contentTable.add(rewardDetailsTable).size(890f, 180f);
        contentTable.row();
        contentTable.add(fightVoucherDetailsTable).size(890f, 180f);
        contentTable.row();
        contentTable.add(rewardsTable);
        contentTable.row();
        contentTable.add(durationLabel);
        contentTable.row();
        contentTable.add(costButton).size(378f, 180f);
        // Added with addActor, not in a cell, so it takes no row in the layout. Its
        // setFillParent(true) makes it span the whole content table.
        contentTable.addActor(bottomDecorationLayer);
        bottomDecorationLayer.toBack();
    }

    @Override
    protected void constructOverlay(Table overlayTable) {
        Image horizontalStepShadow = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));

        Table shadowTable = new Table();
        shadowTable.setFillParent(true);
        shadowTable.pad(2f);
        // growX, expandY and bottom together pin the shadow strip along the overlay's bottom edge,
        // full width.
        shadowTable.add(horizontalStepShadow).growX().expandY().bottom();

        overlayTable.addActor(shadowTable);
    }

    @Override
    protected void constructTitleSegment(Table titleSegmentTable) {
        Image top = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#FFBB4B")));
        Image bottomRight = new Image(Squircle.SQUIRCLE_35_BOTTOM_RIGHT.getDrawable(Color.valueOf("#FFBB4B")));

        Table titleDecorationTable = new Table();
        titleDecorationTable.add(top).growX().height(160).padTop(80);
        titleDecorationTable.row();
        // Sizes the small bottom-right tab at 15% of the decoration table's width. For example,
        // 1000 units wide gives a 150-unit tab, pushed to the left by expandX().left().
        titleDecorationTable.add(bottomRight).expandX().left().width(Value.percentWidth(0.15f, titleDecorationTable)).height(65).padRight(10);
        titleDecorationTable.setFillParent(true);

        // Assigns the inherited titleLabel and titleLabelCell, which the base dialog's title
        // handling uses.
        titleLabel = Labels.make(GameFont.STROKED_40, I18NKeys.ARENA_PREMIUM_CARD.getKey());
        titleLabel.setAlignment(Align.center);

        titleSegmentTable.addActor(titleDecorationTable);
        titleLabelCell = titleSegmentTable.add(titleLabel).pad(40).width(500);
    }

    protected Table constructBottomDecorationLayer() {
        Image bottomLeft = new Image(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#FFBB4B")));
        Image bottom = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#FFBB4B")));

        Table bottomDecorationTable = new Table();
        // Sizes the left tab at 28% of the table width, for example 280 of 1000, aligned right.
        // The negative bottom padding lets it overlap 40 units into the strip below.
        bottomDecorationTable.add(bottomLeft).expandX().right().width(Value.percentWidth(0.28f, bottomDecorationTable)).height(85).padBottom(-40);
        bottomDecorationTable.row();
        bottomDecorationTable.add(bottom).growX().height(140);

        Table bottomDecorationsLayerTable = new Table();
        bottomDecorationsLayerTable.setFillParent(true);
        bottomDecorationsLayerTable.add(bottomDecorationTable).growX().expandY().bottom().padBottom(10);

        return bottomDecorationsLayerTable;
    }

    public void setData(Runnable onPurchase) {
        this.onPurchase = onPurchase;

        ArenaSubscriptionData arenaSubscriptionData = SubscriptionsData.get().getArenaSubscriptionData();
        payload = arenaSubscriptionData.getImmediateRewardPayload();
        // The payload is tied to the rewards container as its source actor.
        payload.setSourceActor(rewardsContainer);

        // Fills the voucher panel text with the subscription's arena voucher limit increase.
        CharSequence arenaTicketsRewardDescription = API.get(Localization.class).format(I18NKeys.ARENA_PASS_TICKETS_REWARD_DESCRIPTION.getKey(), arenaSubscriptionData.getArenaVoucherLimitIncrease());
        arenaTicketsDescriptionLabel.setText(arenaTicketsRewardDescription);

        setRewards();

        // duration is shown in days
        CharSequence durationString = API.get(Localization.class).format(I18NKeys.ARENA_PASS_DURATION.getKey(), arenaSubscriptionData.getDurationSeconds() / 86400);
        // The day count divides by 86,400 seconds per day, so 2,592,000 seconds is shown as 30.
        durationLabel.setText(durationString);

        // The discount shown is fixed at 50 percent, whatever the subscription data says.
        costButton.setIapDiscountPercent(50);
        costButton.setCost(arenaSubscriptionData.getIapCost());
    }

    /**
     * Frees the previous reward widgets first, so calling setData again does not stack duplicates.
     * It then builds one pooled widget per reward in payload order and marks each one to consume
     * touch-down events.
     */
    private void setRewards() {
        rewardsContainer.freeChildren();
        for (ARewardPayload reward : payload.getRewards()) {
            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(reward);
            rewardWidget.makeTouchdownConsumable();
            rewardsContainer.add(rewardWidget);
        }
    }
}
