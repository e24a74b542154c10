/*
 * Shows one red sweep notification for Library Run. It needs at least one win, an affordable
 * sweep, and a MissionFightLossCache suggestion to sweep at the current win count. These are the
 * same conditions under which the fight provider hides itself, and its event handlers trigger this
 * provider's refreshes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionFightLossCache;

public class LibraryRunSweepNotificationProvider extends ANotificationProvider {

    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationCount() {
        this.notificationCount = 0;

        int wins = LibraryRunSystem.getWinCount();
        // Zero or negative wins leave nothing to sweep.
        if (wins <= 0) return;

        Cost<ICurrency> sweepCost = LibraryRunSystem.getConfig().getSweepCost();
        if (!API.get(SaveData.class).canAfford(sweepCost)) return;

        // Relies on the loss the fight provider recorded; it is cleared by a win or by a change of
        // power range.
        if (!MissionFightLossCache.shouldSuggestSweep(MissionMode.LIBRARY_RUN, wins)) {
            return;
        }

        this.notificationCount++;
    }

}
