/*
 * One specialization definition read from JSON: its id, the type matched from that id, its title,
 * description and skin name, and three per-stat float maps for stat bonuses, roll bias and final
 * value multipliers.
 */
package com.dralevia.zombieoutpost.specialization.data;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class SpecializationData {

    private final ObjectFloatMap<MStat> statBonuses = new ObjectFloatMap<>();
    private final ObjectFloatMap<MStat> rollBias = new ObjectFloatMap<>();
    private final ObjectFloatMap<MStat> finalValueMul = new ObjectFloatMap<>();

    private final String id;
    private final SpecializationType type;
    private final String title;
    private final String desc;
    private final String spineSkinName;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getSpineSkinName() {
        return spineSkinName;
    }

    public SpecializationData(JsonValue data) {
        id = data.getString("id", "");
        // The type is null when the id matches no SpecializationType.
        type = SpecializationType.fromId(id);
        title = data.getString("title", "");
        desc = data.getString("desc", "");
        // When the key is absent the skin name falls back to the id.
        if(data.has("spineSkinName")) {
            spineSkinName = data.getString("spineSkinName", "");
        } else {
            spineSkinName = id;
        }

        JsonValue statBonusesValue = data.get("statBonuses");
        if(statBonusesValue != null) {
            // Each child's key is a stat id and its value is the float for that stat. For example
            // {"statBonuses": {"x": 0.1}} maps MStat.fromId("x") to 0.1. A repeated stat
            // overwrites the earlier entry.
            for (JsonValue statBonus = statBonusesValue.child; statBonus != null; statBonus = statBonus.next) {
                statBonuses.put(MStat.fromId(statBonus.name), statBonus.asFloat());
            }
        }

        // Read the same way as statBonuses, into the roll bias map.
        JsonValue rollBiasValue = data.get("rollBias");
        if(rollBiasValue != null) {
            for (JsonValue rollBiasValueChild = rollBiasValue.child; rollBiasValueChild != null; rollBiasValueChild = rollBiasValueChild.next) {
                rollBias.put(MStat.fromId(rollBiasValueChild.name), rollBiasValueChild.asFloat());
            }
        }

        // Read the same way again, into the final value multiplier map.
        JsonValue finalValueMulValue = data.get("finalValueMul");
        if(finalValueMulValue != null) {
            for (JsonValue finalMul = finalValueMulValue.child; finalMul != null; finalMul = finalMul.next) {
                finalValueMul.put(MStat.fromId(finalMul.name), finalMul.asFloat());
            }
        }

    }

    /**
     * The live map is returned, so any caller's changes affect this definition.
     */
    public ObjectFloatMap<MStat> getStatBonuses() {
        return statBonuses;
    }

    public ObjectFloatMap<MStat> getRollBias() {
        return rollBias;
    }

    public ObjectFloatMap<MStat> getFinalValueMul() {
        return finalValueMul;
    }

    public SpecializationType getType() {
        return type;
    }
}
