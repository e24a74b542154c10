/*
 * Shows dropped rewards as a list with one widget per reward. When the screen is hidden, it grants
 * any MilitaryGearRandomSkinPayload rewards one after another.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.RegularRewardWidget;

public class RewardDropScreen extends ListScreen<RegularRewardWidget<?>> {


    private final Array<ARewardPayload> rewards = new Array<>();

    /**
     * The screen keeps its own copy of the list, so later changes to the caller's array do not
     * change what hide grants.
     */
    public void setData(Array<ARewardPayload> rewards) {
        this.rewards.clear();
        this.rewards.addAll(rewards);

        Array<RegularRewardWidget<?>> rewardWidgets = new Array<>();

        for (ARewardPayload reward : rewards) {
            RegularRewardWidget<?> rewardWidget = RegularRewardWidget.make(reward);
            rewardWidgets.add(rewardWidget);
        }

        super.setData(rewardWidgets, 220, 220, 5, 40);
    }

    private final Array<ARewardPayload> tmpSpecialDisplayRewardsAfterAnimation = new Array<>();
    @Override
    public void hide() {
        super.hide();
        tmpSpecialDisplayRewardsAfterAnimation.clear();
        for (ARewardPayload payload : rewards) {
            if(payload instanceof MilitaryGearRandomSkinPayload) {
                tmpSpecialDisplayRewardsAfterAnimation.add(payload);
            }
        }

        // The grants run as a chain in which each payload's completion callback starts the next
        // index. For example, with two skin payloads, index 0 grants first, its callback grants
        // index 1, and that callback calls index 2, which stops.
        if(tmpSpecialDisplayRewardsAfterAnimation.size > 0) {
            grantSpecialReward(0);
        }
    }

    private void grantSpecialReward(int index) {
        if(index >= tmpSpecialDisplayRewardsAfterAnimation.size) {
            return;
        }
        tmpSpecialDisplayRewardsAfterAnimation.get(index).grantReward(() -> grantSpecialReward(index + 1));
    }
}
