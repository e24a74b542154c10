/*
 * Base for cosmetic badges that track ids unlocked but not yet seen. Subclasses add ids from their
 * event handlers, and the count equals the size of that set. Every change to the set asks
 * NotificationsManager to refresh this provider. Each instance registers itself as an event
 * listener in the constructor so that subclass handlers receive events.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public abstract class ACosmeticNotificationProvider extends ANotificationProvider implements EventListener {


    /**
     * Duplicate ids are stored once, so unlocking the same name twice counts as 1.
     */
    private final ObjectSet<String> justUnlockedIds = new ObjectSet<>();

    public ACosmeticNotificationProvider () {

        minPriority = INotificationProvider.Priority.RED;

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        notificationCount += justUnlockedIds.size;
    }

    protected void addJustUnlockedNotification(String id) {
        justUnlockedIds.add(id);
        NotificationsManager.updateNotificationState(this);
    }

    public void clearJustUnlockedNotifications() {
        justUnlockedIds.clear();
        NotificationsManager.updateNotificationState(this);
    }

    public void clearJustUnlockedNotification (String id) {
        if(id == null) return;
        // Refreshes only when the id was actually present in the set.
        if(!justUnlockedIds.remove(id)) return;
        NotificationsManager.updateNotificationState(this);
    }

    public boolean shouldShowNotification(String id) {
        return justUnlockedIds.contains(id);
    }

}
