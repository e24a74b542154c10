/*
 * Shows one red sweep notification for Endless Graveyard. It appears when the player has at least
 * one win, can afford the sweep, and MissionFightLossCache suggests a sweep for the current win
 * count. The fight provider hides itself under these same conditions, and its event handlers
 * trigger this provider's refreshes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionFightLossCache;

public class EndlessGraveyardSweepNotificationProvider extends ANotificationProvider {

    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        int wins = EndlessGraveyardSystem.getWinCount();
        // With zero or fewer wins there is nothing to sweep, so the count stays 0.
        if (wins <= 0) return;

        Cost<ICurrency> sweepCost = EndlessGraveyardSystem.getConfig().getSweepCost();
        if (!API.get(SaveData.class).canAfford(sweepCost)) return;

        // The cache bases this on the loss the fight provider recorded; it is cleared on a win or
        // on a change of power range.
        if (!MissionFightLossCache.shouldSuggestSweep(MissionMode.ENDLESS_GRAVEYARD, wins)) {
            return;
        }

        this.notificationCount++;
    }

}
