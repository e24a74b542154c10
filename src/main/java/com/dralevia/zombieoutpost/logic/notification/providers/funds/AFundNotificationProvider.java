/*
 * Base for fund providers, where the count is the number of claimable rewards in the purchased
 * reward columns of the subclass's fund, up to and including the current level. It stays 0 while
 * the funds tutorial feature is not active or the fund is locked. Subclasses only choose the fund
 * type.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.FundsFeature;

public abstract class AFundNotificationProvider extends ANotificationProvider {

    public AFundNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // Resetting first ensures that the early returns below leave a count of 0.
        notificationCount = 0;
        if (API.get(TutorialFeatureManager.class).getFeature(FundsFeature.class).getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
            return;
        }

        FundsManager.FundType fundType = getFundType();
        if(!FundsManager.isFundUnlocked(fundType)) {
            return;
        }

        int currentLevel = FundsManager.getCurrentLevel(fundType);

        // count every claimable reward up to the current level in purchased columns
        for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
            if(!FundsManager.isColumnPurchased(fundType, column)) {
                continue;
            }

            // The bound is inclusive: with current level 3, levels 0 to 3 are checked, which is
            // four checks per purchased column.
            for (int level = 0; level <= currentLevel; level++) {
                if(FundsManager.isRewardClaimable(fundType, column, level)) {
                    notificationCount++;
                }
            }
        }
    }

    public abstract FundsManager.FundType getFundType();

}
