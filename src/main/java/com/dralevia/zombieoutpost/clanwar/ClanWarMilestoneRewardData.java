/*
 * Holds one milestone reward: an id, a numeric requirement, a list of reward items and the JSON it
 * was read from. load resets the object and then reads each value. loadItems turns each child of
 * "items" into a new ClanWarRewardItemData, in JSON order.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarMilestoneRewardData implements Pool.Poolable {

    private String id;
    private int requirement;
    private final Array<ClanWarRewardItemData> items = new Array<>();
    private JsonValue rawData;

    public void setId(String id) {
        this.id = id;
    }

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public void setRequirement(int requirement) {
        this.requirement = requirement;
    }

    public String getId() {
        return id;
    }

    public int getRequirement() {
        return requirement;
    }

    public Array<ClanWarRewardItemData> getItems() {
        return items;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        // This keeps a reference to the JsonValue that was passed in, so it shares that parse tree
        // with the caller.
        rawData = jsonValue;
        id = ClanWarJsonUtils.getString(jsonValue, "id");
        // A missing requirement key gives 0.
        requirement = jsonValue.getInt("requirement", 0);
        loadItems(jsonValue.get("items"));
    }

    @Override
    public void reset() {
        id = null;
        requirement = 0;
        items.clear();
        rawData = null;
    }

    private void loadItems(JsonValue jsonArray) {
        // loadItems walks the linked list of children, so a missing "items" key or an empty array
        // adds nothing. Items are appended to whatever the list already holds, so this depends on
        // reset having cleared it in load.
        JsonValue itemValue = jsonArray == null ? null : jsonArray.child;
        while (itemValue != null) {
            ClanWarRewardItemData item = new ClanWarRewardItemData();
            item.load(itemValue);
            items.add(item);
            itemValue = itemValue.next;
        }
    }

}
