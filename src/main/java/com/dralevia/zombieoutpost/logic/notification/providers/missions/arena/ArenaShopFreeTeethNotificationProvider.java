/*
 * LimitedRwNotificationProvider subclass for the arena shop's free tooth offer; it supplies only
 * the cost that the base class checks.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.missions.arena;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.logic.arena.ArenaShopController;
import com.dralevia.zombieoutpost.logic.notification.providers.LimitedRwNotificationProvider;

public class ArenaShopFreeTeethNotificationProvider extends LimitedRwNotificationProvider {

    @Override
    protected Cost<ICurrency> getCost() {
        ArenaShopController shopController = API.get(ArenaShopController.class);
        return shopController.getShopData().getFreeToothCost();
    }

}
