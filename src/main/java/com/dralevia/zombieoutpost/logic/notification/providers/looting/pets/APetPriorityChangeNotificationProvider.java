/*
 * Shared base for the pet notification providers. Its constructor registers the instance with the
 * event module, so the handlers of whichever subclass is built receive events. It keeps the
 * minimum priority at red until the saved global level reaches the threshold, then switches it to
 * orange. Every completed navigation asks the notifications manager to refresh this provider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.pets;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public abstract class APetPriorityChangeNotificationProvider extends ANotificationProvider implements EventListener {

    private final static int MINIMUM_GLOBAL_LEVEL_REQUIRED_FOR_ORANGE_PRIORITY = 7;

    public APetPriorityChangeNotificationProvider() {
        API.get(EventModule.class).registerEventListener(this);
        this.minPriority = INotificationProvider.Priority.RED;
    }

    @Override
    public void updateNotificationPriority() {
        int globalLevel = API.get(SaveData.class).get().globalLevel;
        // At level 6 this stays red, and at 7 or more it becomes orange.
        if(globalLevel >= MINIMUM_GLOBAL_LEVEL_REQUIRED_FOR_ORANGE_PRIORITY) {
            minPriority = INotificationProvider.Priority.ORANGE;
        } else {
            minPriority = INotificationProvider.Priority.RED;
        }
    }

    @EventHandler
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        NotificationsManager.updateNotificationState(this);
    }
}
