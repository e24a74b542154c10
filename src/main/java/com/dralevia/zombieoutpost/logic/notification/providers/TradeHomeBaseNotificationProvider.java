/*
 * Groups five feature providers (daily streak, spinner, daily tasks, missions, cosmetics) as
 * dependencies of a single trade home-base notification. It reports zero while the global trade
 * level index is 0. It forces a refresh when navigation ends in the TRADE state and after each
 * post-level-up event, so the gate above is re-evaluated once the level changes.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.events.nav.PostLevelUpEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.notification.providers.cosmetics.CosmeticsNotificationsProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.MissionsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.timequest.DailyTasksNotificationProvider;

public class TradeHomeBaseNotificationProvider extends ANotificationProvider implements EventListener {

    public TradeHomeBaseNotificationProvider() {
        // Each dependency registered here feeds into this provider's count through the
        // notification manager.
        NotificationsManager.addDependency(this, DailyStreakNotificationProvider.class);
        NotificationsManager.addDependency(this, SpinnerNotificationProvider.class);
        NotificationsManager.addDependency(this, DailyTasksNotificationProvider.class);
        NotificationsManager.addDependency(this, MissionsNotificationProvider.class);
        NotificationsManager.addDependency(this, CosmeticsNotificationsProvider.class);

        // Subscribe for listening
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public int getNotificationCount() {
        // we check if player has already met the level requirement, unless we don't show anything
        if(TradeLevelManager.getCurrentGlobalLevelIndex() == 0) return 0;

        return super.getNotificationCount();
    }


    @EventHandler
    public void onNavigationCompleted(NavigationCompletedEvent event) {
        // Navigation to any other state is ignored.
        if(event.getState() != Navigation.NavigationState.TRADE) return;

        NotificationsManager.forceUpdateNotificationState(this);
    }

    @EventHandler
    public void onPostLevelUp(PostLevelUpEvent event) {
        // Reaching the first level moves the index off 0, so this refresh is what lets the
        // notification appear.
        NotificationsManager.forceUpdateNotificationState(this);
    }



}
