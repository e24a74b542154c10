/*
 * Shows a dialog listing refund rewards and grants them when the player claims. constructContent
 * builds the layout once: a wrapped info text, a gray rounded panel for the rewards, and a claim
 * button. The close button is hidden. setData then stores the payload and fills the panel with one
 * icon-and-count row per reward, so it relies on constructContent having created that panel.
 * Clicking claim tags the stored payload and hands it to the transaction manager.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class RefundMigrationDialog extends ADialog {

    /**
     * Grid of reward rows that setData fills. It is created in constructContent.
     */
    private Table widgetsContainer;
    /**
     * Set by setData and read only when the claim button is clicked.
     */
    private RewardPayload rewardPayload;
    private TextOffsetButton claimButton;

    @Override
    protected void constructContent(Table root) {
        selfHide = false;

        root.pad(10f, 55f, 55f, 55f);
        root.defaults().spaceTop(15f);

        hideCloseButton();

        widgetsContainer = new Table();
        widgetsContainer.setBackground(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.GRAY.getColor()));
        widgetsContainer.pad(60f);

        claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.CLAIM.getKey());
        // Before granting, the payload is tagged with a fixed origin and origin type, and the
        // claim button is set as its source actor. hide is passed to grantReward as a callback
        // instead of being called here, so this click does not close the dialog itself.
        claimButton.setOnClick(() -> {
            rewardPayload.setOrigin("v12-migration-refund");
            rewardPayload.setOriginType("support");
            rewardPayload.setSourceActor(claimButton);
            API.get(TransactionManager.class).grantReward(rewardPayload, this::hide);
        });

        ILabel refundText = Labels.make(GameFont.BOLD_28, ColorLibrary.SEALSKIN.getColor(), I18NKeys.REFUNDS_INFO.getKey());
        refundText.setWrap(true);
        refundText.setAlignment(Align.center);

        root.add(refundText).width(1100);
        root.row();
        root.add(widgetsContainer).spaceTop(45f);
        root.row();
        root.add(claimButton).minWidth(460).height(200).spaceTop(55);

    }

    public void setData(RewardPayload rewardPayload) {
        this.rewardPayload = rewardPayload;

        Array<ARewardPayload> rewards = rewardPayload.getRewards();
        Array<CurrencyRefundRow> rows = new Array<>();

        // In libGDX the four spacing values are top, left, bottom and right. That gives 25 between
        // lines and 100 between the two cells of a line.
        widgetsContainer.defaults().space(25, 100, 25, 100);

        // two rows per line
        int i = 0;
        for (ARewardPayload reward : rewards) {
            CurrencyRefundRow row = new CurrencyRefundRow(reward.getIcon(), reward.getCount());
            widgetsContainer.add(row).width(200).expandX();
            i++;
            // i counts the rewards added so far, and a row break follows every second one. Five
            // rewards therefore lay out as lines of 2, 2 and 1.
            if (i % 2 == 0) widgetsContainer.row();
        }
    }

    private static class CurrencyRefundRow extends Table {
        public CurrencyRefundRow(Drawable icon, int count) {
            // The icon fills an 83-unit square, and the empty expanding cell pushes the count
            // label to the right edge. A count of 250 shows as "x250".
            Image image = new Image(icon, Scaling.fit);
            ILabel amount = Labels.make(GameFont.BOLD_28, Color.valueOf("#4b4340"));
            amount.setText("x" + count);
            add(image).size(83);
            add().expandX();
            add(amount).spaceLeft(24f);
        }
    }


    @Override
    protected String getDialogTitle() {
        return I18NKeys.DIALOG_TITLE_REFUNDS.getKey();
    }

}
