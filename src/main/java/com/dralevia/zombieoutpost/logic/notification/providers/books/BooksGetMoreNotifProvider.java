/*
 * Groups the three book draw-cost badges under one provider. The constructor registers the nested
 * base, special and RV draw providers as dependencies of this provider with NotificationsManager.
 * Base and special draws use the ABasicCostNotificationProvider base at RED priority. The RV draw
 * uses LimitedRwNotificationProvider at ORANGE. Each nested class only supplies its cost from a
 * static BooksManager accessor.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.books;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.ABasicCostNotificationProvider;

public class BooksGetMoreNotifProvider extends ANotificationProvider {
    public BooksGetMoreNotifProvider() {
        // Dependencies are named by class, so NotificationsManager resolves the nested provider
        // instances itself.
        NotificationsManager.addDependency(this, BooksGetMoreNotifProvider.BaseDraw.class);
        NotificationsManager.addDependency(this, BooksGetMoreNotifProvider.SpecialDraw.class);
        NotificationsManager.addDependency(this, BooksGetMoreNotifProvider.RVDraw.class);
    }

    public static class BaseDraw extends ABasicCostNotificationProvider {
        public BaseDraw() {
            minPriority = INotificationProvider.Priority.RED;
        }

        @Override
        public Cost<ICurrency> getCost() {
            // The cost is looked up each time it is asked for, so a cost change in BooksManager is
            // seen on the next update.
            return BooksManager.getBaseDrawCost();
        }
    }

    public static class SpecialDraw extends ABasicCostNotificationProvider {
        public SpecialDraw() {
            minPriority = INotificationProvider.Priority.RED;
        }

        @Override
        public Cost<ICurrency> getCost() {
            return BooksManager.getSpecialDrawCost();
        }
    }

    public static class RVDraw extends LimitedRwNotificationProvider {
        public RVDraw() {
            // The RV draw gets ORANGE instead of the RED used by the two other draws.
            minPriority = INotificationProvider.Priority.ORANGE;
        }

        @Override
        public Cost<ICurrency> getCost() {
            return BooksManager.getRwDrawCost();
        }
    }
}
