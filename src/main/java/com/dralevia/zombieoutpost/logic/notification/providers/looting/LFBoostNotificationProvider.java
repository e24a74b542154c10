/*
 * Groups the fight speed, looting speed and shovel reward boost providers under one parent by
 * registering each as a dependency. It overrides no counting and relies entirely on inherited
 * behaviour.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;

public class LFBoostNotificationProvider extends ANotificationProvider {

	public LFBoostNotificationProvider() {
		NotificationsManager.addDependency(this, LFSpeedBoostNotificationProvider.class);
		NotificationsManager.addDependency(this, LFLootingRvBoostNotificationProvider.class);
		NotificationsManager.addDependency(this, LFShovelRewardBoostNotificationProvider.class);
	}
}
