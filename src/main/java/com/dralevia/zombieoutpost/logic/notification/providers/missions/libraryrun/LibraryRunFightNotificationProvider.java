/*
 * Shows one red notification when the player can afford a Library Run fight, unless a sweep should
 * be suggested instead. Win, loss and power-change events update the LIBRARY_RUN entry in
 * MissionFightLossCache. Each then refreshes both this provider and the sweep provider, which
 * share that entry. Every count refresh starts again from zero and reads current save data.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunFightLoseEvent;
import com.dralevia.zombieoutpost.events.libraryrun.LibraryRunFightWinEvent;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionFightLossCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryRunFightNotificationProvider extends ANotificationProvider implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LibraryRunFightNotificationProvider.class);

    public LibraryRunFightNotificationProvider() {
        // Registration lets the @EventHandler methods of this instance receive fight and power
        // events.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }

    @EventHandler
    public void onFightLoseEvent(LibraryRunFightLoseEvent event) {
        // Stores the loss with the current win count. The sweep provider is refreshed because its
        // suggestion depends on this entry.
        MissionFightLossCache.markLossAtCurrentPower(MissionMode.LIBRARY_RUN, LibraryRunSystem.getWinCount());
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(LibraryRunSweepNotificationProvider.class);
    }

    @EventHandler
    public void onFightWinEvent(LibraryRunFightWinEvent event) {
        // A win removes the stored loss, so fighting becomes the suggestion again.
        MissionFightLossCache.clearLoss(MissionMode.LIBRARY_RUN);
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(LibraryRunSweepNotificationProvider.class);
    }

    @EventHandler
    public void onPowerChangedEvent(PowerChangedEvent event) {
        // The cache compares this formatted power string with the one stored at the loss.
        String currentPowerRange = FightBalanceFormulas.formatPower(event.getUpdatedPower());
        // False means the formatted range is unchanged and the cached loss still holds, so no
        // refresh is needed.
        if (!MissionFightLossCache.invalidateOnPowerChanged(MissionMode.LIBRARY_RUN, currentPowerRange)) {
            return;
        }
        // Power range changed, so previous fight loss suggestion no longer applies.
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(LibraryRunSweepNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        // Zeroing first makes every early return below report no notification.
        this.notificationCount = 0;

        Cost<ICurrency> fightCost = LibraryRunSystem.getConfig().getFightCost();
        // A fight the player can't afford gives no fight notification.
        if (!API.get(SaveData.class).canAfford(fightCost)) return;

        int wins = LibraryRunSystem.getWinCount();

        Cost<ICurrency> sweepCost = LibraryRunSystem.getConfig().getSweepCost();
        boolean canSweep = API.get(SaveData.class).canAfford(sweepCost);
        // These mirror the sweep provider's conditions. For example, 2 wins, an affordable sweep
        // and a cached loss leave this at 0 while the sweep provider shows 1. With 0 wins, an
        // affordable fight is always counted.
        if (wins > 0 && canSweep && MissionFightLossCache.shouldSuggestSweep(MissionMode.LIBRARY_RUN, wins)) {
            return; // suggest sweep instead of fight
        }

        // The count never exceeds 1.
        this.notificationCount++;
    }

}
