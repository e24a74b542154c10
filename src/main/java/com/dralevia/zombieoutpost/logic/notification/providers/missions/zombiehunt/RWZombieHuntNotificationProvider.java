/*
 * Supplies the zombie-hunt cost to LimitedRwNotificationProvider and lets the superclass compute a
 * count only while ZombieHuntSystem.canAffordFight returns false.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;

public class RWZombieHuntNotificationProvider extends LimitedRwNotificationProvider {

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        // Affordability comes from ZombieHuntSystem directly rather than from a SaveData check on
        // the config fight cost. When it is true, the count stays at zero.
        boolean canAffordFight = ZombieHuntSystem.canAffordFight();

        if (canAffordFight) {
            return;
        }

        super.updateNotificationCount();
    }

    @Override
    protected Cost<ICurrency> getCost() {
        // Reads the ZOMBIE_HUNT entry of the cost configuration map on each call.
        return API.<GameData>get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.ZOMBIE_HUNT);
    }
}
