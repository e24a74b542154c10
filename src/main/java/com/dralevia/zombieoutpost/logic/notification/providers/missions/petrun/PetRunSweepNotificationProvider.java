/*
 * Shows one pet-run sweep notification when at least one win is recorded, the sweep cost is
 * affordable and MissionFightLossCache suggests a sweep for that win count. It registers no event
 * listeners. Its refreshes are requested by PetRunFightNotificationProvider and
 * PetRunNotificationProvider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionFightLossCache;

public class PetRunSweepNotificationProvider extends ANotificationProvider {

    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        // The reset makes every early exit leave zero. The cache is consulted only after the win
        // count and cost checks pass.
        notificationCount = 0;

        int winCount = PetRunSystem.getWinCount();

        // A zero or negative win count never shows a sweep. For example, winCount 0 returns here
        // before any cost is looked up.
        if (winCount <= 0) {
            return;
        }

        Cost<ICurrency> sweepCost = PetRunSystem.getConfig().getSweepCost();
        boolean canAffordSweepCost = API.<SaveData>get(SaveData.class).canAfford(sweepCost);

        if (!canAffordSweepCost) {
            return;
        }

        boolean sweepNotif = MissionFightLossCache.shouldSuggestSweep(MissionMode.PET_RUN, winCount);

        if (!sweepNotif) {
            return;
        }
        notificationCount++;
    }
}
