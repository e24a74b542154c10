/*
 * Combines eight providers, among them daily streak, spinner, daily tasks, missions and funds,
 * into one looting home base badge. The badge stays at 0 until the player's global live fight
 * encounter index reaches a fixed unlock point. That gate depends on fight progress rather than on
 * the dependencies, so encounter changes, opening the live fight page and resuming the game each
 * force a refresh.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.FundsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.ProfitModesNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.sub.SubscriptionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.DailyTasksNotificationProvider;

public class LootingHomeBaseNotificationProvider extends ANotificationProvider implements EventListener {

    /**
     * Computed once when the class loads, from LiveFightSystem.toGlobalEncounterIndex with fixed
     * arguments.
     */
    private static final int NOTIFICATION_UNLOCK_GLOBAL_ENCOUNTER = LiveFightSystem.toGlobalEncounterIndex(0, 1, 5);

    public LootingHomeBaseNotificationProvider() {
        // Each call links one provider to this one through NotificationsManager. The count itself
        // comes from the inherited calculation, because updateNotificationCount is not overridden
        // here.
        NotificationsManager.addDependency(this, DailyStreakNotificationProvider.class);
        NotificationsManager.addDependency(this, SpinnerNotificationProvider.class);
        NotificationsManager.addDependency(this, DailyTasksNotificationProvider.class);
        NotificationsManager.addDependency(this, ProfitModesNotificationProvider.class);
        NotificationsManager.addDependency(this, BaseShopNotificationProvider.class);
        NotificationsManager.addDependency(this, MissionsNotificationProvider.class);
        NotificationsManager.addDependency(this, FundsNotificationProvider.class);
        NotificationsManager.addDependency(this, SubscriptionsNotificationProvider.class);

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        // An index strictly below the unlock point reports 0, and reaching it lets the inherited
        // count through. For example, an index one below the unlock point gives 0, and an equal
        // index gives the normal count.
        if (LiveFightSystem.getGlobalEncounterIndex() < NOTIFICATION_UNLOCK_GLOBAL_ENCOUNTER) {
            return 0;
        }

        return super.getNotificationCount();
    }

    @EventHandler
    public void onLiveFightEncounterChanged(LiveFightEncounterChangedEvent event) {
        NotificationsManager.forceUpdateNotificationState(this);
    }

    @EventHandler
    public void onLiveFightPageOpened(LiveFightPageOpenedEvent event) {
        NotificationsManager.forceUpdateNotificationState(this);
    }

    @EventHandler
    public void onGameResumed(GameResumedEvent event) {
        NotificationsManager.forceUpdateNotificationState(this);
    }
}
