package com.dralevia.zombieoutpost.data;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.JsonReader;

import org.junit.Test;

/**
 * Another player's trade section, as the player info reads it from the player's public data.
 */
public class PlayerPeacefulGearDataTest {

    @Test
    public void tradeProfitIsReadWhenNoPeacefulGearIsEquipped() {
        PlayerPeacefulGearData data = new PlayerPeacefulGearData();
        data.load(new JsonReader().parse("{\"globalLevel\":3,\"tradeProfit\":1.5}"));

        assertEquals("trade profit", 1.5f, data.getTotalProfit(), 0f);
    }
}
