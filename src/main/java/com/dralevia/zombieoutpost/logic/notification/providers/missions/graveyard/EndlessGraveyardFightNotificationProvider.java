/*
 * Shows one red notification when the player can afford an Endless Graveyard fight, unless a sweep
 * is the better suggestion. Fight win, fight loss and power-change events update the
 * ENDLESS_GRAVEYARD entry in MissionFightLossCache. After each update they ask
 * NotificationsManager to refresh both this provider and the sweep provider, because both read
 * that same entry. updateNotificationCount rebuilds the count from current save data on every
 * refresh.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.EndlessGraveyardFightLoseEvent;
import com.dralevia.zombieoutpost.events.EndlessGraveyardFightWinEvent;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.logic.fight.MissionMode;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionFightLossCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndlessGraveyardFightNotificationProvider extends ANotificationProvider implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(EndlessGraveyardFightNotificationProvider.class);

    /**
     * RED is the same minimum priority the sweep provider reports.
     */
    @Override
    public INotificationProvider.Priority getMinPriority() {
        return INotificationProvider.Priority.RED;
    }

    public EndlessGraveyardFightNotificationProvider() {
        // Registering in the constructor lets the @EventHandler methods below receive fight and
        // power events for this instance.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onFightLoseEvent(EndlessGraveyardFightLoseEvent event) {
        // Records the loss with the current win count. The sweep provider is refreshed as well,
        // because its shouldSuggestSweep check reads this entry.
        MissionFightLossCache.markLossAtCurrentPower(MissionMode.ENDLESS_GRAVEYARD, EndlessGraveyardSystem.getWinCount());
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(EndlessGraveyardSweepNotificationProvider.class);
    }

    @EventHandler
    public void onFightWinEvent(EndlessGraveyardFightWinEvent event) {
        // A win clears the recorded loss, so the sweep suggestion can drop and the fight
        // notification can return.
        MissionFightLossCache.clearLoss(MissionMode.ENDLESS_GRAVEYARD);
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(EndlessGraveyardSweepNotificationProvider.class);
    }

    @EventHandler
    public void onPowerChangedEvent(PowerChangedEvent event) {
        // The cache compares this formatted power string with the one stored at the loss, so only
        // a change in the formatted range counts.
        String currentPowerRange = FightBalanceFormulas.formatPower(event.getUpdatedPower());
        // A false result means the cached loss still stands, so nothing needs refreshing.
        if (!MissionFightLossCache.invalidateOnPowerChanged(MissionMode.ENDLESS_GRAVEYARD, currentPowerRange)) {
            return;
        }
        // Power range changed, so previous fight loss suggestion no longer applies.
        NotificationsManager.updateNotificationState(this);
        NotificationsManager.updateNotificationState(EndlessGraveyardSweepNotificationProvider.class);
    }

    @Override
    public void updateNotificationCount() {
        // Resetting first means every early return below leaves a count of zero.
        this.notificationCount = 0;

        Cost<ICurrency> fightCost = EndlessGraveyardSystem.getConfig().getFightCost();
        // If the player can't pay for a fight, there is no fight notification at all.
        if (!API.get(SaveData.class).canAfford(fightCost)) return;

        int wins = EndlessGraveyardSystem.getWinCount();

        Cost<ICurrency> sweepCost = EndlessGraveyardSystem.getConfig().getSweepCost();
        boolean canSweep = API.get(SaveData.class).canAfford(sweepCost);
        // These are the same three conditions the sweep provider checks. For example, with 3 wins,
        // an affordable sweep and a cached loss that suggests sweeping, this count stays 0 and the
        // sweep provider shows 1 instead. With 0 wins, an affordable fight is always counted.
        if (wins > 0 && canSweep && MissionFightLossCache.shouldSuggestSweep(MissionMode.ENDLESS_GRAVEYARD, wins)) {
            return; // suggest sweep instead of fight
        }

        // The count is at most 1.
        this.notificationCount++;
    }

}
