/*
 * Holds customer spawn settings: entry and exit points, an unlock count starting at zero, and two
 * lists of order-slot names, one for served orders and one for self-service.
 */
package com.dralevia.zombieoutpost.game.data;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import lombok.Data;

@Data
public class CustomerSpawnData {
    private LocationWithFloat spawnLocation;
    private LocationWithFloat exitLocation;
    private int unlockCount = 0;
    private Array<String> orderSlotFilters = new Array<>();
    private Array<String> selfServiceOrderFilters = new Array<>();

    public void setOrderSlotFilters(String[] orderSlotFilters) {
        this.orderSlotFilters.addAll(orderSlotFilters);
    }

    /**
     * Appends to selfServiceOrderFilters, so repeated calls add to the existing entries.
     */
    public void setSelfOrderSlotFilters(String[] orderSlotFilters) {
        this.selfServiceOrderFilters.addAll(orderSlotFilters);
    }
}
