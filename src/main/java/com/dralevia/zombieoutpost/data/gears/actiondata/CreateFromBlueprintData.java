/*
 * Holds the inputs of one create-from-blueprint action, the chosen blueprint item and a list of
 * backpack items used, and reset empties both so a pooled instance starts blank.
 */
package com.dralevia.zombieoutpost.data.gears.actiondata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.data.ItemSaveData;

public class CreateFromBlueprintData implements Pool.Poolable {

    private ItemSaveData chosenItem;
    private Array<ItemSaveData> itemsUsedFromBackpack = new Array<>();

    public ItemSaveData getBlueprint() {
        return chosenItem;
    }

    public void setBlueprint(ItemSaveData data) {
        this.chosenItem = data;
    }

    /**
     * Returns the live list, which callers fill directly and which reset clears.
     */
    public Array<ItemSaveData> getItemsUsed() {
        return itemsUsedFromBackpack;
    }


    @Override
    public void reset() {
        chosenItem = null;
        itemsUsedFromBackpack.clear();
    }
}
