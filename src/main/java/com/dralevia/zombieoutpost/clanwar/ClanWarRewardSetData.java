/*
 * Wraps the list of reward items found under the "items" array of a JSON object, and keeps the
 * object as rawData. load resets first, then parses each array child into a new item in JSON
 * order. A null object or a missing array gives an empty list.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarRewardSetData implements Pool.Poolable {
    /**
     * The list is final, so a reference taken from getItems sees the list refilled in place by
     * later loads.
     */
    private final Array<ClanWarRewardItemData> items = new Array<>();
    private JsonValue rawData;

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public Array<ClanWarRewardItemData> getItems() {
        return items;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    public void load(JsonValue data) {
        reset();
        if (data == null) {
            return;
        }

        rawData = data;
        loadItems(data.get("items"));
    }

    @Override
    public void reset() {
        items.clear();
        rawData = null;
    }

    private void loadItems(JsonValue itemsNode) {
        for (JsonValue itemNode = itemsNode == null ? null : itemsNode.child; itemNode != null; itemNode = itemNode.next) {
            ClanWarRewardItemData itemData = new ClanWarRewardItemData();
            itemData.load(itemNode);
            items.add(itemData);
        }
    }
}
