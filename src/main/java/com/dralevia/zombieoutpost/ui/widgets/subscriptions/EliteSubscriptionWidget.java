/*
 * Builds the elite pass card, whose shiny header has no timer. The content is an artwork strip
 * above a padded wrapper that holds an upper segment of two reward columns and a button container
 * below it. The left column stacks a revenue increase feature with the immediate and daily
 * rewards. The right column holds the special frame reward and a value badge filled from
 * ELITE_PASS data. Only the button container is kept, and reEvaluate refreshes it.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.EliteSubscriptionButtonContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionArtworkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionFeatureWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionSpecialRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionValueWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionWidgetShinyHeader;

public class EliteSubscriptionWidget extends ASubscriptionWidget {

    /**
     * Set in constructContent while the base constructor runs; it has no initializer, so the value
     * is not cleared afterwards.
     */
    private EliteSubscriptionButtonContainer buttonContainer;

    @Override
    protected void constructHeaderSegment(Table headerSegment) {
        SubscriptionWidgetShinyHeader elitePassHeader = new SubscriptionWidgetShinyHeader(SubscriptionStyle.ELITE_PASS);
        headerSegment.add(elitePassHeader).grow();
    }

    @Override
    protected void constructContent(Table content) {
        Table upperContentSegment = constructUpperSegment();
        buttonContainer = new EliteSubscriptionButtonContainer();

        Table wrapper = new Table();
        // The top padding is 28 rather than CONTENT_VERTICAL_PAD, which brings the rewards closer
        // to the artwork strip.
        wrapper.pad(28, CONTENT_HORIZONTAL_PAD, CONTENT_VERTICAL_PAD, CONTENT_HORIZONTAL_PAD);
        wrapper.add(upperContentSegment).grow();
        wrapper.row();
        // The button container is fixed at 182 high and full width, and the upper segment takes
        // the remaining height through grow.
        wrapper.add(buttonContainer).spaceTop(30).growX().height(182);

        Drawable contentBackground= Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.ELITE_PASS.getContentColor());
        content.setBackground(contentBackground);
        content.add(new SubscriptionArtworkWidget(SubscriptionStyle.ELITE_PASS)).grow();
        content.row();
        content.add(wrapper).grow();

        initInnerShadow(Color.valueOf("#7b39c5"), content);
        // The pattern lies behind the wrapper's children, and the returned pattern is given
        // rotation(15), which the other passes do not do.
        initPattern(wrapper, SubscriptionStyle.ELITE_PASS).rotation(15);
    }

    private Table constructUpperSegment() {
        Table table = new Table();
        Table left = constructLeftRewardsSegment();
        Table right = constructRightRewardsSegment();

        // Both sides share the extra width, and left() and right() push them to opposite edges.
        table.add(left).expandX().left().growY();
        table.add(right).expandX().right().growY();

        return table;
    }

    private Table constructLeftRewardsSegment() {
        Table table = new Table();
        SubscriptionFeatureWidget.RevenueIncrease revenueIncreaseWidget = new SubscriptionFeatureWidget.RevenueIncrease(SubscriptionStyle.ELITE_PASS, 2);
        SubscriptionRewardContainer immediateRewards = new SubscriptionRewardContainer(Subscription.ELITE_PASS,
                SubscriptionRewardContainer.RewardType.IMMEDIATE, 3);
        SubscriptionRewardContainer dailyRewards = new SubscriptionRewardContainer(Subscription.ELITE_PASS,
                SubscriptionRewardContainer.RewardType.DAILY, 3);

        // Sized with the shared feature constants, 680 by 180.
        table.add(revenueIncreaseWidget).size(FEATURE_WIDGET_WIDTH, FEATURE_WIDGET_HEIGHT);
        table.row();
        table.add(immediateRewards).growX().spaceTop(28);
        table.row();
        table.add(dailyRewards).growX().spaceTop(20);

        return table;
    }

    private Table constructRightRewardsSegment() {
        Table table = new Table();

        SubscriptionSpecialRewardWidget specialFrameWidget = new SubscriptionSpecialRewardWidget(SubscriptionStyle.ELITE_PASS, 200);
        specialFrameWidget.addReward(GameData.get().getSubscriptionsData().getEliteSubscriptionData().getSpecialFramePayload());

        SubscriptionValueWidget valueWidget = new SubscriptionValueWidget();
        // The percentage is read from ELITE_PASS data only at construction; reEvaluate does not
        // refresh it.
        valueWidget.setValuePercentAmount(Subscription.ELITE_PASS.getData().getValue());
        table.add(specialFrameWidget).size(508, 349);
        table.row();
        // The negative top padding of 70 pulls the 290-square badge up so it overlaps the lower
        // edge of the special frame widget. expand().right().top() anchors it at the right of the
        // space left below.
        table.add(valueWidget).size(290).expand().right().padTop(-70).top();

        return table;
    }

    @Override
    public void reEvaluate() {
        super.reEvaluate();
        // Only the button container is refreshed, since this card has no timer or cost box.
        buttonContainer.reEvaluate();
    }
}
