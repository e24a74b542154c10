/*
 * Purple-priority notification whose count is the number of entries in the saved missions drop
 * queue, so an empty queue gives 0. It registers with the event module but declares no handlers of
 * its own.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;

public class LootPendingNotification extends ANotificationProvider implements EventListener {

	public LootPendingNotification() {
		API.get(EventModule.class).registerEventListener(this);
		minPriority = INotificationProvider.Priority.PURPLE;
	}

	@Override
	public void updateNotificationCount() {
		// The size is read from save data on every update instead of being cached here.
		notificationCount = API.get(SaveData.class).get().getMissionsData().getDropQueue().size;
	}
}
