/*
 * Same claim flow as RewardClaimView, but each icon also receives repeatAmount − 1. repeatAmount
 * starts at 0, so with no addRepeatCount calls −1 is passed, and after two calls 1 is passed.
 * Nothing in this class resets the count.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.ui.widgets.RewardIconWidget;

public class SubscriptionClaimView extends RewardClaimView {

    private int repeatAmount;

    public void addRepeatCount() {
        repeatAmount++;
    }


    @Override
    public void setFromRewards(RewardPayload rewardPayload) {
        Array<ARewardPayload> filteredRewards = filterRewards(rewardPayload);

        addEmptyWidgets(filteredRewards.size);


        int s = 0;
        for (RewardIconWidget iconWidget : iconWidgets) {
            iconWidget.setFromReward(filteredRewards.get(s), repeatAmount - 1);
            s++;
        }

    }
}
