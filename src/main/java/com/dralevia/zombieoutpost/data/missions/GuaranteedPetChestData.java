/*
 * Holds the display and cost settings of one pet chest offer: id, skin, cost and background color,
 * with Lombok @Data generating accessors, equality and setters. getChestData turns the stored id
 * into the full chest definition.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;

import lombok.Data;

@Data
public class GuaranteedPetChestData {

    private String chestId;

    private String chestSkin;

    private Cost<ICurrency> cost;

    private Color backgroundColor;

    public GuaranteedPetChestData(String chestId, String chestSkin, Cost<ICurrency> cost, Color backgroundColor) {
        this.chestId = chestId;
        this.chestSkin = chestSkin;
        this.cost = cost;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Looks the id up in the global game data on every call, with nothing cached, so the result
     * follows the chest map's current contents.
     */
    public ChestData getChestData () {
        return GameData.get().getChestMap().get(chestId);
    }
}
