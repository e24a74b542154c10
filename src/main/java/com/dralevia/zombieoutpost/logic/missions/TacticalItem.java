/*
 * Represents one owned tactical item: its name plus level and quantity held in ProtectedLong
 * holders, written to and read from JSON, with rarity, icon and title looked up from the item data
 * by name on each call.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;

public class TacticalItem implements Json.Serializable, HasRarity, HasLevel, HasQuantity {
    private String name;
    private final ProtectedLong level = new ProtectedLong(0);
    private final ProtectedLong quantity = new ProtectedLong(0);

    public TacticalItem(String name) {
        this.name = name;
    }

    public TacticalItem() {
    }

    public String getName() {
        return name;
    }

    /**
     * Each call looks the item data up again by name, so the name has to resolve through
     * TacticalsManager.
     */
    public DrawRarity getRarity() {
        return TacticalsManager.getItemData(name).getRarity();
    }

    public Drawable getIcon() {
        return TacticalsManager.getItemData(name).getIcon();
    }

    public String getTitle() {
        return TacticalsManager.getItemData(name).getTitle();
    }


    @Override
    public void read(Json json, JsonValue jsonData) {
        // The name uses the short key n; a missing level or quantity reads as 0.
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

    @Override
    public int getQuantity() {
        return quantity.getAsInt();
    }

    /**
     * Negative quantities are stored as 0; setLevel does no such clamping.
     */
    @Override
    public void setQuantity(int quantity) {
        this.quantity.set(Math.max(0, quantity));
    }

    public void setLevel(int level) {
        this.level.set(level);
    }

    /**
     * Rarity goes through the same name lookup and yields the rarity number that HasRarity callers
     * compare.
     */
    @Override
    public int getRarityOrdinal() {
        return getRarity().getRarityNumber();
    }
}
