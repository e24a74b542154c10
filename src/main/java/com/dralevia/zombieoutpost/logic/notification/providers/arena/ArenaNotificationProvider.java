/*
 * Top-level arena provider that registers four arena sub-providers as dependencies through
 * NotificationsManager and reports nothing until the player reaches the arena unlock level.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.arena;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ArenaNotificationProvider extends ANotificationProvider {

    /**
     * Compared against the saved globalLevel: a player at level 3 gets 0, while level 4 or higher
     * falls through to the inherited count.
     */
    protected final static int ARENA_UNLOCK_LEVEL = 4;

    public ArenaNotificationProvider() {
        // Dependencies are registered in the constructor, so they are in place as soon as the
        // provider exists.
        NotificationsManager.addDependency(this, ArenaFightNotificationProvider.class);
        NotificationsManager.addDependency(this, ArenaRewardsNotificationProvider.class);
        NotificationsManager.addDependency(this, FightLogNotificationProvider.class);
        NotificationsManager.addDependency(this, FamePointsRewardsNotificationProvider.class);
    }

    @Override
    public int getNotificationCount() {
        PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.globalLevel < ARENA_UNLOCK_LEVEL) return 0;

        return super.getNotificationCount();
    }
}
