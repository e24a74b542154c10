/*
 * An owned pet: its name plus a level and a quantity, saved to and loaded from JSON. Rarity, icon,
 * title and full data are not stored here. Each getter looks them up by name in PetsManager's item
 * data on every call, so that data must be loaded before these getters are used. The rarity
 * ordinal, level and quantity feed generic sorters through HasRarity, HasLevel and HasQuantity.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class Pet implements Json.Serializable, HasRarity, HasLevel, HasQuantity {
    /**
     * Level and quantity are held in ProtectedLong wrappers and read back as ints.
     */
    private final ProtectedLong level = new ProtectedLong(0);
    private final ProtectedLong quantity = new ProtectedLong(0);

    private String name;

    public Pet() {
    }

    public Pet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DrawRarity getRarity() {
        PetItemData itemData = PetsManager.getItemData(name);
        return itemData.getRarity();
    }

    public Drawable getIcon() {
        PetItemData itemData = PetsManager.getItemData(name);
        return itemData.getIcon();
    }

    public String getTitle() {
        PetItemData itemData = PetsManager.getItemData(name);
        return itemData.getTitle();
    }

    public PetItemData getData() {
        return PetsManager.getItemData(name);
    }


    @Override
    public void read(Json json, JsonValue jsonData) {
        // The name is read from the short key "n", matching write. A missing quantity or level
        // loads as 0.
        this.name = jsonData.getString("n");
        this.quantity.set(jsonData.getInt("quantity", 0));
        this.level.set(jsonData.getInt("level", 0));
    }

    @Override
    public void write(Json json) {
        json.writeValue("n", this.name);
        json.writeValue("level", level.getAsInt());
        json.writeValue("quantity", this.quantity.getAsInt());
    }

    @Override
    public int getLevel() {
        return this.level.getAsInt();
    }

    @Override
    public int getQuantity() {
        return this.quantity.getAsInt();
    }

    @Override
    public void setQuantity(int quantity) {
        // Negative quantities are clamped, so setQuantity(-3) stores 0.
        this.quantity.set(Math.max(0, quantity));
    }

    public void setLevel(int level) {
        this.level.set(level);
    }

    @Override
    public int getRarityOrdinal() {
        return getRarity().getRarityNumber();
    }


    @Override
    public String toString() {
        // Rarity is printed as UNKNOWN when the looked-up item data has no rarity.
        return "Pet{" +
                "name='" + name + '\'' +
                ", level=" + level.getAsInt() +
                ", quantity=" + quantity.getAsInt() +
                ", rarity=" + (getRarity() != null ? getRarity().name() : "UNKNOWN") +
                '}';
    }
}
