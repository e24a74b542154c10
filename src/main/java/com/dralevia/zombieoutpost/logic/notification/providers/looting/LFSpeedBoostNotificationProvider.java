/*
 * Raises a notification for the live-fight fight speed boost while it is idle and activatable,
 * using the inherited LimitedRwNotificationProvider count with the fight speed boost manager's
 * cost. When the boost is running or cannot start, the snooze for this provider's id is cleared
 * and the count is set to zero. Page opens, game resumes, and updates or completion of the fight
 * speed boost timer each ask NotificationsManager to refresh this provider.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFightSpeedBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;

public class LFSpeedBoostNotificationProvider extends LimitedRwNotificationProvider implements EventListener {

	public LFSpeedBoostNotificationProvider() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@Override
	public void updateNotificationCount() {
		LFFightSpeedBoostManager fightSpeedBoostManager = LiveFightSystem.get().getFightSpeedBoostManager();
		// Example: a boost that is active still yields zero, whatever canActivate returns.
		if (!fightSpeedBoostManager.isActive() && fightSpeedBoostManager.canActivate()) {
			super.updateNotificationCount();
		} else {
			// Every path into the else branch resets the snooze, not only the moment the boost
			// ends.
			RwNotificationSnoozeManager.clearSnooze(getRwSnoozeId());
			notificationCount = 0;
		}
	}

	@EventHandler
	public void onLiveFightPageOpened(LiveFightPageOpenedEvent e) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onGameResumed(GameResumedEvent e) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onTimerUpdated(TimerUpdatedEvent e) {
		// Filters timer events to this boost's key so that unrelated timers cause no refresh.
		if (!"lf-fight-speed-boost".equals(e.key)) return;
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onTimerFinished(TimerFinishedEvent e) {
		// Completion of the fight speed boost timer may change isActive, so the state is
		// recomputed.
		if (!"lf-fight-speed-boost".equals(e.key)) return;
		NotificationsManager.updateNotificationState(this);
	}

	@Override
	protected Cost<ICurrency> getCost() {
		// Looked up from the manager on every call; unlike the shovel drop chance provider,
		// nothing is stored in a field.
		return LiveFightSystem.get().getFightSpeedBoostManager().getSharedCost();
	}
}
