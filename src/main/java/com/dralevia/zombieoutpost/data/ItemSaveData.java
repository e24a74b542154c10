/*
 * Saved state of one peaceful gear item (identifier, level, stack count and lock flag), serialised
 * with short JSON keys. Rarity, slot and token status are looked up from GameData by identifier on
 * each call, and max level, profit boost and weight come from the peaceful gear balance for that
 * rarity and level. A negative level marks a blueprint. Each instance carries a random id used as
 * its booster owner id.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.protectedint.ProtectedDouble;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemSaveData implements Json.Serializable, IBoosterOwner, Comparable<ItemSaveData> {

    private static final Logger log = LoggerFactory.getLogger(ItemSaveData.class);

    private final ProtectedDouble level = new ProtectedDouble(0);
    private String identifier;
    /**
     * Regenerated on every load and never written, so the booster owner id changes after each
     * reload.
     */
    transient String uniqueBoosterID = UUID.randomUUID().toString();
    private int count;
    private boolean locked;

    public ItemSaveData() {

    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getCount() {
        return count;
    }

    public ItemSaveData(String identifier, float level) {
        this();
        this.identifier = identifier;

        this.level.set(level);
    }

    @Override
    public void write(Json json) {
        // These keys must match load(); renaming one makes existing saves fall back to that
        // field's default.
        json.writeValue("i", this.identifier);
        json.writeValue("l", this.level.getAsFloat());
        json.writeValue("c", this.count);
        json.writeValue("lck", this.locked);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        load(jsonData);
    }

    public void load(JsonValue jsonData) {
        this.identifier = jsonData.getString("i", null);
        this.level.set(jsonData.getFloat("l", 0f));
        // A missing count reads as 1, while an instance made by either constructor starts at 0.
        this.count = jsonData.getInt("c", 1);
        this.locked = jsonData.getBoolean("lck", false);
        this.uniqueBoosterID = UUID.randomUUID().toString();
    }

    public void setLevel(float level) {
        this.level.set(level);
    }



    @Override
    public String getOwnerId() {
        return this.uniqueBoosterID;
    }

    public float getLevel() {
        return this.level.getAsFloat();
    }

    public void increment() {
        this.count += 1;
    }

    public void decrement() {
        this.count -= 1;
    }

    public PeacefulGearItemData getPeacefulGearItemData() {
        return GameData.get().getPeacefulItemDataOrDefault(identifier);
    }

    public PeacefulRarity getRarity() {
        return this.getPeacefulGearItemData().getRarity();
    }

    public int getMaxLevel() {
        return GameData.get().getPcb().getItemMaxLevel(this.getRarity());
    }

    public float getGlobalProfitBoost() {
        return GameData.get().getPcb().getItemProfitPercent(getRarity(), getLevel());
    }

    public PeacefulGearSlot getSlot() {
        GameData gameData = API.get(GameData.class);

        PeacefulGearItemData peacefulGearItemData = gameData.getItemMap().get(this.identifier);
        // Unlike getPeacefulGearItemData, which uses the default-returning lookup, this logs and
        // returns null for an unknown identifier, so callers must handle null.
        if (peacefulGearItemData == null) {
            log.error("Item {} not found in item map", this.identifier);
            return null;
        }
        return peacefulGearItemData.getGearSlot();
    }

    public float getWeight() {
        PeacefulGearBalance pcb = GameData.get().getPcb();
        if(isBlueprint()) {
            // A blueprint weighs a third of a level-0 item of the same rarity; a level-0 weight of
            // 9 gives 3.
            return pcb.getItemWeight(getRarity(), 0) / 3;
        }
        return pcb.getItemWeight(this.getRarity(), this.level.getAsFloat());
    }

    public boolean isBlueprint() {
        return this.level.getAsFloat() < 0;
    }

    public boolean isToken() {
        return this.getPeacefulGearItemData().isToken();
    }

    @Override
    public int compareTo(ItemSaveData otherSaveData) {
        // Arguments are swapped so sorting puts higher rarity ordinals first.
        return Integer.compare(otherSaveData.getPeacefulGearItemData().getRarity().ordinal(), this.getPeacefulGearItemData().getRarity().ordinal());
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return identifier + ":" + getLevel();
    }
}
