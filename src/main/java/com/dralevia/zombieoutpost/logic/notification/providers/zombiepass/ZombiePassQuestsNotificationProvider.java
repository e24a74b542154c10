/*
 * Counts Zombie Pass quests that are complete but not yet collected, unless every reward of every
 * tier the player holds is already claimed, in which case the count stays 0. checkAllItemsClaimed
 * always scans the FREE rewards across all reward indices from game data, then scans PRO and
 * PREMIUM only when the save data flags them.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.zombiepass;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombiePassSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.quests.PassQuest;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;

public class ZombiePassQuestsNotificationProvider extends ANotificationProvider {

    public ZombiePassQuestsNotificationProvider() {
        minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // Reset first so the early return leaves zero instead of a stale count.
        notificationCount = 0;

        if(checkAllItemsClaimed()) {
            return;
        }

        for (PassQuest quest : API.get(ZombiePassSystem.class).getQuests()) {
            if(quest.isQuestComplete() && !quest.isCollected()) {
                notificationCount++;
            }
        }
    }

    /**
     * Returns false at the first tier that has any unclaimed reward, so the tiers after it are not
     * scanned.
     */
    private boolean checkAllItemsClaimed() {
        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();

        int zombiePassLevel = zombiePassSaveData.getZombiePassLevel();

        // Covers the whole reward list from game data and not only the levels reached, so rewards
        // not yet reached keep this false, for example 30 rewards with 29 free claimed returns
        // false.
        int totalItems = GameData.get().getZombiePassGameData().getRewards().size;

        int count = 0;
        for (int i = 0; i < totalItems; i++) {
            count += zombiePassSystem.isPassRewardClaimed(i, ZombiePassGameData.RewardType.FREE) ? 1 : 0;
        }

        if(count < totalItems) {
            return false;
        }

        if(zombiePassSaveData.isPro()) {
            count = 0;
            for (int i = 0; i < totalItems; i++) {
                count += zombiePassSystem.isPassRewardClaimed(i, ZombiePassGameData.RewardType.PRO) ? 1 : 0;
            }
            if (count < totalItems) {
                return false;
            }
        }

        if(zombiePassSaveData.isPremium()) {
            count = 0;
            for (int i = 0; i < totalItems; i++) {
                count += zombiePassSystem.isPassRewardClaimed(i, ZombiePassGameData.RewardType.PREMIUM) ? 1 : 0;
            }
            if (count < totalItems) {
                return false;
            }
        }

        return true;
    }
}
