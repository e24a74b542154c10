/*
 * Holds matchmaking settings: three integer thresholds, an integer power-tier list and the JSON
 * they were read from. load resets the object and keeps a reference to the source JsonValue. It
 * reads the integers with 0 as the default and fills powerTierMapping through
 * ClanWarJsonUtils.loadIntegers.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarMatchmakingConfigData implements Pool.Poolable {

    private int minimumEligibleMembers;
    private int topMembersPowerCount;
    private int maxTierLiftAboveActual;
    /**
     * The list is final and refilled in place. loadIntegers clears it first, skips JSON null
     * elements, and leaves it empty when the key is missing or is not an array.
     */
    private final Array<Integer> powerTierMapping = new Array<>();
    /**
     * This field holds the same JsonValue object passed to load, so it shares that parse tree with
     * the caller.
     */
    private JsonValue rawData;

    public void setMaxTierLiftAboveActual(int maxTierLiftAboveActual) {
        this.maxTierLiftAboveActual = maxTierLiftAboveActual;
    }

    public void setMinimumEligibleMembers(int minimumEligibleMembers) {
        this.minimumEligibleMembers = minimumEligibleMembers;
    }

    public void setRawData(JsonValue rawData) {
        this.rawData = rawData;
    }

    public void setTopMembersPowerCount(int topMembersPowerCount) {
        this.topMembersPowerCount = topMembersPowerCount;
    }

    public int getMinimumEligibleMembers() {
        return minimumEligibleMembers;
    }

    public int getTopMembersPowerCount() {
        return topMembersPowerCount;
    }

    public int getMaxTierLiftAboveActual() {
        return maxTierLiftAboveActual;
    }

    public Array<Integer> getPowerTierMapping() {
        return powerTierMapping;
    }

    public JsonValue getRawData() {
        return rawData;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        rawData = jsonValue;
        // A missing key yields 0 for each of these three settings, exactly like an explicit 0.
        minimumEligibleMembers = jsonValue.getInt("minimumEligibleMembers", 0);
        topMembersPowerCount = jsonValue.getInt("topMembersPowerCount", 0);
        maxTierLiftAboveActual = jsonValue.getInt("maxTierLiftAboveActual", 0);
        ClanWarJsonUtils.loadIntegers(powerTierMapping, jsonValue.get("powerTierMapping"));
    }

    @Override
    public void reset() {
        minimumEligibleMembers = 0;
        topMembersPowerCount = 0;
        maxTierLiftAboveActual = 0;
        powerTierMapping.clear();
        rawData = null;
    }

}
