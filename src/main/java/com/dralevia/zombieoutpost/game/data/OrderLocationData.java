/*
 * Describes an order point at a station: where workers take and drop orders, where tips appear,
 * queues of order and collection spots, and filters on items and drop-off names. The first queue
 * entry is treated as the active spot, and getHandOverLocation uses the collection queue when it
 * has entries and otherwise falls back to the order queue.
 */
package com.dralevia.zombieoutpost.game.data;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.game.gamelogic.pathing.LocationWithFloat;
import lombok.Data;

@Data
public class OrderLocationData {

    private String orderLocationName;
    private LocationWithFloat workerOrderLocation;
    private LocationWithFloat workerDropOffLocation;
    private Vector2 tipLocationWorld;
    private Array<LocationWithFloat> orderLocationQueue = new Array<>();
    private Array<LocationWithFloat> collectionLocationQueue = new Array<>();
    private Array<String> validDropOffLocations = new Array<>();
    private Array<String> itemFilter = new Array<>();
    private StationData stationData;
    private boolean ordersCanBeMultiItem;
    private String orderGroup;
    private boolean asm;

    public void setItems(String[] items) {
        itemFilter.addAll(items);
    }

    /**
     * Throws if orderLocationQueue is empty, because libGDX Array.first() needs at least one
     * element.
     */
    public LocationWithFloat getOrderLocation() {
        return orderLocationQueue.first();
    }

    /**
     * Copies the set's names in its iteration order and appends them to any names already held.
     */
    public void setValidDropOffLocations(ObjectSet<String> validDropOffLocations) {
        for (String item : validDropOffLocations) {
            this.validDropOffLocations.add(item);
        }
    }

    public LocationWithFloat getHandOverLocation() {
        if (collectionLocationQueue.size > 0) {
            return collectionLocationQueue.first();
        } else {
            return orderLocationQueue.first();
        }
    }
}
