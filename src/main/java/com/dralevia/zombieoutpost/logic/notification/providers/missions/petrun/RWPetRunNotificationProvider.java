/*
 * Supplies the pet-run cost to LimitedRwNotificationProvider and lets the superclass compute a
 * count only while the pet-run fight cost cannot be paid from SaveData.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;

public class RWPetRunNotificationProvider extends LimitedRwNotificationProvider {
    @Override
    public void updateNotificationCount() {
        notificationCount = 0;

        // The config's fight cost, not getCost below, decides whether to defer to the superclass.
        Cost<ICurrency> costOfOpening = PetRunSystem.getConfig().getFightCost();

        boolean canAffordFight = API.<SaveData>get(SaveData.class).canAfford(costOfOpening);

        // When the fight is affordable, this stays at zero. PetRunFightNotificationProvider makes
        // the same check with the opposite outcome, so the two don't both count in one state.
        if (canAffordFight) {
            return;
        }

        super.updateNotificationCount();
    }

    @Override
    protected Cost<ICurrency> getCost() {
        // Looks up the PET_RUN entry of the cost configuration map on every call.
        return API.<GameData>get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.PET_RUN);
    }
}
