/*
 * Stores the player's peaceful gear inventory as stacks, one per identifier and level pair.
 * groupItems keeps the stacks in order for listing and saving, while hashMap indexes the same
 * objects by hash(identifier, level) for lookup. addItem, removeItem and read keep the two in
 * step. Only the list is written to JSON, and read rebuilds the index from it.
 */
package com.dralevia.zombieoutpost.data.gears.save;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;

import java.util.Iterator;

public class PeacefulGearSaveData implements Json.Serializable {

    private final Array<ItemSaveData> groupItems = new Array<>();
    private final LongMap<ItemSaveData> hashMap = new LongMap<>();

    public ItemSaveData addItem(String identifier, float level) {
        ItemSaveData data;
        long hash = hash(identifier, level);

        // A new stack is created only for an unseen key, and either way the stack's count is then
        // incremented once.
        if (!hashMap.containsKey(hash)) {
            data = new ItemSaveData(identifier, level);
            groupItems.add(data);
            hashMap.put(hash, data);
        }
        data = hashMap.get(hash);
        data.increment();
        return data;
    }

    public void removeItem(String identifier, float level) {
        long hash = hash(identifier, level);
        ItemSaveData data = hashMap.get(hash);

        if (data == null) return;

        data.decrement();

        // The stack leaves both the list and the index once its count drops to zero or below.
        if (data.getCount() <= 0) {
            hashMap.remove(hash);
            groupItems.removeValue(data, false);
        }

    }

    public ItemSaveData setLevel(ItemSaveData data, float level) {
        if (data.getLevel() == level) return data;

        // An equipped stack is rekeyed in place, so the equipped-gear reference keeps pointing at
        // the same object.
        if (isEquipped(data)) {
            hashMap.remove(hash(data.getIdentifier(), data.getLevel()));
            data.setLevel(level);
            hashMap.put(hash(data.getIdentifier(), level), data);
            return data;
        }

        String id = data.getIdentifier();

        // Otherwise one unit moves from the old-level stack to the stack at the new level, and
        // that stack is returned.
        removeItem(id, data.getLevel());

        return addItem(id, level);
    }

    public boolean isEquipped(ItemSaveData data) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        return playerData.getEquippedPeacefulGear().containsValue(data, false);
    }

    public Array<ItemSaveData> getItemGroups() {
        return groupItems;
    }

    public boolean hasItem(String identifier) {
        for (ItemSaveData data : groupItems) {
            // Blueprint stacks do not count as owning the item.
            if(!data.isBlueprint()) {
                if(data.getIdentifier().equals(identifier)) {
                    return true;
                }
            }
        }

        return false;
    }

    public ItemSaveData search(String identifier, float level) {
        return hashMap.get(hash(identifier, level));
    }

    @Override
    public void write(Json json) {
        json.writeValue("inv", groupItems, Array.class);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        JsonValue invData = jsonData.get("inv");

        groupItems.clear();
        hashMap.clear();

        // A missing or non-array inventory leaves both collections empty.
        if(invData == null) return;
        if(!invData.isArray()) return;

        Iterator<JsonValue> iterator = invData.iterator();
        while (iterator.hasNext()) {
            JsonValue itemData = iterator.next();

            ItemSaveData saveData = json.readValue(ItemSaveData.class, itemData);

            groupItems.add(saveData);

            long hash = hash(saveData.getIdentifier(), saveData.getLevel());
            hashMap.put(hash, saveData);
        }
    }

    public static long hash(String identifier, float level) {
        // Example: level 1.0f contributes its bit pattern 1065353216, which is added to the
        // identifier's hash times 31.
        return identifier.hashCode() * 31L + Float.floatToIntBits(level);
    }

    public void checkForDedItems() {
        ObjectMap<String, PeacefulGearItemData> itemMap = GameData.get().getPeacefulGearGameData().getItemMap();
        Array<ItemSaveData> deadItems = new Array<>();
        // Dead stacks are collected first so that groupItems is not modified while it is being
        // iterated.
        for (ItemSaveData groupItem : getItemGroups()) {
            if(!itemMap.containsKey(groupItem.getIdentifier())) {
                deadItems.add(groupItem);
            }
        }
        for (ItemSaveData deadItem : deadItems) {
            // removing decrements the count, so take it up front
            int count = deadItem.getCount();
            for (int i = 0; i < count; i++) {
                removeItem(deadItem.getIdentifier(), deadItem.getLevel());
            }
        }
    }
}
