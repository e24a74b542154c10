/*
 * A toast that lists the rewards of a given level as reward widgets in a grid. setRewards clears
 * the previous content and splits the level's rewards and unlocked features into ordinary rewards
 * and feature unlocks, dropping the shop unlock. It sorts only the ordinary ones with
 * TradeRewardOrderManager, then adds their widgets followed by the unlocks. The two arrays are
 * reused buffers refilled on each call, and hasRewards reports whether the last call produced any
 * widget.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.requirement;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.TradeRewardOrderManager;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class TradeRoadmapBlockedRewardsToast extends ToastWidget {

    /**
     * Passed to the WidgetsContainer as its per-row count.
     */
    private static final int MAX_REWARDS_PER_ROW = 4;

    private final Array<ARewardPayload> sortedRewards = new Array<>();
    private final Array<ARewardPayload> unlockFeatureRewards = new Array<>();
    private final TradeRewardOrderManager rewardOrderManager = new TradeRewardOrderManager();
    private final WidgetsContainer<ARewardWidget<?>> rewardsContainer;


    public TradeRoadmapBlockedRewardsToast() {
        ILabel title = Labels.make(GameFont.STROKED_32, Color.valueOf("#ffbb4b"), I18NKeys.REWARDS.getKey());
        title.setAlignment(Align.center);

        rewardsContainer = new WidgetsContainer<>(MAX_REWARDS_PER_ROW);
        rewardsContainer.align(Align.top | Align.left);
        // Only the reward widgets receive touches; the container itself does not.
        rewardsContainer.setTouchable(Touchable.childrenOnly);
        rewardsContainer.defaults().size(170f, 175f).space(18f);

        Table content = new Table();
        content.pad(15f, 0f, 0f, 0f).defaults().space(24f);
        content.add(title).growX();
        content.row();
        content.add(rewardsContainer).pad(10f, 60f, 35f, 60f);

        setPointerAlignment(Align.bottom);
        setPointerXOffset(0f);
        setContent(content);
    }

    public void setRewards(LevelMetaData nextLevel) {
        // Everything from a previous call is removed first, so calling again replaces the rewards
        // instead of appending to them. A null level therefore leaves the toast empty and
        // hasRewards false.
        rewardsContainer.freeChildren();
        sortedRewards.clear();
        unlockFeatureRewards.clear();

        if (nextLevel == null) {
            return;
        }

        // Level rewards are collected before unlocked features, which fixes the order of the
        // unlocks in the output. For rewards [A, shop unlock, B] and features [X], sortedRewards
        // gets A and B, unlockFeatureRewards gets X, and the shop unlock is dropped.
        splitRewards(nextLevel.getLevelRewards());
        splitRewards(nextLevel.getUnlockedFeatures());

        rewardOrderManager.sortRoadmapOrder(sortedRewards);

        // Unlocked features always come after the sorted regular rewards
        for (ARewardPayload reward : sortedRewards) {
            addRewardWidget(reward);
        }
        for (ARewardPayload reward : unlockFeatureRewards) {
            addRewardWidget(reward);
        }
    }

    public boolean hasRewards() {
        return rewardsContainer.getWidgets().size > 0;
    }

    /**
     * A null array is skipped, so a level with no rewards or no features is handled without error.
     */
    private void splitRewards(Array<ARewardPayload> rewards) {
        if (rewards == null) {
            return;
        }

        for (ARewardPayload reward : rewards) {
            if (shouldHideRoadmapReward(reward)) {
                continue;
            }

            if (reward instanceof UnlockFeaturePayload) {
                unlockFeatureRewards.add(reward);
            } else {
                sortedRewards.add(reward);
            }
        }
    }

    private void addRewardWidget(ARewardPayload reward) {
        ARewardWidget<?> rewardWidget = ARewardWidget.obtain(reward);
        rewardWidget.makeTouchdownConsumable();
        rewardsContainer.add(rewardWidget);
    }

    private boolean shouldHideRoadmapReward(ARewardPayload reward) {
        return reward instanceof UnlockFeaturePayload &&
            ((UnlockFeaturePayload) reward).getFeature() == UnlockFeaturePayload.Feature.SHOP;
    }

}
