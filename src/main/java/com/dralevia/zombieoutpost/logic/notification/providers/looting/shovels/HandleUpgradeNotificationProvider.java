/*
 * Red-priority notification that is 1 when the next handle upgrade (the shovel level for skin) is
 * affordable in tier coins and 0 otherwise. Refreshes come from tier coin changes and from the
 * level-up that brings missions to level 1. The count is recomputed from save data and balance
 * values each time rather than kept between calls.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class HandleUpgradeNotificationProvider extends ANotificationProvider implements EventListener {

	public HandleUpgradeNotificationProvider() {
		API.get(EventModule.class).registerEventListener(this);
		minPriority = INotificationProvider.Priority.RED;
	}

	@EventHandler
	public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
		if (event.getCurrencyType() == CustomCurrency.TIER_COIN) {
			NotificationsManager.updateNotificationState(this);
		}

	}

	@EventHandler
	public void onMissionsLevelUpEvent(MissionsLevelUpEvent event) {
		// Only reaching missions level 1 triggers a refresh, which is the level where the count
		// stops being forced to 0.
		int level = (int) API.get(SaveData.class).get().getMissionsData().getLevel();
		if (level == 1) {
			NotificationsManager.updateNotificationState(this);
		}
	}


	@Override
	public void updateNotificationCount() {

		// Reset first so that every early return below leaves the count at 0.
		this.notificationCount = 0;

		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		int shovelLevel = missionsData.getShovelLevelForSkin();
		if (missionsData.getLevel() < 1) {
			return;
		}

		int maxReachableHandleLevel = MissionBalance.getMaxReachableHandleLevel();
		// At or above the reachable maximum there is nothing left to upgrade; a level of 10
		// against a maximum of 10 gives 0.
		if (shovelLevel >= maxReachableHandleLevel) {
			return;
		}

		// The cost is that of the step from the current handle level to the next one.
		int shovelForSkinUpgradeCost = MissionBalance.getShovelForSkinUpgradeCost(shovelLevel);
		MissionsCurrencyManager currencyManager = API.get(MissionsCurrencyManager.class);
		boolean upgradeAvailable = currencyManager.canAfford(CustomCurrency.TIER_COIN, shovelForSkinUpgradeCost);

		// This increments from 0 at most once, so the count is never more than 1.
		if (upgradeAvailable) {
			this.notificationCount++;
		}
	}
}
