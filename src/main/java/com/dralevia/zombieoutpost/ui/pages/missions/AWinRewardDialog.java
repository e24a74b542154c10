/*
 * Shows a win screen with two chest reward blocks side by side: the left one is claimed for free
 * and the right one after a rewarded ad. Callers pass both chest payloads through setData before
 * show, which puts the chest names into the blocks and then sizes the blocks to match. The free
 * button grants its chest directly. The ad button starts a transaction, and its chest is granted
 * only when an ad reward event for the subclass's placement arrives. Granting a chest hides the
 * dialog through a callback.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.RewardBlock;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public abstract class AWinRewardDialog extends ADialog implements EventListener {

    protected RewardBlock leftRewardsBlock;
    protected RewardBlock rightRewardsBlock;

    private TextOffsetButton regularClaimButton;
    private CostOffsetButton adClaimButton;

    private JuicyBanner winBanner;

    /**
     * Both payloads are null until setData runs; a null free payload makes the free claim do
     * nothing, and a null rewarded payload means the ad event grants nothing.
     */
    private ChestPayload freeChestPayload;
    private ChestPayload rwChestPayload;

    public AWinRewardDialog() {
        // Registering at construction lets onAdRewardGrantedEvent receive ad results for this
        // dialog.
        API.get(EventModule.class).registerEventListener(this);
        selfHide = false;
    }

    @Override
    protected void constructDialog(Table dialog) {
        super.constructDialog(dialog);
        // The background is cleared after the parent has built the dialog table, so the two reward
        // blocks are drawn with no shared panel behind them; the cast selects the Drawable
        // overload of setBackground.
        dialog.setBackground((Drawable) null);
    }

    @Override
    protected void constructContent(Table contentTable) {
        // With the close button hidden, the dialog is closed by claiming a chest, whose grant
        // callback hides it.
        closeButton.setVisible(false);

        regularClaimButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.MISSION_PAGE_CLAIM.getKey());
        Cost rwCost = Cost.makeRW();
        // The ad button carries an RW cost whose SKU is the subclass placement; the same placement
        // string is later passed to the transaction and compared against incoming ad events.
        rwCost.setSku(getRwPlacement());
        adClaimButton = new CostOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_40);
        adClaimButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        adClaimButton.setCost(rwCost);

        leftRewardsBlock = new RewardBlock();
        leftRewardsBlock.getSpineActor().setSpineScale(0.53f, 0, 0);
        leftRewardsBlock.setButton(regularClaimButton);

        rightRewardsBlock = new RewardBlock();
        rightRewardsBlock.getSpineActor().setSpineScale(0.43f, 0, 30);
        rightRewardsBlock.setButton(adClaimButton);

        // Every cell is 660 wide, at least 1033 tall, grows vertically and sits 58 from its
        // neighbour; both blocks go into the same row, left then right.
        contentTable.defaults().space(58f).width(660f).minHeight(1033).growY();

        contentTable.add(leftRewardsBlock);
        contentTable.add(rightRewardsBlock);
        selfHide = false;
        // Listeners are wired last because both buttons must already exist.
        setListeners();
    }

    protected abstract String getRwPlacement();

    public void setData(ChestPayload regularChestPayload, ChestPayload rewardedChestPayload) {
        // This only stores the payloads; the blocks pick them up on the next show, so it has to be
        // called before show.
        this.freeChestPayload = regularChestPayload;
        this.rwChestPayload = rewardedChestPayload;
    }

    protected void grantChest(ChestPayload payload) {
        // Calls silentGrant and then grantReward, passing hide as the completion callback so the
        // dialog closes when grantReward runs it.
        payload.silentGrant();
        payload.grantReward(this::hide);
    }

    private void setListeners() {
        regularClaimButton.setOnClick(() -> {
            // default is the regular payload
            if (freeChestPayload != null) {
                grantChest(freeChestPayload);
            }
        });

        adClaimButton.setOnClick(() -> {
            // the chest is granted once the ad reward event arrives
            API.get(ASaveData.class).performTransaction(adClaimButton.getCost(), getRwPlacement());
        });
    }

    @Override
    protected void constructLayout() {
        ILabel rewardLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), I18NKeys.DIALOG_TITLE_WIN_REWARD.getKey());

        // The subtitle pulses forever, fading in over 0.8 seconds and out over 0.8, a 1.6-second
        // cycle.
        rewardLabel.addAction(Actions.forever(Actions.sequence(
                Actions.fadeIn(0.8f),
                Actions.fadeOut(0.8f))));

        winBanner = new JuicyBanner(I18NKeys.YOU_WIN.getKey());
        // Stacks three rows: the banner at its preferred size, then the label pulled 10 units up
        // toward the banner by the negative pad, then the dialog table 32 units below.
        add(winBanner).size(Value.prefWidth, Value.prefHeight);
        row();
        add(rewardLabel).padTop(-10);
        row();
        add(dialog).spaceTop(32);

    }

    @Override
    public void show() {
        super.show();
        winBanner.display(0.15f);

        // A null payload leaves that block's previous chest in place.
        if (freeChestPayload != null) {
            leftRewardsBlock.setChest(freeChestPayload.getName());
        }

        if (rwChestPayload != null) {
            rightRewardsBlock.setChest(rwChestPayload.getName());
        }

        // Height matching runs last, after both blocks have received their chests.
        equalizeHeights();
    }

    private void equalizeHeights() {
        // there are two subwindows, we equalize their height by the biggest one
        WidgetsContainer leftBlock = leftRewardsBlock.getNonGearRewardsContainer();
        WidgetsContainer rightBlock = rightRewardsBlock.getNonGearRewardsContainer();

        // Both cells share one Value that is read at layout time and returns the larger preferred
        // height. For example, preferred heights of 300 and 420 give both cells 420, and later
        // content changes are picked up on the next layout.
        Value cellHeightValue = new Value() {
            @Override
            public float get(Actor context) {
                return Math.max(leftBlock.getPrefHeight(), rightBlock.getPrefHeight());
            }
        };

        Cell leftCell = UIUtils.findCell(leftBlock);
        // A container that is not found inside a cell is left unsized.
        if (leftCell != null) {
            leftCell.height(cellHeightValue);
        }

        Cell rightCell = UIUtils.findCell(rightBlock);
        if (rightCell != null) {
            rightCell.height(cellHeightValue);
        }
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        // we do not use it
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Events for other placements are ignored, so each dialog reacts only to its own
        // placement.
        if (event.getPlacement().equals(getRwPlacement())) {
            if (rwChestPayload != null) grantChest(rwChestPayload);
        }
    }

}
