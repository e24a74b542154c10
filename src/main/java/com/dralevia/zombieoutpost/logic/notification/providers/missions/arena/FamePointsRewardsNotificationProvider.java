/*
 * Counts unclaimed fame point rewards as a RED notification and refreshes whenever the fame points
 * currency changes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.arena.FamePointsSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class FamePointsRewardsNotificationProvider extends ANotificationProvider implements EventListener {

    public FamePointsRewardsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        minPriority = INotificationProvider.Priority.RED;
    }

    /**
     * Receives every mission currency change despite its name, and reacts only to FAME_POINTS.
     */
    @EventHandler
    public void onFamePointsAdded(MissionCurrencyChangedEvent event) {
        if(event.getCurrencyType() == CustomCurrency.FAME_POINTS) {
            NotificationsManager.updateNotificationState(this);
        }
    }

    /**
     * The count is taken straight from FamePointsSystem's number of non-claimed rewards, e.g. two
     * unclaimed rewards give a count of 2; nothing is capped here.
     */
    @Override
    public void updateNotificationCount() {
        FamePointsSystem famePointsSystem = API.get(FamePointsSystem.class);
        notificationCount = famePointsSystem.getNonClaimedRewardsCount();
    }
}
