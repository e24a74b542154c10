/*
 * Loads the specialization configuration from JSON: the specializations keyed by id, the roll
 * quality tiers in order, costs, limits and five formulas built from strings. load clears both
 * collections before refilling them, so it can be called again to replace the data.
 */
package com.dralevia.zombieoutpost.specialization.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.utils.formula.Formula;

public class SpecsGameData {

    private final Array<SpecRollQuality> rollQualities = new Array<>();
    private final OrderedMap<String, SpecializationData> specMap = new OrderedMap<>();

    private int version;
    // Value of the legacy "rollCost" key.
    private int legacyRollCost;
    private int acceptCost;
    private int rerollAllCost;
    private int rerollStatCost;
    private int unlockLevel;
    private int maxRollPoints;
    private int tutorialGrantAmount;
    private float refundPercent;
    private Formula resetCostFormula;
    private Formula refundFormula;
    private Formula baseValueFormula;
    private Formula finalValueFormula;
    private Formula rollPointCapFormula;

    public OrderedMap<String, SpecializationData> getSpecMap() {
        return specMap;
    }

    public int getVersion() {
        return version;
    }

    public int getLegacyRollCost() {
        return legacyRollCost;
    }

    public int getAcceptCost() {
        return acceptCost;
    }

    public int getRerollAllCost() {
        return rerollAllCost;
    }

    public int getRerollStatCost() {
        return rerollStatCost;
    }

    public int getUnlockLevel() {
        return unlockLevel;
    }

    public int getMaxRollPoints() {
        return maxRollPoints;
    }

    public int getTutorialGrantAmount() {
        return tutorialGrantAmount;
    }

    public float getRefundPercent() {
        return refundPercent;
    }

    public Formula getResetCostFormula() {
        return resetCostFormula;
    }

    public Formula getRefundFormula() {
        return refundFormula;
    }

    public Formula getBaseValueFormula() {
        return baseValueFormula;
    }

    public Formula getFinalValueFormula() {
        return finalValueFormula;
    }

    public Formula getRollPointCapFormula() {
        return rollPointCapFormula;
    }

    public Array<SpecRollQuality> getRollQualities() {
        return rollQualities;
    }

    public void load(JsonValue data) {
        version = data.getInt("version", 0);
        // unlockLevel and tutorialGrantAmount have no default, so libGDX getInt throws when either
        // key is missing. maxRollPoints defaults to 2500.
        unlockLevel = data.getInt("unlockLevel");
        maxRollPoints = data.getInt("maxRollPoints", 2500);
        tutorialGrantAmount = data.getInt("tutorialGrantAmount");
        refundPercent = data.getFloat("refundPercent", 0.9f);
        specMap.clear();
        JsonValue specs = data.get("specs");
        if(specs != null) {
            for (JsonValue specData: specs) {
                SpecializationData specializationData = new SpecializationData(specData);
                // Specs are keyed by their id, so a later entry with the same id replaces the
                // earlier value.
                specMap.put(specializationData.getId(), specializationData);
            }
        }
        rollQualities.clear();
        JsonValue qualitiesValue = data.get("rollQualities");
        if(qualitiesValue != null) {
            // The index is the position in the JSON array, which is what SpecRollBuffer's
            // qualityIndex refers to.
            int index = 0;
            for (JsonValue qualityValue: qualitiesValue) {
                SpecRollQuality rollQuality = new SpecRollQuality(qualityValue, index);
                rollQualities.add(rollQuality);
                index++;
            }
        }

        // Typed costs fall back to the legacy "rollCost" value when missing.
        legacyRollCost = data.getInt("rollCost", 0);
        // For example, "rollCost": 50 with no "acceptCost" gives acceptCost 50; with neither key
        // present it is 0.
        acceptCost = data.getInt("acceptCost", legacyRollCost);
        rerollAllCost = data.getInt("rerollAllCost", legacyRollCost);
        rerollStatCost = data.getInt("rerollStatCost", legacyRollCost);


        // All five formula keys are required, because getString without a default throws on a
        // missing name.
        resetCostFormula = new Formula(data.getString("resetCost"));
        refundFormula = new Formula(data.getString("refundFormula"));
        baseValueFormula = new Formula(data.getString("baseValue"));
        finalValueFormula = new Formula(data.getString("finalValue"));
        rollPointCapFormula = new Formula(data.getString("cap"));
    }

    /**
     * Returns null when no spec has the given id.
     */
    public SpecializationData getSpec(String mSpec) {
        return specMap.get(mSpec, null);
    }
}
