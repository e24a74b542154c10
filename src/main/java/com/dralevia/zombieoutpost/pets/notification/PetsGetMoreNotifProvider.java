/*
 * Parent notification for getting more pets, made of two nested providers registered as its
 * dependencies: BaseDraw, priced by the base draw cost, and RVDraw, a limited provider priced by
 * the RV draw cost. The parent adds no checks of its own beyond those dependencies.
 */
package com.dralevia.zombieoutpost.pets.notification;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.ABasicCostNotificationProvider;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetsGetMoreNotifProvider extends ANotificationProvider {

    public PetsGetMoreNotifProvider() {
        // Dependencies are given by class, not by instance.
        NotificationsManager.addDependency(this, BaseDraw.class);
        NotificationsManager.addDependency(this, RVDraw.class);
    }

    public static class RVDraw extends LimitedRwNotificationProvider {

        public RVDraw() {
            // RVDraw uses ORANGE as its minimum priority, while BaseDraw uses RED.
            minPriority = INotificationProvider.Priority.ORANGE;
        }

        @Override
        public Cost<ICurrency> getCost() {
            // The cost is fetched from PetsManager on every check rather than stored.
            return PetsManager.getRvDrawCost();
        }
    }

    public static class BaseDraw extends ABasicCostNotificationProvider {

        public BaseDraw() {
            minPriority = INotificationProvider.Priority.RED;
        }

        @Override
        public Cost<ICurrency> getCost() {
            return PetsManager.getBaseDrawCost();
        }
    }

}
