/*
 * Red-priority notification for the shovel blade upgrade. It shows 1 when a blade upgrade can be
 * bought or a finished one can be claimed, and 0 otherwise. Changes to brave coin or HC, missions
 * level-ups, blade upgrade state changes, starts and completions, and one timer all lead to
 * NotificationsManager.updateNotificationState. updateNotificationCount resets to 0 and then
 * checks in order the shovel level against its maximum, missions level 3, and the current blade
 * upgrade state.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradeStateChangedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeStartEvent;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ShovelUpgradeNotificationProvider extends ANotificationProvider implements EventListener {

	public ShovelUpgradeNotificationProvider() {
		API.get(EventModule.class).registerEventListener(this);
		minPriority = INotificationProvider.Priority.RED;
	}

	@EventHandler
	public void onCurrencyUpdated(CurrencyUpdated event) {
		// The generic currency event is watched for brave coin or HC, while the missions currency
		// handler below watches brave coin only.
		if (event.getCurrency() == CustomCurrency.BRAVE_COIN || event.getCurrency() == Currency.HC) {
			NotificationsManager.updateNotificationState(this);
		}
	}

	@EventHandler
	public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
		if (event.getCurrencyType() == CustomCurrency.BRAVE_COIN) {
			NotificationsManager.updateNotificationState(this);
		}
	}

	@EventHandler
	public void onMissionsLevelUpEvent(MissionsLevelUpEvent event) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onShovelBladeUpgradeStateChangedEvent(ShovelBladeUpgradeStateChangedEvent event) {
		NotificationsManager.updateNotificationState(this);
	}

	@EventHandler
	public void onShovelUpgraded(ShovelBladeUpgradedEvent event) {
		NotificationsManager.updateNotificationState(this);
	}


	@EventHandler
	public void onShovelUpgradeStarted(ShovelUpgradeStartEvent event) {
		NotificationsManager.updateNotificationState(this);
	}

	/**
	 * Registered with LOW handler priority, and it reacts only to the timer whose key equals this
	 * literal; other timers are ignored.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onTimerFinishedEvent(TimerFinishedEvent event) {
		if ("shupd2".equals(event.key)) {
			NotificationsManager.updateNotificationState(this);
		}
	}


	@Override
	public void updateNotificationCount() {
		// Reset first so that every early return leaves the count at 0.
		this.notificationCount = 0;

		MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
		// Stops when the next level would exceed the maximum; with a maximum of 10, level 9 passes
		// (10 > 10 is false) and level 10 returns.
		if (missionsData.getShovelLevel() + 1 > GameData.get().getFightBalance().getMaxShovelLevel()) {
			return;
		}
		// Below missions level 3 no blade upgrade notification is shown.
		if (missionsData.getLevel() < 3) {
			return;
		}

		MissionsManager missionsManager = API.get(MissionsManager.class);
		ShovelUpgradeManager.BladeUpgradeState currentBladeUpgradeState = missionsManager.getShovelUpgradeManager().getCurrentBladeUpgradeState();
		// While an upgrade is running the count stays 0 until a later state change triggers a
		// refresh.
		if (currentBladeUpgradeState == ShovelUpgradeManager.BladeUpgradeState.UPGRADING) {
			return;
		}

		if (currentBladeUpgradeState == ShovelUpgradeManager.BladeUpgradeState.CAN_UPGRADE) {
			// CAN_UPGRADE counts only when the purchase is possible, and the method returns either
			// way so the claim check is skipped.
			if (ShovelUpgradeManager.canPurchaseBladeUpgrade()) {
				this.notificationCount++;
			}
			return;
		}

		// CAN_CLAIM counts without any affordability check; any other state leaves the count at 0.
		if (currentBladeUpgradeState == ShovelUpgradeManager.BladeUpgradeState.CAN_CLAIM) {
			this.notificationCount++;
		}
	}
}
