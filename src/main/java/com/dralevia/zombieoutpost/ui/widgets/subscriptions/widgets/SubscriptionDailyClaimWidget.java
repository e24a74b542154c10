/*
 * One section of a subscription panel that offers a daily free claim. Its header shows a shiny
 * title with a countdown to the daily reset, and its content row shows reward widgets on the left
 * and a cost button on the right. ASubscriptionWidget supplies the header and content hooks.
 * constructContent creates rewardsContainer, and this constructor then fills it from the free
 * claim reward payload. So loadRewards needs constructContent to have run before this
 * constructor's body.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.data.TimeBasedResetType;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.SubscriptionDailyGemNotificationProvider;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.ASubscriptionWidget;

public class SubscriptionDailyClaimWidget extends ASubscriptionWidget {

    /**
     * The field has no initializer. It is assigned in constructContent, and an explicit
     * initializer would run after the superclass constructor and overwrite any value set there.
     */
    private WidgetsContainer<ARewardWidget<?>> rewardsContainer;

    public SubscriptionDailyClaimWidget() {
        loadRewards();
    }

    @Override
    protected void constructHeaderSegment(Table cell) {
        SubscriptionWidgetShinyHeader header = new SubscriptionWidgetShinyHeader(Color.valueOf("#79a3ac"));
        header.addTitle(I18NKeys.DAILY_CLAIM.getKey(), 8);

        TimerWidget widget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_24, Color.valueOf("#486367"));
        widget.setActive(true);
        // The timer is tied to the daily reset key, so it counts down to the same reset that makes
        // the claim available again.
        widget.setTimerKey(TimeBasedResetType.DAILY_RESET.getTimerKey());
        // The timer is wrapped onto the header and kept at the right, with padding so it sits
        // clear of the header's edge.
        UIUtils.wrap(widget, header).right().padRight(30).padBottom(7);

        cell.add(header).grow();
    }

    @Override
    protected void constructContent(Table cell) {
        rewardsContainer = WidgetsContainer.makeHorizontal();
        // These defaults apply to every reward widget added later by loadRewards: a square of 175
        // with a 30-pixel gap between widgets.
        rewardsContainer.defaults().size(175).space(30);

        JuicyCostButton button = initCostButton();
        cell.pad(67, 57, 67, 57);
        cell.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#bcc8cb")));
        cell.add(rewardsContainer).expand().left();
        // Both cells expand, so the rewards keep to the left edge and the button keeps to the
        // right edge, with at least 478 width and a fixed height of 180.
        cell.add(button).expand().right()
                .minWidth(478)
                .height(180);

        // The inner shadow is added after the cell gets its background and children, using a
        // darker shade of the section's colour.
        initInnerShadow(Color.valueOf("#5b848a"), cell);
    }

    /**
     * The button's price is the free claim cost. In the COOLDOWN state, its count text is replaced
     * by CLAIMED, and its badge comes from the daily gem notification provider.
     */
    private JuicyCostButton initCostButton() {
        Cost<ICurrency> freeClaimCost = GameData.get().getSubscriptionsData().getFreeClaimCost();
        JuicyCostButton button = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36);
        button.setNotificationProvider(SubscriptionDailyGemNotificationProvider.class);
        button.setCost(freeClaimCost);
        button.setStateCountTextOverride(CostState.COOLDOWN, I18NKeys.CLAIMED.getKey());

        button.setOnClick(() -> {
            RewardPayload rewardPayload = GameData.get().getSubscriptionsData().getFreeClaimReward();
            // The free claim payload gets this button as its source actor before
            // grantDailyGemReward is called, so the grant sees the button as the payload's source.
            rewardPayload.setSourceActor(button);
            API.get(SubscriptionSystem.class).grantDailyGemReward();
        });

        return button;
    }

    private void loadRewards() {
        RewardPayload rewardPayload = GameData.get().getSubscriptionsData().getFreeClaimReward();
        // Each entry is cast to ARewardPayload before a widget is obtained for it; an entry of any
        // other type would throw ClassCastException here.
        for (Object reward : rewardPayload.getRewards()) {
            rewardsContainer.add(ARewardWidget.obtain((ARewardPayload) reward));
        }
    }
}
