/*
 * Describes a drop-off point: a world position for items, separate drop-off and pickup spots, and
 * the order slots and item names it accepts.
 */
package com.dralevia.zombieoutpost.game.data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import lombok.Data;

@Data
public class OrderDropoffData {

    private Vector2 itemLocation;
    private LocationWithFloat dropOffItemLocation;
    private LocationWithFloat pickupItemLocation;
    private Array<String> orderSlots = new Array<>();
    private Array<String> itemFilter = new Array<>();

    /**
     * Appends each name to itemFilter and keeps earlier entries.
     */
    public void setItems(String[] items) {
        itemFilter.addAll(items);
    }
}
