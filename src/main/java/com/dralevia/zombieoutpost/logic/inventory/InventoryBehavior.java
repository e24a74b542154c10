/*
 * Looks up inventory items and their data by string id, and exposes the full map from id to data.
 */
package com.dralevia.zombieoutpost.logic.inventory;

import com.badlogic.gdx.utils.ObjectMap;

public interface InventoryBehavior<T extends Object, G extends Object>{
    T getItem(String id);
    G getItemData(String id);

    ObjectMap<String, G> getItemMap();
    String getItemName(T id);

    boolean hasItem(String id);
}
