/*
 * Raises a notification for the live-fight shovel drop chance boost while the boost is inactive
 * and activatable, using the inherited LimitedRwNotificationProvider count. Otherwise it clears
 * this provider's snooze and reports zero. Unlike the looting and fight speed providers, it builds
 * its own cost lazily: a single RW sub-cost carrying an SKU and an ad unit. Page opens, game
 * resumes and this boost's timer key route each change to NotificationsManager for a refresh.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SubCost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameResumedEvent;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.events.list.TimerUpdatedEvent;
import com.dralevia.zombieoutpost.logic.livefight.LFShovelDropChanceBoostManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightPageOpenedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;

public class LFShovelDropChanceBoostNotificationProvider extends LimitedRwNotificationProvider implements EventListener {

	/**
	 * SKU attached to the RW sub-cost in createSharedCost.
	 */
	private static final String SKU = "lf_shovel_drop_chance_boost";
	/**
	 * Identifier passed to AdUnits.getAdUnit to choose the ad unit for the same sub-cost.
	 */
	private static final String AD_UNIT_IDENTIFIER = "BOOST";

	/**
	 * Null until the first getCost call; that call builds the cost, and the same instance is
	 * reused afterwards.
	 */
	private Cost<ICurrency> sharedCost;

	public LFShovelDropChanceBoostNotificationProvider() {
		// Unlike the looting and fight speed providers, this one sets its minimum priority to RED.
		minPriority = INotificationProvider.Priority.RED;

		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@Override
	public void updateNotificationCount() {
		LFShovelDropChanceBoostManager lfShovelDropChanceBoostManager = LiveFightSystem.get().getLfShovelDropChanceBoostManager();
		// A count is produced only when the boost is not running and can be activated. Otherwise,
		// any snooze for this provider's id is dropped and zero is reported.
		if (!lfShovelDropChanceBoostManager.isActive() && lfShovelDropChanceBoostManager.canActivate()) {
			super.updateNotificationCount();
		} else {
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
		// Only this boost's timer key matters; updates for other timers return without a refresh.
		if (!"lf-shovel-drop-chance-boost".equals(e.key)) return;

		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onTimerFinished(TimerFinishedEvent e) {
		// The same key filter applies when a timer finishes.
		if (!"lf-shovel-drop-chance-boost".equals(e.key)) return;
		NotificationsManager.updateNotificationState(this);
	}

	@Override
	protected Cost<ICurrency> getCost() {
		// Lazy creation means that before the first call, the field holds nothing for other code
		// to read.
		if (sharedCost == null) {
			sharedCost = createSharedCost();
		}
		return sharedCost;
	}

	/**
	 * Static and free of instance state, so the result depends only on SKU, Currency.RW and the ad
	 * unit looked up for AD_UNIT_IDENTIFIER.
	 */
	private static Cost<ICurrency> createSharedCost() {
		Array<SubCost<ICurrency>> subCosts = new Array<>();
		SubCost<ICurrency> subCostRw = new SubCost<>(Currency.RW, BigNumber.ONE, 1);
		subCostRw.setSku(SKU);
		subCostRw.setAdUnit(AdUnits.getAdUnit(AD_UNIT_IDENTIFIER));

		// The returned cost contains this one sub-cost and no others.
		subCosts.add(subCostRw);
		return new Cost<>(subCosts, false, null, null);
	}
}
