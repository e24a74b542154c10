/*
 * Raises a notification for the live-fight shovel reward boost when its manager is configured and
 * can activate the boost. Otherwise it clears this provider's snooze and reports zero. Unlike the
 * other boost providers, it checks isConfigured instead of isActive and has no timer handlers, so
 * only live-fight page opens and game resumes trigger a refresh.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFShovelRewardBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;

public class LFShovelRewardBoostNotificationProvider extends LimitedRwNotificationProvider implements EventListener {

	public LFShovelRewardBoostNotificationProvider() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@Override
	public void updateNotificationCount() {
		LFShovelRewardBoostManager shovelRewardBoostManager = LiveFightSystem.get().getShovelRewardBoostManager();
		// An unconfigured manager always gives zero, even if canActivate would return true.
		if (shovelRewardBoostManager.isConfigured() && shovelRewardBoostManager.canActivate()) {
			super.updateNotificationCount();
		} else {
			RwNotificationSnoozeManager.clearSnooze(getRwSnoozeId());
			notificationCount = 0;
		}
	}

	@Override
	protected Cost<ICurrency> getCost() {
		// The cost comes from the shovel reward boost manager, so the inherited count works from
		// that manager's cost.
		return LiveFightSystem.get().getShovelRewardBoostManager().getSharedCost();
	}

	/**
	 * Without timer handlers, this refresh and the one on game resume are the only event-driven
	 * updates here.
	 */
	@EventHandler
	public void onLiveFightPageOpened(LiveFightPageOpenedEvent e) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onGameResumed(GameResumedEvent e) {
		NotificationsManager.updateNotificationState(this);
	}

}
