/*
 * Decides whether the pet-run fight notification shows, and keeps the pet-run entry in
 * MissionFightLossCache current. Fight wins, losses and power changes each update the cache and
 * then refresh both this provider and PetRunSweepNotificationProvider, because the sweep provider
 * reads the same cache. updateNotificationCount yields zero or one. It stays at zero under exactly
 * the conditions that make the sweep provider yield one, so for a given state the two never show
 * together.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightLoseEvent;
import com.dralevia.zombieoutpost.events.petrun.PetRunFightWinEvent;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionFightLossCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetRunFightNotificationProvider extends ANotificationProvider implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(PetRunFightNotificationProvider.class);

    /**
     * Registering here means the handlers below fire only for instances that have been
     * constructed, and each new instance registers itself.
     */
    public PetRunFightNotificationProvider() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }

    @EventHandler
    public void onFightLoseEvent(PetRunFightLoseEvent event) {
        // Stores the loss against the current pet-run win count. Both providers are refreshed
        // afterwards so their counts read the updated cache entry.
        MissionFightLossCache.markLossAtCurrentPower(MissionMode.PET_RUN, PetRunSystem.getWinCount());
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(PetRunSweepNotificationProvider.class);
    }

    @EventHandler
    public void onFightWinEvent(PetRunFightWinEvent event) {
        // Clears the pet-run loss entry before the same two refreshes run, so the next count is
        // computed from the cache after this call.
        MissionFightLossCache.clearLoss(MissionMode.PET_RUN);
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(PetRunSweepNotificationProvider.class);
    }

    @EventHandler
    public void onPowerChangedEvent(PowerChangedEvent event) {
        // The new power is formatted into a string before it reaches the cache. When
        // invalidateOnPowerChanged returns false, the handler returns and neither provider is
        // refreshed.
        String powerString = FightBalanceFormulas.formatPower(event.getUpdatedPower());
        if (!MissionFightLossCache.invalidateOnPowerChanged(MissionMode.PET_RUN, powerString)) {
            return;
        }
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(PetRunSweepNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        // The reset comes first so that every early return below leaves the count at zero.
        notificationCount = 0;

        Cost<ICurrency> fightCost = PetRunSystem.getConfig().getFightCost();
        boolean canAffordFightCost = API.<SaveData>get(SaveData.class).canAfford(fightCost);
        // An unaffordable fight cost means no notification, whatever the win count or the cache
        // says.
        if (!canAffordFightCost) {
            return;
        }

        int winCount = PetRunSystem.getWinCount();
        Cost<ICurrency> sweepCost = PetRunSystem.getConfig().getSweepCost();
        boolean canAffordSweepCost = API.<SaveData>get(SaveData.class).canAfford(sweepCost);

        // This steps aside when the sweep provider would show. Example: with winCount 3, the sweep
        // cost affordable and shouldSuggestSweep true, this returns zero and the sweep provider
        // counts one. With shouldSuggestSweep false, this counts one instead. A winCount of 0
        // always falls through to the increment.
        if (winCount > 0 && canAffordSweepCost && MissionFightLossCache.shouldSuggestSweep(MissionMode.PET_RUN, winCount)) {
            return;
        }

        notificationCount++;
    }
}
