/*
 * Groups the three ways of drawing tacticals under one parent provider. The constructor registers
 * the base, special and RV draw providers with NotificationsManager as dependencies. The parent
 * adds no logic of its own beyond ANotificationProvider. Each nested provider only supplies its
 * cost, read from TacticalsManager through a static call, and leaves the rest to its base class.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.universal.ABasicCostNotificationProvider;

public class TacticalsGetMoreNotifProvider extends ANotificationProvider  {

    public TacticalsGetMoreNotifProvider() {

        // Dependencies are given by class, and the nested types below are the ones listed here.
        NotificationsManager.addDependency(this, BaseDraw.class);
        NotificationsManager.addDependency(this, SpecialDraw.class);
        NotificationsManager.addDependency(this, RVDraw.class);
    }

    public static class BaseDraw extends ABasicCostNotificationProvider {

        public BaseDraw() {
            minPriority = INotificationProvider.Priority.RED;
        }

        @Override
        public Cost<ICurrency> getCost() {
            // Read through a static call on each evaluation, so a changed base draw cost is seen
            // on the next refresh.
            return TacticalsManager.getBaseDrawCost();
        }
    }

    public static class SpecialDraw extends ABasicCostNotificationProvider {


        public SpecialDraw() {
            minPriority = INotificationProvider.Priority.RED;
        }

        @Override
        public Cost<ICurrency> getCost() {
            return TacticalsManager.getSpecialDrawCost();
        }
    }

    /**
     * Unlike the other two draws, this one derives from LimitedRwNotificationProvider and starts
     * at ORANGE instead of RED.
     */
    public static class RVDraw extends LimitedRwNotificationProvider {


        public RVDraw() {
            minPriority = INotificationProvider.Priority.ORANGE;
        }

        @Override
        public Cost<ICurrency> getCost() {
            return TacticalsManager.getRwDrawCost();
        }


    }



}
