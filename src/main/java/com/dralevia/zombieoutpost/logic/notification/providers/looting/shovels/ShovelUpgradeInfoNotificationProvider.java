/*
 * Parent provider with no count logic of its own. Its constructor declares it dependent on the
 * blade upgrade and handle upgrade providers through NotificationsManager.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class ShovelUpgradeInfoNotificationProvider extends ANotificationProvider {
	public ShovelUpgradeInfoNotificationProvider() {
		NotificationsManager.addDependency(this, ShovelUpgradeNotificationProvider.class);
		NotificationsManager.addDependency(this, HandleUpgradeNotificationProvider.class);
	}
}
