/*
 * Raises a single badge when the stored seed amount exceeds the barn seed spoil threshold from
 * farm game data. Seed currency changes ask NotificationsManager to recount. Navigation that
 * finishes on the farm forces a refresh.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

public class FarmSeedInfoNotificationProvider extends ANotificationProvider implements EventListener  {

    public FarmSeedInfoNotificationProvider() {
        minPriority = Priority.ORANGE;

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        // A negative configured threshold is clamped to 0, and in that case any seed at all raises
        // the badge.
        int threshold = Math.max(0, GameData.get().getFarmGameData().getBarnSeedSpoilThreshold());
        int seedCount = CustomCurrencyBank.getAmount(CustomCurrency.SEED);
        // The comparison is strictly greater: with a threshold of 10, 10 seeds give 0 and 11 seeds
        // give 1. The count is never more than 1.
        notificationCount = seedCount > threshold ? 1 : 0;
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Changes to any other custom currency are ignored.
        if (event.getCurrencyType() != CustomCurrency.SEED) {
            return;
        }

        NotificationsManager.updateNotificationState(this);
    }

    /**
     * The handler is declared with EventPriority.LOWEST, and only navigation that ends in the FARM
     * state leads to a forced refresh.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onNavigationCompleted(NavigationCompletedEvent event) {
        if (event.getState() != Navigation.NavigationState.FARM) {
            return;
        }

        NotificationsManager.forceUpdateNotificationState(this);
    }
}
