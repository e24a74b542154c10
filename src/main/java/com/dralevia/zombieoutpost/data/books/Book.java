/*
 * Holds one owned book's player state: a name key plus a level and a quantity, both kept in
 * ProtectedLong holders. Rarity, icon and title are not stored here. Each call looks them up by
 * name through BooksManager, so those getters need the book catalogue to be loaded first. Saving
 * uses the short key "n" for the name, along with "level" and "quantity".
 */
package com.dralevia.zombieoutpost.data.books;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;

import java.util.UUID;

public class Book implements Json.Serializable, IBoosterOwner, HasRarity, HasLevel, HasQuantity {

    private final ProtectedLong level = new ProtectedLong(0);
    private final ProtectedLong quantity = new ProtectedLong(0);
    /**
     * A new random value is made for each instance and write never saves it. A book read back from
     * a save therefore gets a different owner id, and anything keyed on getOwnerId only lasts as
     * long as this object.
     */
    private final transient String boosterId = UUID.randomUUID().toString();

    private String name;

    public Book() {}

    public String getName() {
        return name;
    }

    public Book(String name) {
        this();
        this.name = name;
    }

    /**
     * Nothing is cached, so each call repeats the catalogue lookup by name.
     */
    public DrawRarity getRarity() {
        return BooksManager.getItemData(name).getRarity();
    }
    public Drawable getIcon() {
        return BooksManager.getItemData(name).getIcon();
    }
    public String getTitle() {
        return BooksManager.getItemData(name).getTitle();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {

        name = jsonData.getString("n");
        // Missing keys default to 0, so an entry saved without quantity or level loads with both
        // at zero.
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

    @Override
    public int getQuantity() {
        return quantity.getAsInt();
    }

    @Override
    public void setQuantity(int amount) {
        // Negative amounts are clamped, so setQuantity(-3) stores 0, while setLevel below stores
        // its argument unchanged.
        quantity.set(Math.max(0, amount));
    }

    public void setLevel(int level) {
        this.level.set(level);
    }
    @Override
    public int getRarityOrdinal() {
        // Sorters compare books by the rarity's number, taken from the catalogue entry.
        return getRarity().getRarityNumber();
    }

    @Override
    public String getOwnerId() {
        return boosterId;
    }

    @Override
    public String toString() {
        // When rarity is non-null, getRarity runs twice, which means two catalogue lookups for a
        // single string.
        return "Book{" +
                "name='" + name + '\'' +
                ", level=" + level.getAsInt() +
                ", quantity=" + quantity.getAsInt() +
                ", rarity=" + (getRarity() != null ? getRarity().name() : "UNKNOWN") +
                ", boosterId='" + boosterId + '\'' +
                '}';
    }
}
