/*
 * Keeps the player's equipped peaceful gear as items keyed by position, plus a global level and a
 * total trade profit. These are filled from JSON by load or from another instance by setFrom.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class PlayerPeacefulGearData extends ADataModel {
    private final IntMap<ItemSaveData> equippedPeacefulGear = new IntMap<>();
    private int globalLevel;
    private float totalProfit;

    public void setGlobalLevel(int level) {
        this.globalLevel = level;
    }

    public int getGlobalLevel() {
        return globalLevel;
    }

    public IntMap<ItemSaveData> getEquippedPeacefulGear() {
        return equippedPeacefulGear;
    }

	public float getTotalProfit() {
		return totalProfit;
	}

	/**
	 * Level and profit are read first so they are set even when the equippedPeacefulGear key is
	 * absent. The early return then leaves the gear map empty, since it was cleared above. The
	 * tradeProfit key feeds totalProfit.
	 */
	@Override
    public void load(JsonValue data) {
        equippedPeacefulGear.clear();

        globalLevel = data.getInt("globalLevel", 0);
        totalProfit = data.getFloat("tradeProfit", 0);
        if (!data.has("equippedPeacefulGear")) return;

        JsonValue equippedGearData = data.get("equippedPeacefulGear");

        // Keys are array positions: three entries become keys 0, 1 and 2 in array order.
        int i = 0;
        for (JsonValue gearDatum : equippedGearData) {
            ItemSaveData saveData = new ItemSaveData();
            saveData.load(gearDatum);
            equippedPeacefulGear.put(i, saveData);

            i++;
        }
    }

	/**
	 * The map receives the same ItemSaveData objects as the source, so after this call both
	 * instances share those items.
	 */
	public void setFrom(PlayerPeacefulGearData peacefulGearData) {
		reset();

		equippedPeacefulGear.putAll(peacefulGearData.equippedPeacefulGear);
		globalLevel = peacefulGearData.globalLevel;
		totalProfit = peacefulGearData.totalProfit;
	}

	@Override
	public void reset() {
		super.reset();

		equippedPeacefulGear.clear();
		globalLevel = 0;
		totalProfit = 0;
	}
}
