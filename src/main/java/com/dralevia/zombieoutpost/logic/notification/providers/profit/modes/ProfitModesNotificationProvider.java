/*
 * Combines the profit modes badge from three child providers: peaceful gear, books and herbs. The
 * constructor registers each one with NotificationsManager as a dependency of this provider. It
 * has no count logic of its own and uses the inherited behaviour.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.profit.modes;

import com.dralevia.zombieoutpost.farm.notification.HerbsNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.profit.modes.gear.PeacefulGearNotificationProvider;

public class ProfitModesNotificationProvider extends ANotificationProvider {

    public ProfitModesNotificationProvider() {
        NotificationsManager.addDependency(this, PeacefulGearNotificationProvider.class);
        NotificationsManager.addDependency(this, BooksNotificationProvider.class);
        NotificationsManager.addDependency(this, HerbsNotificationProvider.class);
    }
}
