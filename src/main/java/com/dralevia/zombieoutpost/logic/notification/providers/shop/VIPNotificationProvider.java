/*
 * Counts the VIP levels, from 0 through the maximum level inclusive, whose reward can be claimed,
 * judging each level by the payload name of its first reward. It has no event handlers of its own,
 * so the count changes only when updateNotificationCount is called elsewhere.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.VipOfferGameData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;

public class VIPNotificationProvider extends ANotificationProvider {


    public VIPNotificationProvider () {
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount () {
        // Reset before counting, because the loop only adds.
        notificationCount = 0;

        VIPManager vipManager = API.get(VIPManager.class);

        VipOfferGameData vipOfferGameData = GameData.get().getVipOfferGameData();
        int max = vipOfferGameData.getMaxLevel();
        // The bound is inclusive: a max level of 3 checks levels 0 to 3, giving at most four
        // notifications.
        for (int level = 0; level <= max; level++) {

            Array<ARewardPayload> rewardsForLevel = vipOfferGameData.getRewardsForLevel(level);
            // Levels with no rewards are skipped, and only the first reward names the claim for
            // its level.
            if (rewardsForLevel.isEmpty()) continue;

            if (vipManager.isClaimable(rewardsForLevel.first().getPayloadName())) {
                notificationCount += 1;
            }
        }
    }
}
