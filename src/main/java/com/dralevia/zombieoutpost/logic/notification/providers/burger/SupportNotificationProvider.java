/*
 * Sets the count to the platform support service's active ticket count, with a purple minimum
 * priority. The provider registers for events at construction and recomputes whenever a
 * SupportMessageEvent arrives.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.burger;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.SupportMessageEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class SupportNotificationProvider extends ANotificationProvider implements EventListener {
    public SupportNotificationProvider () {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
        minPriority = INotificationProvider.Priority.PURPLE;

    }

    @EventHandler
    public void onSupportMessage(SupportMessageEvent event) {
        // Recomputing on each support message keeps the count in step with the platform's tickets;
        // between such events the count stays as last read.
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public void updateNotificationCount () {
        notificationCount = API.get(PlatformUtils.class).Support().getActiveTicketCount();
    }
}
