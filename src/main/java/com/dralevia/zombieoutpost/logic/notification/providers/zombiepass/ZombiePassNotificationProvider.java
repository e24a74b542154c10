/*
 * Counts the Zombie Pass rewards the player has reached but not claimed. The pass level and the
 * pro and premium flags come from save data, and the claim state comes from ZombiePassSystem. The
 * constructor sets the minimum priority to RED and registers the quests provider as a dependency.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.zombiepass;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombiePassSaveData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;

public class ZombiePassNotificationProvider extends ANotificationProvider {

    public ZombiePassNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
        NotificationsManager.addDependency(this, ZombiePassQuestsNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        // Reset before each recount because the loop only adds, so a pass level of zero gives 0.
        notificationCount = 0;

        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();
        // Checks indices 0 to level minus one, for example level 3 with pro only, free claimed
        // just at index 0 and no pro claimed gives 2 + 3 = 5.
        for (int i = 0; i < zombiePassSaveData.getZombiePassLevel(); i++) {
            notificationCount += zombiePassSystem.isPassRewardClaimed(i, ZombiePassGameData.RewardType.FREE) ? 0 : 1;
            if (zombiePassSaveData.isPro()) {
                notificationCount += zombiePassSystem.isPassRewardClaimed(i, ZombiePassGameData.RewardType.PRO) ? 0 : 1;
            }
            if (zombiePassSaveData.isPremium()) {
                notificationCount += zombiePassSystem.isPassRewardClaimed(i, ZombiePassGameData.RewardType.PREMIUM) ? 0 : 1;
            }
        }
    }
}
