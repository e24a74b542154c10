/*
 * Lets the player spend marble currencies on reward chests. The dialog stacks a wrapped
 * instruction label, a row of four marble balance widgets, and a grid with one ClaimWidget per
 * redeemable reward from ZombieHuntSystem's config. Each claim button sets its reward payload's
 * source actor to itself, then calls ZombieHuntSystem.redeemRewardTransaction. The first claim
 * widget is kept and exposed through a getter. The claim grid is built before the other segments
 * but laid out last.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.zombiehunt;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.ZombieHuntGameData;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.utils.InternationalTextArea;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ZombieHuntRedeemRewardsDialog extends AUniversalDialog {

    /**
     * Set only for the first reward in config order; stays null if the config lists no redeemable
     * rewards.
     */
    private ClaimWidget firstClaimWidget;

    public ClaimWidget getFirstClaimWidget() {
        return firstClaimWidget;
    }

    @Override
    protected void constructContent(Table content) {
        Table claimSegment = constructClaimSegment();
        Table topSegment = constructTopSegment();

        Table currentMarblesSegment = constructMarblesSegment();

        content.pad(50,123,123,123);
        content.add(topSegment).growX();
        content.row();
        content.add(currentMarblesSegment).growX().spaceTop(36);
        content.row();
        // The claim grid takes the remaining space through grow, below the top text and the marble
        // row.
        content.add(claimSegment).grow().spaceTop(60);
    }

    private Table constructTopSegment() {
        ILabel label = Labels.builder().text(I18NKeys.USE_MARBLES_TO_CLAIM_BAGGAGE.getKey())
                .font(GameFont.STROKED_24).align(Align.center).wrap(true).build();

        Table table = new Table();
        // Width is 80% of the dialog's content table, so a 1000 px content area gives an 800 px
        // wrapping label.
        table.add(label).grow().width(Value.percentWidth(0.8f,content));


        return table;
    }

    private Table constructMarblesSegment() {
        Table table = new Table();
        // Each balance cell is 230 by 66; expandX spreads the four cells evenly across the row.
        table.defaults().expandX().width(230).height(66);


        ACurrencyWidget commonCurrency = ACurrencyWidget.obtain(CustomCurrency.COMMON_MARBLE, ACurrencyWidget.Style.DEFAULT);
        // Icons are set to 78 px, which is larger than the 66 px cell height.
        commonCurrency.getCurrencyIcon().setSize(78,78);
        table.add(commonCurrency);

        ACurrencyWidget rareCurrency = ACurrencyWidget.obtain(CustomCurrency.RARE_MARBLE, ACurrencyWidget.Style.DEFAULT);
        rareCurrency.getCurrencyIcon().setSize(78,78);
        table.add(rareCurrency);

        ACurrencyWidget epicCurrency = ACurrencyWidget.obtain(CustomCurrency.EPIC_MARBLE, ACurrencyWidget.Style.DEFAULT);
        epicCurrency.getCurrencyIcon().setSize(78,78);
        table.add(epicCurrency);

        ACurrencyWidget legendaryCurrency = ACurrencyWidget.obtain(CustomCurrency.LEGENDARY_MARBLE, ACurrencyWidget.Style.DEFAULT);
        legendaryCurrency.getCurrencyIcon().setSize(78,78);
        table.add(legendaryCurrency);

        return table;
    }


    private Table constructClaimSegment() {
        Array<ZombieHuntGameData.RedeemableRewardData> redeemRewards = ZombieHuntSystem.getConfig().getRedeemRewards();

        WidgetsContainer<ClaimWidget> container = new WidgetsContainer<>(480, 630, 2, 74);

        // The counter serves only to pick out the first widget.
        int i = 0;
        for (ZombieHuntGameData.RedeemableRewardData redeemReward : redeemRewards) {

            ClaimWidget claimWidget = new ClaimWidget(redeemReward);

            if(i==0) {
                firstClaimWidget = claimWidget;
            }

            container.add(claimWidget);

            // Both the reward and its widget are captured per iteration, so each button redeems
            // its own reward. The source actor is set before the transaction so the payload refers
            // to the button that was pressed.
            claimWidget.claimButton.setOnClick(() -> {
                redeemReward.getPayload().setSourceActor(claimWidget.claimButton);
                ZombieHuntSystem.redeemRewardTransaction(redeemReward);
            });

            i++;
        }



        Table table = new Table();

        table.add(container).grow();

        return table;
    }


    @Override
    protected String getDialogTitle() {
        return I18NKeys.REDEEM_REWARDS.getKey();
    }


    /**
     * One reward card: a title bar with an info button, the chest reward widget, and a cost button
     * that triggers the redeem.
     */
    public static class ClaimWidget extends Table {

        private final CostOffsetButton claimButton;

        public CostOffsetButton getClaimButton() {
            return claimButton;
        }

        /**
         * Private, so only the enclosing dialog creates cards. The first reward of the payload
         * must be a ChestPayload, or the cast throws ClassCastException.
         */
        private ClaimWidget(ZombieHuntGameData.RedeemableRewardData rewardData) {

            final ChestPayload payload = (ChestPayload) rewardData.getPayload().getRewards().first();

            final ARewardWidget rewardWidget = ARewardWidget.obtain(payload);

            this.claimButton = new JuicyCostButton.Builder()
                    .style(OffsetButton.Style.GREEN_JUICY_40_20)
                    .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                    .text(I18NKeys.CLAIM_CAMEL.getKey()).font(GameFont.STROKED_20)
                    .additionalFont(GameFont.STROKED_20)
                    .iconHeight(42)
                    .countFormatter(CostOffsetButton.getCurrencySlashFormatter(rewardData.getCost().getCurrency()))
                    .build();

            this.claimButton.setCost(rewardData.getCost());
            // The button shows a notification whenever ZombieHuntSystem reports a redeem chest
            // count above zero for this reward. The rule is evaluated once right away by
            // updateState.
            this.claimButton.setExternalUpdateLogic(button -> button.showNotification(ZombieHuntSystem.getRedeemChestCount(rewardData) > 0));
            this.claimButton.updateState();

            Table titleSegment = constructTitleSegment(payload);

            Table rewardSegment = new Table();
            // The reward widget is fixed at 250 px and centered by expand within the growing
            // segment.
            rewardSegment.add(rewardWidget).size(250).expand();


            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
            padBottom(35);

            add(titleSegment).growX().height(130);
            row();
            add(rewardSegment).grow().spaceTop(40);

            row();
            add(this.claimButton).size(364,167).spaceTop(27);
        }

        private Table constructTitleSegment(ChestPayload payload) {
            InternationalTextArea label = InternationalTextArea.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            label.setAlignment(Align.center);
            label.setEllipsis(true);
            label.setText(payload.getTitle());

            PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

            PressableTable labelHolder = new PressableTable();
            labelHolder.setPressedScale(0.98f);
            labelHolder.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#aa998f")));
            // Tapping the title bar runs the shared reward-click handler for this chest payload,
            // with the holder passed as its actor.
            labelHolder.setOnClick(UIUtils.getOnRewardClickRunnable(labelHolder, payload, false));
            // Limits the title to 60% of the holder's width, leaving room for the right-aligned
            // info button; longer titles are ellipsized.
            labelHolder.add(label).grow().width(Value.percentWidth(0.6f, labelHolder));

            // UIUtils.wrap pairs the info button with the title holder, sized 62 px and
            // right-aligned with 26 px padding.
            UIUtils.wrap(infoButton, labelHolder).right().size(62).padRight(26);

            return labelHolder;
        }
    }
}
