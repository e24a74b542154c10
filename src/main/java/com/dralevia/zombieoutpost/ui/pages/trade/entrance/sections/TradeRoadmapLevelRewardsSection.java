/*
 * Builds a panel listing the current trade level's rewards as pooled reward widgets in a
 * horizontally scrolling row under a heading. setRewards reads the level metadata from
 * TradeLevelManager and splits its level rewards and unlocked features into two field lists,
 * dropping shop unlocks. Only the non-feature list is ordered by TradeRewardOrderManager, and
 * feature unlocks are appended after it in their source order. setCurrentState and
 * setUpcomingState only change the heading text, so they can be called before or after setRewards.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.TradeRewardOrderManager;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class TradeRoadmapLevelRewardsSection extends Table {

    /**
     * Scratch lists reused on every setRewards call: one holds entries that get sorted, the other
     * holds feature unlocks kept in source order.
     */
    private final Array<ARewardPayload> sortedRewards = new Array<>();
    private final Array<ARewardPayload> unlockFeatureRewards = new Array<>();
    private final TradeRewardOrderManager rewardOrderManager = new TradeRewardOrderManager();
    private final ILabel rewardsLabel;
    private final WidgetsContainer<ClaimableRewardContainer> rewardsContainer;

    public TradeRoadmapLevelRewardsSection() {
        rewardsLabel = Labels.make(GameFont.STROKED_36, Color.WHITE);

        rewardsContainer = WidgetsContainer.makeHorizontal();
        rewardsContainer.defaults()
                .space(10f)
                .size(170f, 175f);

        CustomScrollPane rewardsScrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(rewardsContainer);

        var rewardsScrollPaneContainer = new Table();
        rewardsScrollPaneContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000035")));
        rewardsScrollPaneContainer.add(rewardsScrollPane).growX().pad(40, 50, 40, 50);

        setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000045")));
        pad(30f, 30f, 53f, 30f).defaults().space(32f);
        add(rewardsLabel);
        row();
        add(rewardsScrollPaneContainer).width(1063f);
    }

    public void setRewards(int globalLevel) {
        // Runs before the null check, so when there is no current level the row ends up empty
        // instead of keeping the previous level's widgets.
        rewardsContainer.freeChildren();

        LevelMetaData tradeLevel = TradeLevelManager.getCurrentLevelMetaDatum();

        if (tradeLevel == null) {
            return;
        }

        // The lists are fields, so without clearing, a second call would show the first call's
        // rewards again.
        sortedRewards.clear();
        unlockFeatureRewards.clear();

        // Both sources go through the same split. For example, level rewards [A, B] and features
        // [shop unlock, X unlock] give sortedRewards [A, B] and unlockFeatureRewards [X unlock];
        // the shop unlock is dropped.
        splitRewards(tradeLevel.getLevelRewards());
        splitRewards(tradeLevel.getUnlockedFeatures());

        rewardOrderManager.sortRoadmapOrder(sortedRewards);

        // unlock-feature rewards always follow the sorted rewards
        for (var reward : sortedRewards) {
            addRewardWidget(reward);
        }

        for (var unlockableFeature : unlockFeatureRewards) {
            addRewardWidget(unlockableFeature);
        }
    }

    public void setCurrentState() {
        rewardsLabel.setText(I18NKeys.REWARDS.getKey());
    }

    public void setUpcomingState() {
        rewardsLabel.setText(I18NKeys.UPCOMING_REWARDS.getKey());
    }

    /**
     * A null array is treated as empty. UnlockFeaturePayload entries go to the feature list and
     * every other payload goes to the sorted list, each kept in encounter order.
     */
    private void splitRewards(Array<ARewardPayload> rewardPayloads) {
        if (rewardPayloads == null) {
            return;
        }
        for (var rewardPayload : rewardPayloads) {
            if (shouldHideRoadmapReward(rewardPayload)) {
                continue;
            }
            if (rewardPayload instanceof UnlockFeaturePayload) {
                unlockFeatureRewards.add(rewardPayload);
            } else {
                sortedRewards.add(rewardPayload);
            }
        }
    }

    private void addRewardWidget(ARewardPayload rewardPayload) {
        // Each widget comes from the shared widget pool, gets its payload first and is then
        // switched to the progress display before it is added to the row.
        ClaimableRewardContainer container = Pooling.WIDGET_POOL.obtain(ClaimableRewardContainer.class);
        container.setReward(rewardPayload);
        container.setProgressState();
        rewardsContainer.add(container);
    }

    /**
     * Only an unlock whose feature is SHOP is hidden; every other payload type and feature is
     * shown.
     */
    private boolean shouldHideRoadmapReward(ARewardPayload rewardPayload) {
        return rewardPayload instanceof UnlockFeaturePayload
                && ((UnlockFeaturePayload) rewardPayload).getFeature() == UnlockFeaturePayload.Feature.SHOP;
    }
}
