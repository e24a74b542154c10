/*
 * Limited RW provider whose cost is the SPIN entry of the cost configuration in GameData, looked
 * up again on every call.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;

public class SpinnerSpinNotificationProvider extends LimitedRwNotificationProvider {
    @Override
    protected Cost<ICurrency> getCost() {
        return API.get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.SPIN);
    }
}
