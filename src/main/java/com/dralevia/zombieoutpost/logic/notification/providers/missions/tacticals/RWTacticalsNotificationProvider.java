/*
 * Shows one notification when three conditions hold: tacticals are unlocked, the timer keyed
 * "tactical-ad-cooldown" is not running, and fewer than three tactical ads were watched today. The
 * constructor registers the instance for events and sets the inherited minPriority to ORANGE. When
 * that timer finishes or updates, the instance is passed to
 * NotificationsManager.updateNotificationState. The count therefore follows the cooldown as it
 * starts and ends.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.tacticals;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class RWTacticalsNotificationProvider extends ANotificationProvider implements EventListener {

    public RWTacticalsNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.ORANGE;
    }

    @Override
    public void updateNotificationCount() {
        // Reset first, so each early return leaves the count at 0.
        notificationCount = 0;

        MissionsSaveData data = API.get(SaveData.class).get().getMissionsData();
        int tacticalAdsWatchedToday = data.getTacticalAdsWatchedToday();

        if(!data.isTacticalsUnlocked()) {
            return;
        }

        TimerManager timerManager = API.get(TimerManager.class);
        if(timerManager.isTimerActive("tactical-ad-cooldown")) return;
        // With 2 ads watched today and no cooldown running, the count becomes 1; at 3 ads it stays
        // 0.
        if(tacticalAdsWatchedToday < 3) {
            notificationCount = 1;
        }
    }

    @EventHandler
    public void onCoolDownFinished(TimerFinishedEvent event) {
        // Timer events arrive for other keys too; only this cooldown triggers a refresh.
        if(event.key.equals("tactical-ad-cooldown")) {
            NotificationsManager manager = API.get(NotificationsManager.class);
            NotificationsManager.updateNotificationState(this);
        }
    }

    @EventHandler
    public void onTimerStarted(TimerUpdatedEvent event) {
        // Checks the same key as the finish handler, so the count is also rechecked when the
        // cooldown timer starts.
        if(event.key.equals("tactical-ad-cooldown")) {
            NotificationsManager manager = API.get(NotificationsManager.class);
            NotificationsManager.updateNotificationState(this);
        }
    }

}
