/*
 * Represents a tactical item with an enhancement count and a quantity held in a ProtectedLong.
 * read and write add these two values under "ascensionCount" and "quantity" to the superclass's
 * JSON fields. Rarity is fixed at EPIC, and active stats are always a new empty map.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;

@Deprecated
public class MTacticalItem extends AMQItem {

    private int enhancementCount;
    private ProtectedLong quantity;

    private static ObjectFloatMap<MStat> tmp = new ObjectFloatMap<>();

    public MTacticalItem() {
        // An instance that has not been loaded yet reports a quantity of -1. A save without the
        // key loads as 0.
        quantity = new ProtectedLong(-1);
    }

    public int getEnhancementCount() {
        return enhancementCount;
    }

    public void setEnhancementCount(int ascensionCount) {
        this.enhancementCount = ascensionCount;
    }

    public ProtectedLong getQuantity() {
        return quantity;
    }

    public DrawRarity getRarity() {
        return DrawRarity.EPIC;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public ObjectFloatMap<MStat> getActiveStats() {
        return new ObjectFloatMap<>();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);
        this.enhancementCount = jsonData.getInt("ascensionCount", 0);
        // Quantity is written as a long but read with getInt, so it round-trips unchanged only
        // within int range. A new ProtectedLong replaces the old one, so any reference taken
        // earlier from getQuantity stops tracking this item.
        this.quantity = new ProtectedLong(jsonData.getInt("quantity", 0));
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("ascensionCount", enhancementCount);
        json.writeValue("quantity", quantity.get());
    }
}
