/*
 * Builds the looting-pass subscription card: a header carrying only a timer, the pass artwork,
 * then a two-part body. The upper row pairs two auto-loot feature tiles with a value badge. The
 * lower rows hold immediate rewards and then, side by side, daily rewards and the purchase cost.
 * Feature multipliers come from the looting subscription data and the badge percentage from the
 * pass's own data. costContainer is assigned inside constructRewardButtonSegment and timerWidget
 * inside constructHeaderSegment, and reEvaluate uses both, so they must be built first.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionArtworkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionCostContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionFeatureWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionTimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionValueWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionWidgetShinyHeader;

public class LootingSubscriptionWidget extends ASubscriptionWidget {

    protected SubscriptionCostContainer costContainer;
    protected SubscriptionTimerWidget timerWidget;

    @Override
    protected void constructHeaderSegment(Table content) {
        // The header is built from the style and only the timer is added to it; the timer is
        // stored for reEvaluate.
        SubscriptionWidgetShinyHeader header = new SubscriptionWidgetShinyHeader(SubscriptionStyle.LOOTING_PASS);
        timerWidget = header.addTimerWidget(SubscriptionStyle.LOOTING_PASS);
        content.add(header).grow();
    }

    @Override
    protected void constructContent(Table content) {
        Table featureSegment = constructFeatureSegment();
        Table rewardSegment = constructRewardButtonSegment();

        Table table = new Table();
        table.add(featureSegment).growX();
        table.row();
        // The body table gets its left inset of 43 from its cell in content. The reward segment
        // supplies the right inset of 43 and the bottom inset of 50, so the feature row has no
        // right padding of its own.
        table.add(rewardSegment).growX().spaceTop(20f).padRight(43f).padBottom(50f);

        content.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.LOOTING_PASS.getContentColor()));
        content.add(new SubscriptionArtworkWidget(SubscriptionStyle.LOOTING_PASS)).grow();
        content.row();
        // spaceTop of 31 separates the body from the artwork row above it.
        content.add(table).growX().spaceTop(31f).padLeft(43f);

        initInnerShadow(Color.valueOf("#8d6338"), content);
        // The pattern covers the body table only.
        initPattern(table, SubscriptionStyle.LOOTING_PASS);
    }

    /**
     * Lays out immediate rewards across the full width, then a second row with daily rewards on
     * the left and the fixed 478 by 180 cost container pushed to the lower right. Both reward
     * containers take the count argument 5, where the fighting and missions widgets pass 3.
     */
    private Table constructRewardButtonSegment() {
        Table table = new Table();

        SubscriptionRewardContainer rewards = new SubscriptionRewardContainer(Subscription.LOOTING_PASS,
                                                                              SubscriptionRewardContainer.RewardType.IMMEDIATE,
                5);
        SubscriptionRewardContainer daily = new SubscriptionRewardContainer(Subscription.LOOTING_PASS, SubscriptionRewardContainer.RewardType.DAILY, 5);

        // Assigned here, so this method must run before reEvaluate.
        costContainer = new SubscriptionCostContainer(Subscription.LOOTING_PASS);

        Table segment = new Table();
        segment.add(daily).growX();
        segment.add(costContainer).height(180f).width(478f).expand().right().bottom();

        table.left();
        table.add(rewards).grow();
        table.row();
        table.add(segment).grow().spaceTop(20);

        return table;
    }

    private Table constructFeatureSegment() {
        // Both multipliers are read once, at build time, through the SubscriptionsData singleton
        // and passed into the feature tiles.
        SubscriptionFeatureWidget.LootingSpeed lootingSpeed = new SubscriptionFeatureWidget.LootingSpeed(SubscriptionStyle.LOOTING_PASS, SubscriptionsData.get().getLootingSubscriptionData().getAutoLootSpeedMul());
        SubscriptionFeatureWidget.AutoLootAmount autoLootAmount = new SubscriptionFeatureWidget.AutoLootAmount(SubscriptionStyle.LOOTING_PASS, SubscriptionsData.get().getLootingSubscriptionData().getAutoLootAmountMul());

        SubscriptionValueWidget widget = new SubscriptionValueWidget();
        widget.setValuePercentAmount(Subscription.LOOTING_PASS.getData().getValue());

        Table features = new Table();
        // Every feature cell is fixed at 680 by 180 with 20 units between tiles. The value badge
        // beside them is 290 square and expands to take the remaining space.
        features.left().defaults().size(680f, 180f).space(20f);

        features.add(lootingSpeed);
        features.row();
        features.add(autoLootAmount);

        Table content = new Table();
        content.add(features);
        content.add(widget).size(290f).expand();

        return content;
    }

    @Override
    public void reEvaluate() {
        // The base refresh runs first, then the cost container and the timer for LOOTING_PASS.
        super.reEvaluate();
        costContainer.reEvaluate();
        timerWidget.reEvaluateForSubscription(Subscription.LOOTING_PASS);
    }
}
