/*
 * Limited RW notification for Library Run. It shows only while the player cannot afford a fight;
 * otherwise the count is 0. When a fight is out of reach, the count comes from
 * LimitedRwNotificationProvider, using the cost returned by getCost.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;

public class RWLibraryRunNotificationProvider extends LimitedRwNotificationProvider {

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        Cost<ICurrency> cost = LibraryRunSystem.getConfig().getFightCost();
        // This is the opposite of the fight provider's check, so the two never both count at once.
        if (API.get(SaveData.class).canAfford(cost)) return;

        // Reached only when the fight cost can't be paid.
        super.updateNotificationCount();
    }

    @Override
    protected Cost<ICurrency> getCost() {
        // A raw cast of the cost-config entry stored under the LIBRARY_RUN key.
        return (Cost) API.get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.LIBRARY_RUN);
    }
}
