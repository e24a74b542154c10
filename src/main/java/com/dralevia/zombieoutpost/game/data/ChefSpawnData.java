/*
 * Holds the spawn settings for a chef-type person: where it appears, its person type (a combined
 * worker unless set), and the item and order-slot names it is filtered to.
 */
package com.dralevia.zombieoutpost.game.data;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import com.dralevia.zombieoutpost.game.gamelogic.people.PersonType;
import lombok.Data;

@Data
public class ChefSpawnData {
    private LocationWithFloat spawnLocation;
    private PersonType personType = PersonType.COMBINED_WORKER;
    private Array<String> itemFilters = new Array<>();
    private Array<String> orderSlotFilters = new Array<>();

    /**
     * Appends rather than replaces, so repeated calls add to the existing entries.
     */
    public void setItems(String[] items) {
        itemFilters.addAll(items);
    }
    public void setOrderSlotFilters(String[] orderSlotFilters) {
        this.orderSlotFilters.addAll(orderSlotFilters);
    }
}
