/*
 * Builds the missions-pass subscription card: a timer-only header, the pass artwork, and a padded
 * body with two rows. The upper row pairs daily-limit tiles for zombie-hunt and arena vouchers
 * with a special reward panel showing the pass avatar. The lower row puts immediate and daily
 * rewards beside the cost container, with a value badge placed over that segment. timerWidget and
 * costContainer are assigned while building and read by reEvaluate, so construction must come
 * first.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.data.game.subs.MissionsSubscriptionData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionArtworkWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionCostContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionFeatureWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionSpecialRewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionTimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionValueWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionWidgetShinyHeader;

public class MissionsSubscriptionWidget extends ASubscriptionWidget {

    protected SubscriptionCostContainer costContainer;
    protected SubscriptionTimerWidget timerWidget;

    @Override
    protected void constructHeaderSegment(Table content) {
        SubscriptionWidgetShinyHeader header = new SubscriptionWidgetShinyHeader(SubscriptionStyle.MISSIONS_PASS);

        // Only the timer is added to the header, and it is kept for reEvaluate.
        timerWidget = header.addTimerWidget(SubscriptionStyle.MISSIONS_PASS);

        content.add(header).grow();
    }

    @Override
    protected void constructContent(Table content) {
        Table top = constructTopRewardSegment();
        Table bottom = constructBottomRewardSegment();

        Table contentTable = new Table();
        // The body has insets of 44 top, 43 left, 50 bottom and 43 right, and the lower row sits
        // 10 units below the upper one.
        contentTable.pad(44, 43f, 50f, 43f);
        contentTable.add(top).grow();
        contentTable.row();
        contentTable.add(bottom).grow().spaceTop(10);

        content.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(SubscriptionStyle.MISSIONS_PASS.getContentColor()));
        content.add(new SubscriptionArtworkWidget(SubscriptionStyle.MISSIONS_PASS)).grow();
        content.row();
        content.add(contentTable).grow();

        initInnerShadow(Color.valueOf("#1a41ab"), content);
        // The value returned by initPattern is given a rotation of 20 here; the fighting and
        // looting widgets make no rotation call.
        initPattern(contentTable, SubscriptionStyle.MISSIONS_PASS).rotation(20);
    }

    private Table constructTopRewardSegment() {
        Table table = new Table();

        // Each tile gets a title key, the voucher currency whose daily limit it shows, and the
        // limit increase read from the missions subscription data.
        SubscriptionFeatureWidget.DailyCurrencyLimit zombieHunt = new SubscriptionFeatureWidget.DailyCurrencyLimit(SubscriptionStyle.MISSIONS_PASS, I18NKeys.ZOMBIE_HUNT_DAILY.getKey(), CustomCurrency.ZOMBIE_HUNT_VOUCHER, SubscriptionsData.get().getMissionsSubscriptionData().getZombieHuntLimitIncrease());
        SubscriptionFeatureWidget.DailyCurrencyLimit arena = new SubscriptionFeatureWidget.DailyCurrencyLimit(SubscriptionStyle.MISSIONS_PASS, I18NKeys.ARENA_FIGHT_DAILY.getKey(), CustomCurrency.FIGHT_VOUCHER, SubscriptionsData.get().getMissionsSubscriptionData().getArenaVoucherLimitIncrease());

        Table features = new Table();
        features.defaults().size(680f, 180f).space(20f);
        features.add(zombieHunt);
        features.row();
        features.add(arena);

        // The avatar payload is read through GameData's subscriptions data, while the limit
        // increases above come through SubscriptionsData.get().
        MissionsSubscriptionData missionsSubscriptionData = GameData.get().getSubscriptionsData().getMissionsSubscriptionData();

        // The special panel is 508 by 376 and pinned right, opposite the feature tiles pinned
        // left. Both cells expand, so the spare width is shared between them.
        SubscriptionSpecialRewardWidget specialRewardWidget = new SubscriptionSpecialRewardWidget(SubscriptionStyle.MISSIONS_PASS, 200f);
        specialRewardWidget.addReward(missionsSubscriptionData.getSpecialAvatarPayload());

        table.add(features).expand().left();
        table.add(specialRewardWidget).expand().right().size(508f, 376f);

        return table;
    }

    private Table constructBottomRewardSegment() {
        Table table = new Table();

        // Both reward containers use a count of 3 and are stacked top-left with 20 units between
        // them.
        SubscriptionRewardContainer rewards = new SubscriptionRewardContainer(Subscription.MISSIONS_PASS, SubscriptionRewardContainer.RewardType.IMMEDIATE, 3);
        SubscriptionRewardContainer rewardsDaily = new SubscriptionRewardContainer(Subscription.MISSIONS_PASS, SubscriptionRewardContainer.RewardType.DAILY, 3);

        Table rewardsContainer = new Table();
        rewardsContainer.left().top();
        rewardsContainer.add(rewards).growX();
        rewardsContainer.row();
        rewardsContainer.add(rewardsDaily).growX().spaceTop(20f);

        costContainer = new SubscriptionCostContainer(Subscription.MISSIONS_PASS);

        Table costSegment = new Table();
        // The cost container sits in the lower-right corner of its segment at a fixed 478 by 180.
        costSegment.add(this.costContainer).expand().right().bottom().height(180f).width(478f);

        // Add value widget to cost segment
        SubscriptionValueWidget widget = new SubscriptionValueWidget();
        // The badge percentage comes from the pass's own data value.
        widget.setValuePercentAmount(Subscription.MISSIONS_PASS.getData().getValue());
        // The badge is wrapped into the cost segment at a size of 290. A negative top pad of 72
        // shifts it upward, and a right pad of 60 holds it in from the right edge.
        UIUtils.wrap(widget, costSegment).top().padTop(-72f).size(290f).right().padRight(60f);


        table.add(rewardsContainer).grow();
        // The rewards column and the cost segment share the row, and each grows to fill its part.
        table.add(costSegment).grow();

        return table;
    }

    @Override
    public void reEvaluate() {
        // The base refresh runs first, then the cost container and the timer for MISSIONS_PASS.
        super.reEvaluate();
        costContainer.reEvaluate();
        timerWidget.reEvaluateForSubscription(Subscription.MISSIONS_PASS);
    }
}
