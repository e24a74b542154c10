/*
 * Raises a notification for the live-fight looting speed boost while the boost is inactive and can
 * be activated, using the inherited LimitedRwNotificationProvider count with the cost from
 * getCost. Otherwise it clears this provider's snooze and reports zero. The constructor registers
 * the provider for events, so live-fight page opens, game resumes, and updates or completion of
 * the looting speed boost timer each ask NotificationsManager to refresh it.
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
import com.dralevia.zombieoutpost.logic.livefight.boost.LFFLootingSpeedManager;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;

public class LFLootingRvBoostNotificationProvider extends LimitedRwNotificationProvider implements EventListener {

	/**
	 * No unregister call appears in this class, so each instance keeps receiving events once it
	 * has been constructed.
	 */
	public LFLootingRvBoostNotificationProvider() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@Override
	public void updateNotificationCount() {
		LFFLootingSpeedManager lootingSpeedBoostManager = LiveFightSystem.get().getLootingSpeedBoostManager();
		// Both conditions must hold: a running boost, or one that cannot be activated, takes the
		// else branch.
		if (!lootingSpeedBoostManager.isActive() && lootingSpeedBoostManager.canActivate()) {
			super.updateNotificationCount();
		} else {
			// Clearing the snooze keyed by this provider's id means a snooze set earlier does not
			// persist into the next time the boost becomes available.
			RwNotificationSnoozeManager.clearSnooze(getRwSnoozeId());
			notificationCount = 0;
		}
	}

	@Override
	protected Cost<ICurrency> getCost() {
		// Delegates to the looting speed boost manager, so any change to that manager's cost
		// applies here.
		return LiveFightSystem.get().getLootingSpeedBoostManager().getSharedCost();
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
		// Timer events arrive for every timer, so only this boost's key triggers a refresh.
		if (!"lf-looting-speed-boost".equals(e.key)) return;

		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onTimerFinished(TimerFinishedEvent e) {
		// A finished boost timer can change isActive, so the state is recomputed.
		if (!"lf-looting-speed-boost".equals(e.key)) return;
		NotificationsManager.updateNotificationState(this);
	}
}
