/*
 * Builds the looting page notification from several child providers, plus a nested provider that
 * groups the loot and pending-loot notifications. The outer constructor registers its children as
 * dependencies. updateNotificationCount then sets the outer count to a negated value: minus the
 * home-base looting count, or minus the whole dependencyNotificationCount when important home-base
 * tasks or home-base looting notifications exist. The nested LootingNotificationProvider listens
 * for shovel currency, navigation, loot start and finish, and loot-queue events, and on each asks
 * NotificationsManager to refresh its two children.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.MissionItemLootFinishedEvent;
import com.dralevia.zombieoutpost.events.MissionItemLootStartedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.loot.AddedToLootQueueEvent;
import com.dralevia.zombieoutpost.events.missions.loot.RemovedFromLootQueueEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.HomeBaseImportantTasksNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LootingHomeBaseNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.drones.DronesNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.LootNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.LootPendingNotification;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.ShovelUpgradeInfoNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsNotificationProvider;
import com.dralevia.zombieoutpost.pets.notification.PetsNotificationProvider;

public class LootingPageNotificationProvider extends ANotificationProvider {

	public LootingPageNotificationProvider() {
		// Fetched here but not added as a dependency; updateNotificationCount reads its count
		// directly.
		NotificationsManager.getNotification(HomeBaseImportantTasksNotificationProvider.class);

		// This provider is both a dependency and read directly in updateNotificationCount, where
		// its count is negated.
		NotificationsManager.addDependency(this, LootingHomeBaseNotificationProvider.class);

		// Tactical notifications
		NotificationsManager.addDependency(this, TacticalsNotificationProvider.class);

		// Pets notifications
		NotificationsManager.addDependency(this, PetsNotificationProvider.class);

		// Shovel upgradable notification
		NotificationsManager.addDependency(this, ShovelUpgradeInfoNotificationProvider.class);

		// Start looting notification.
		NotificationsManager.addDependency(this, LootingNotificationProvider.class);

		// New skin unlocked notification
		NotificationsManager.addDependency(this, NewSkinUnlockedNotificationProvider.class);

		// Drone notifications
		NotificationsManager.addDependency(this, DronesNotificationProvider.class);
	}

	@Override
	public void updateNotificationCount() {
		// Read once and used both for the default value and for the condition below.
		int fFarmNotification = NotificationsManager.getNotification(LootingHomeBaseNotificationProvider.class).getNotificationCount();

		// This value survives only when neither condition below holds, so fFarmNotification must
		// be at most zero; with a count of 0, the result is 0.
		this.notificationCount = -fFarmNotification;

		// Example: important tasks 1, home-base looting 0 and dependencyNotificationCount 5 give
		// -5; home-base looting 2 with dependencyNotificationCount 7 gives -7.
		if (NotificationsManager.getNotification(HomeBaseImportantTasksNotificationProvider.class).getNotificationCount() > 0 || fFarmNotification > 0) {
			notificationCount = -dependencyNotificationCount;
		}
	}

	/**
	 * Parent for the loot and pending-loot providers. It only refreshes those two children when
	 * loot-related events arrive and does not override updateNotificationCount.
	 */
	public static class LootingNotificationProvider extends ANotificationProvider implements EventListener {

		public LootingNotificationProvider() {
			NotificationsManager.addDependency(this, LootNotificationProvider.class);
			NotificationsManager.addDependency(this, LootPendingNotification.class);

			// Registered in the constructor, so event handling starts for every instance created.
			EventModule eventModule = API.get(EventModule.class);
			eventModule.registerEventListener(this);
		}

		@EventHandler
		public void onMissionCurrencyChanged(MissionCurrencyChangedEvent e) {
			// Only LOOT_SHOVEL matters; changes to other mission currencies leave both children
			// untouched.
			if (e.getCurrencyType() == CustomCurrency.LOOT_SHOVEL) {
				// Every handler refreshes the same pair in the same order, loot first and then
				// pending loot.
				NotificationsManager.updateNotificationState(LootNotificationProvider.class);
				NotificationsManager.updateNotificationState(LootPendingNotification.class);
			}
		}

		/**
		 * Despite its name, this handler runs on every NavigationCompletedEvent.
		 */
		@EventHandler
		public void onLevelStarted(NavigationCompletedEvent e) {
			NotificationsManager.updateNotificationState(LootNotificationProvider.class);
			NotificationsManager.updateNotificationState(LootPendingNotification.class);
		}

		/**
		 * A loot item starting, and in the next handler finishing, triggers the same pair of
		 * refreshes.
		 */
		@EventHandler
		public void onLootStarted(MissionItemLootStartedEvent e) {
			NotificationsManager.updateNotificationState(LootNotificationProvider.class);
			NotificationsManager.updateNotificationState(LootPendingNotification.class);
		}

		@EventHandler
		public void onLootFinished(MissionItemLootFinishedEvent e) {
			NotificationsManager.updateNotificationState(LootNotificationProvider.class);
			NotificationsManager.updateNotificationState(LootPendingNotification.class);
		}

		/**
		 * The two queue handlers share a name and differ only by event type, so adding and
		 * removing queue entries each refresh both children.
		 */
		@EventHandler
		public void onLootQueueChanged(AddedToLootQueueEvent e) {
			NotificationsManager.updateNotificationState(LootNotificationProvider.class);
			NotificationsManager.updateNotificationState(LootPendingNotification.class);
		}

		@EventHandler
		public void onLootQueueChanged(RemovedFromLootQueueEvent e) {
			NotificationsManager.updateNotificationState(LootNotificationProvider.class);
			NotificationsManager.updateNotificationState(LootPendingNotification.class);
		}

	}
}
