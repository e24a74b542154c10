/*
 * Shows one notification once the live-fight AFK time accumulated in LFAfkManager passes fifteen
 * minutes, and zero otherwise. Page opens, game resumes and AFK claims refresh it at once. Game
 * ticks poll the threshold about once a second and refresh only when the threshold result
 * disagrees with the current count.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightAfkClaimedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class LiveFightAfkNotificationProvider extends ANotificationProvider implements EventListener {
	private static final float TICK_REFRESH_INTERVAL_SECONDS = 1f; // 1 second
	/**
	 * Compared with a strict greater-than, so exactly 900 seconds does not yet trigger the
	 * notification.
	 */
	private static final int NOTIFICATION_THRESHOLD_SECONDS = 15 * 60; // 15 minutes
	/**
	 * Seconds of tick delta gathered since the last poll; reset to zero whenever a poll runs.
	 */
	private float tickRefreshTimer = 0;

	public LiveFightAfkNotificationProvider() {
		minPriority = INotificationProvider.Priority.RED;

		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@Override
	public void updateNotificationCount() {
		// The count is binary: one or zero, never more.
		this.notificationCount = isThresholdPassed() ? 1 : 0;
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
	public void onLiveFightAfkClaimed(LiveFightAfkClaimedEvent e) {
		// Refreshes right after a claim instead of waiting up to a second for the next tick poll.
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onGameTick(GameTickEvent e) {
		// Example: ticks of 0.4 s reach 1.2 s on the third tick, which runs a poll and resets the
		// timer to zero, discarding the 0.2 s overshoot.
		tickRefreshTimer += e.delta;
		if (tickRefreshTimer < TICK_REFRESH_INTERVAL_SECONDS) return;
		tickRefreshTimer = 0;

		// The relational operator binds tighter than !=, so two booleans are compared. Example:
		// 901 seconds with a count of 0 refreshes, while 901 seconds with a count of 1 does
		// nothing.
		if (isThresholdPassed() != getNotificationCount() > 0) {
			NotificationsManager.updateNotificationState(this);
		}
	}

	private boolean isThresholdPassed() {
		return LFAfkManager.getAccumulatedSeconds() > NOTIFICATION_THRESHOLD_SECONDS;
	}
}
