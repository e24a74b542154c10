/*
 * Shows one titled group of subscription rewards: a header label in the style's text color above a
 * container of reward widgets. The caller's RewardType decides both the localized header and which
 * payload from the subscription data becomes widgets. Each payload entry becomes one widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.subs.ASubscriptionData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public class SubscriptionRewardContainer extends Table {

    /**
     * Cell size and spacing, passed together with the caller's size to the WidgetsContainer
     * constructor.
     */
    public static final int WIDGET_SIZE = 175;
    public static final int WIDGET_SPACE = 32;

    public enum RewardType {
        IMMEDIATE,
        DAILY
    }

    private final WidgetsContainer<ARewardWidget<?>> container;

    public SubscriptionRewardContainer(Subscription newSub, RewardType rewardType, int size) {
        final SubscriptionStyle style = newSub.getStyle();
        final Color themeColor = style.getTextColor();

        container = new WidgetsContainer<>(WIDGET_SIZE, size, WIDGET_SPACE);
        container.reserveCells(false);

        ILabel typeLabel = Labels.make(GameFont.BOLD_28, themeColor);

        this.left();
        // The header and the rewards sit on separate rows, and the container grows to fill the
        // rest of the table.
        this.add(typeLabel).growX().padLeft(5);
        this.row();
        this.add(container).grow().spaceTop(8);

        ASubscriptionData subscriptionData = newSub.getData();
        // Each enum constant has its own case. A null rewardType makes this switch throw
        // NullPointerException.
        switch (rewardType) {
            case IMMEDIATE -> {
                typeLabel.setText(I18NKeys.IMMEDIATE_REWARDS.getKey());
                loadRewards(subscriptionData.getImmediateRewardPayload());
            }

            case DAILY -> {
                typeLabel.setText(I18NKeys.DAILY_REWARDS.getKey());
                loadRewards(subscriptionData.getDailyRewardPayload());
            }
        }

    }

    private void loadRewards(RewardPayload rewardPayload) {
        // Existing children are cleared first, so loading a payload replaces the shown rewards
        // instead of appending to them.
        container.clearChildren();

        // Widgets are added in the order that getRewards returns the entries.
        for (ARewardPayload singlePayload : rewardPayload.getRewards()) {
            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(singlePayload);
            container.add(rewardWidget);
        }
    }

}
