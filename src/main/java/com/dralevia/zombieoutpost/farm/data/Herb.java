/*
 * Stores one herb's name with its level and quantity in ProtectedLong fields, which are read and
 * written as ints. Rarity is not stored: getRarity looks it up on each call through FarmManager by
 * name, and getRarityOrdinal turns a missing rarity into 0 for sorting. The owner id for boosters
 * is a fresh random UUID per instance, so it is never saved.
 */
package com.dralevia.zombieoutpost.farm.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;

import java.util.UUID;

/**
 * Saved inventory (or cart) entry for one herb. Static data such as rarity is looked up by name
 * through FarmManager, so only the name, level and quantity are stored.
 */
public class Herb implements Json.Serializable, IBoosterOwner, HasRarity, HasLevel, HasQuantity {

    /**
     * Both counters start at 0, which is the state of a new Herb and of a cart entry read from a
     * save.
     */
    private final ProtectedLong level = new ProtectedLong(0);
    private final ProtectedLong quantity = new ProtectedLong(0);
    /**
     * Transient and random per instance, like the book booster ids.
     */
    private final transient String boosterId = UUID.randomUUID().toString();

    private String name;

    public Herb() {}

    public Herb(String name) {
        // The no-argument constructor is kept for JSON reading, which creates the object first and
        // then fills it in read().
        this();
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the herb's name has no item data.
     */
    public DrawRarity getRarity() {
        // The lookup runs on every call and is never cached, so changes to the item data show up
        // at once.
        HerbItemData itemData = FarmManager.getItemData(name);
        return itemData == null ? null : itemData.getRarity();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // "n" is required. Quantity and level fall back to 0 when a save lacks them.
        name = jsonData.getString("n");
        quantity.set(jsonData.getInt("quantity", 0));
        level.set(jsonData.getInt("level", 0));
    }

    @Override
    public void write(Json json) {
        json.writeValue("n", name);
        json.writeValue("level", level.getAsInt());
        json.writeValue("quantity", quantity.getAsInt());
    }

    @Override
    public int getLevel() {
        return level.getAsInt();
    }

    public void setLevel(int level) {
        // Unlike setQuantity, this stores the value as given, including negative values.
        this.level.set(level);
    }

    @Override
    public int getQuantity() {
        return quantity.getAsInt();
    }

    @Override
    public void setQuantity(int amount) {
        // Negative amounts are stored as 0.
        quantity.set(Math.max(0, amount));
    }

    @Override
    public int getRarityOrdinal() {
        DrawRarity rarity = getRarity();
        // A herb with no item data sorts as ordinal 0.
        return rarity == null ? 0 : rarity.getRarityNumber();
    }

    @Override
    public String getOwnerId() {
        // A herb read from a save gets a new id, so anything keyed by this id does not carry over
        // from one load to the next.
        return boosterId;
    }

    @Override
    public String toString() {
        return "Herb{name='" + name + "', level=" + level.getAsInt() + ", quantity=" + quantity.getAsInt() + '}';
    }
}
