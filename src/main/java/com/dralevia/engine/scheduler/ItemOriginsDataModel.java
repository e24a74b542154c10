/*
 * Maps item names to their origin records, built from each child of a response. Records come from
 * the libGDX pool. setFrom deep-copies another map's records, and reset frees every record back to
 * the pool, so a record fetched with get is valid only until the next reset or setFrom.
 */
package com.dralevia.engine.scheduler;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemOriginsDataModel extends ADataModel {

    static {
        Pooling.DATA_POOL.addPool(ItemOriginsDataModel::new, ItemOriginsDataModel.class);
    }
    private static final Logger log = LoggerFactory.getLogger(ItemOriginsDataModel.class);

    @Getter
    private final ObjectMap<String, ItemOriginDataModel> itemOriginDataMap = new ObjectMap<>();

    @Override
    public void load(JsonValue jsonValue) {
        itemOriginDataMap.clear();
        for (JsonValue itemOriginJsonValue: jsonValue) {

            ItemOriginDataModel tmpOrigin = Pools.obtain(ItemOriginDataModel.class);
            try {
                tmpOrigin.load(itemOriginJsonValue);
            }catch (IllegalArgumentException e) {
                // A malformed child is logged and skipped, so one bad entry does not stop the rest
                // from loading.
                log.error("Failed to load item origin data", e);
                continue;
            }
            // The map is keyed by item name, so a later child with the same name replaces the
            // earlier one.
            itemOriginDataMap.put(tmpOrigin.getItemName(), tmpOrigin);
        }
    }

    public ItemOriginDataModel get(String itemName) {
        // Returns null when no record has that name.
        return itemOriginDataMap.get(itemName);
    }

    public void setFrom(ItemOriginsDataModel other) {
        reset();
        for (ObjectMap.Entry<String, ItemOriginDataModel> entry : other.itemOriginDataMap) {
            itemOriginDataMap.put(entry.key, entry.value.copy());
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (ObjectMap.Entry<String, ItemOriginDataModel> entry : itemOriginDataMap) {
            Pools.free(entry.value);
        }
        itemOriginDataMap.clear();
    }
}
