/*
 * Top-level funds badge with no count logic of its own. It registers six providers as dependencies
 * in NotificationsManager: the four AFundNotificationProvider subclasses in this package, plus the
 * harbor pass and shovel fund providers from the harborpass package.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.funds;

import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.HarborPassNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.funds.harborpass.ShovelFundNotificationProvider;

public class FundsNotificationProvider extends ANotificationProvider {

    public FundsNotificationProvider () {
        // Dependencies are registered in the constructor, so creating the instance wires them up.
        NotificationsManager.addDependency(this, TravelFundNotificationProvider.class);
        NotificationsManager.addDependency(this, ZombieHuntFundNotificationProvider.class);
        NotificationsManager.addDependency(this, VeteranFundNotificationProvider.class);
        NotificationsManager.addDependency(this, HarborPassNotificationProvider.class);
        NotificationsManager.addDependency(this, ShovelHandleFundNotificationProvider.class);
        NotificationsManager.addDependency(this, ShovelFundNotificationProvider.class);
    }

}
