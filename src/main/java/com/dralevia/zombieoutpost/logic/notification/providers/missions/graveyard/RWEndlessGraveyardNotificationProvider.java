/*
 * Limited RW notification for Endless Graveyard. It shows only while the player cannot afford a
 * fight; otherwise the count is 0. When a fight is out of reach, the count comes from
 * LimitedRwNotificationProvider, using the cost returned by getCost.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;

public class RWEndlessGraveyardNotificationProvider extends LimitedRwNotificationProvider {

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        Cost<ICurrency> cost = EndlessGraveyardSystem.getConfig().getFightCost();
        // The check is inverted compared with the fight provider: an affordable fight means this
        // one stays at 0.
        if (API.get(SaveData.class).canAfford(cost)) return;

        // Runs only when the fight cost can't be paid.
        super.updateNotificationCount();
    }

    @Override
    protected Cost<ICurrency> getCost() {
        // A raw cast of the cost-config entry stored under the ENDLESS_GRAVEYARD key.
        return (Cost) API.get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.ENDLESS_GRAVEYARD);
    }
}
