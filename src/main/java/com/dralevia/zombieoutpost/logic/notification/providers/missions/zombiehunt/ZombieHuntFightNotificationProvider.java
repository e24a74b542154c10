/*
 * Decides whether the zombie-hunt fight notification shows, and maintains the zombie-hunt entry in
 * MissionFightLossCache. Losses, wins and power changes each update that entry and then refresh
 * this provider and ZombieHuntSweepNotificationProvider together, since the sweep count reads the
 * same entry. The count here is zero or one. It is suppressed in exactly the state where the sweep
 * provider counts one, so the player sees either the fight or the sweep prompt, never both for one
 * state.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ZombieHuntFightLoseEvent;
import com.dralevia.zombieoutpost.events.ZombieHuntFightWinEvent;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionFightLossCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZombieHuntFightNotificationProvider extends ANotificationProvider implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(ZombieHuntFightNotificationProvider.class);

    /**
     * The event handlers below run only once this registration has happened.
     */
    public ZombieHuntFightNotificationProvider() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }

    @EventHandler
    public void onFightLoseEvent(ZombieHuntFightLoseEvent event) {
        // The loss is keyed to the current zombie-hunt win count. The two refreshes follow so both
        // counts read the new entry.
        MissionFightLossCache.markLossAtCurrentPower(MissionMode.ZOMBIE_HUNT, ZombieHuntSystem.getWinCount());
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(ZombieHuntSweepNotificationProvider.class);
    }

    @EventHandler
    public void onFightWinEvent(ZombieHuntFightWinEvent event) {
        // Removes the zombie-hunt loss entry, then refreshes the same two providers.
        MissionFightLossCache.clearLoss(MissionMode.ZOMBIE_HUNT);
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(ZombieHuntSweepNotificationProvider.class);
    }

    @EventHandler
    public void onPowerChangedEvent(PowerChangedEvent event) {
        // Power is formatted to a string before the cache compares it. A false return from
        // invalidateOnPowerChanged skips both refreshes.
        String powerString = FightBalanceFormulas.formatPower(event.getUpdatedPower());
        if (!MissionFightLossCache.invalidateOnPowerChanged(MissionMode.ZOMBIE_HUNT, powerString)) {
            return;
        }
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(ZombieHuntSweepNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        // Starting from zero keeps every early return at a count of zero.
        notificationCount = 0;

        Cost<ICurrency> fightCost = ZombieHuntSystem.getConfig().getFightCost();
        boolean canAffordFightCost = API.<SaveData>get(SaveData.class).canAfford(fightCost);
        // Without the fight cost, no notification shows, regardless of wins or the cache.
        if (!canAffordFightCost) {
            return;
        }

        int winCount = ZombieHuntSystem.getWinCount();
        Cost<ICurrency> sweepCost = ZombieHuntSystem.getConfig().getSweepCost();
        boolean canAffordSweepCost = API.<SaveData>get(SaveData.class).canAfford(sweepCost);

        // Example: with winCount 2, the sweep affordable and shouldSuggestSweep true, this returns
        // zero while the sweep provider counts one. Any false part, such as winCount 0, lets this
        // count one.
        if (winCount > 0 && canAffordSweepCost && MissionFightLossCache.shouldSuggestSweep(MissionMode.ZOMBIE_HUNT, winCount)) {
            return;
        }

        notificationCount++;
    }
}
