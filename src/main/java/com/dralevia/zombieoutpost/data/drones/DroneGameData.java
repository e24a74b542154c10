/*
 * Holds the static drone configuration loaded from two JSON sources: general settings and a part
 * catalogue. readConfig must run before readParts, because it builds the per-type ordered map that
 * readParts fills; calling readParts first would find that map missing. After loading, parts can
 * be looked up by id or listed grouped by type in enum order. Per-type drop settings, upgrade
 * costs and search costs are also answered from this loaded state.
 */
package com.dralevia.zombieoutpost.data.drones;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.rarity.DroneRarity;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DroneGameData {

    private static final Logger log = LoggerFactory.getLogger(DroneGameData.class);
    private ObjectMap<String, DronePartData> partMap;
    /**
     * Keys are added for every part type in enum order before any parts arrive, so each type maps
     * to a list, possibly empty.
     */
    private OrderedMap<DronePartType, Array<DronePartData>> partOrderedMap;

    private Formula partUpgradeCostFormula;
    /**
     * Fixed costs for the lowest levels; higher levels fall through to the formula.
     */
    private int[] partUpgradeEarlyCosts;

    private int[] searchCosts;

    private ObjectMap<DronePartType, PartConfig> partConfigMap;

    @Getter
    private float ownedBonus;

    @Getter
    private int maxPartLevel;

    @Getter
    public static class PartConfig {
        private final DroneRarity rarity;
        private final float dropWeight;
        private final int lockUntilLevel;

        public PartConfig(JsonValue jsonData) {
            this.rarity = DroneRarity.fromNumber(jsonData.getInt("rarity", 0));
            this.dropWeight = jsonData.getFloat("dropWeight");
            this.lockUntilLevel = jsonData.getInt("lockUntil");
        }
    }

    /**
     * Rebuilds the config map and the per-type part lists from scratch, so any parts added by an
     * earlier readParts are dropped.
     */
    public void readConfig(JsonValue jsonData) {
        partConfigMap = new ObjectMap<>();

        partOrderedMap = new OrderedMap<>();

        for (DronePartType droneType : DronePartType.CACHE) {
            partOrderedMap.put(droneType, new Array<>());
        }

        JsonValue partConfigList = jsonData.get("partConfig");
        for (JsonValue partConfigJson : partConfigList) {
            DronePartType type = DronePartType.getById(partConfigJson.getString("type"));

            partConfigMap.put(type, new PartConfig(partConfigJson));
        }

        searchCosts = MiscUtils.parseIntArray(jsonData.get("searchCosts"));
        partUpgradeEarlyCosts = MiscUtils.parseIntArray(jsonData.get("partUpgradeEarlyCosts"));
        partUpgradeCostFormula = new Formula(jsonData.getString("partUpgradeFormula"));

        ownedBonus = jsonData.getFloat("ownedBonus");

        maxPartLevel = jsonData.getInt("maxPartLevel");
    }

    /**
     * A later entry with a repeated id replaces the earlier one in partMap, but both stay in their
     * type's list.
     */
    public void readParts(JsonValue jsonData) {
        partMap = new ObjectMap<>();

        for (JsonValue partData : jsonData) {
            String partId = partData.getString("id");

            DronePartData droneData = new DronePartData(partData);

            partMap.put(partId, droneData);

            partOrderedMap.get(droneData.getPartType()).add(droneData);
        }

    }

    public ObjectMap<String, DronePartData> getPartMap() {
        return partMap;
    }

    public OrderedMap<DronePartType, Array<DronePartData>> getPartOrderedMap() {
        return partOrderedMap;
    }

    /**
     * Levels below the early-cost array length index it directly. For example, with three early
     * costs, levels 0 to 2 come from the array, while level 5 sets the formula variable n to 4 and
     * truncates the evaluated result to a long.
     */
    public long getPartUpgradeCost(int level) {
        if (level < partUpgradeEarlyCosts.length) {
            return partUpgradeEarlyCosts[level];
        }

        // else calculate
        partUpgradeCostFormula.setVariable("n", level - 1);
        return (long) partUpgradeCostFormula.evaluate();
    }

    /**
     * The level is clamped into the array bounds. With four costs, level 7 uses index 3 and level
     * -2 uses index 0, so levels past the table repeat the last cost.
     */
    public int getSearchCost(int level) {
        int index = MathUtils.clamp(level, 0, searchCosts.length - 1);
        return searchCosts[index];
    }

    public PartConfig getPartConfig(DronePartType droneType) {
        if (droneType == null) {
            System.out.println();
        }

        // Returns null when the type has no config entry; the error is logged and the null is
        // passed on to the caller.
        PartConfig dronePartData = partConfigMap.get(droneType, null);
        if (dronePartData == null) {
            log.error("Failed to find part config for part: {}", droneType);
        }

        return dronePartData;
    }

    public DronePartData getPartData(String partId) {
        return partMap.get(partId);
    }
}
