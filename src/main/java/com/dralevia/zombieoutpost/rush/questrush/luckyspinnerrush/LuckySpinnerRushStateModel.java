/*
 * Saved state for a lucky-spinner quest rush, extending the base quest-rush state with a
 * guaranteed-reward counter, per-slot drop counts and the set of collected train rewards. load and
 * write call the base class first and then handle the short keys "grc", "sdc" and "ctr". If a
 * collection is missing on load, it is replaced with an empty one.
 */
package com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush;

import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushStateModel;

public class LuckySpinnerRushStateModel extends QuestRushStateModel {

    /**
     * Kept in a ProtectedLong but read and written as an int.
     */
    private ProtectedLong guaranteedRewardCounter = ProtectedLong.make(0);


    private IntIntMap slotsDropCount = new IntIntMap();

    private IntSet collectedTrainRewards = new IntSet();

    public void setCollectedTrainRewards(IntSet collectedTrainRewards) {
        this.collectedTrainRewards = collectedTrainRewards;
    }

    public void setSlotsDropCount(IntIntMap slotsDropCount) {
        this.slotsDropCount = slotsDropCount;
    }

    /**
     * Returns the stored map itself, so changes made through it are what write saves.
     */
    public IntIntMap getSlotsDropCount() {
        return slotsDropCount;
    }

    public IntSet getCollectedTrainRewards() {
        return collectedTrainRewards;
    }

    @Override
    public void load(JsonValue jsonData) {
        super.load(jsonData);

        // Defaults to 0 when the key is absent.
        guaranteedRewardCounter.set(jsonData.getInt("grc", 0));
        slotsDropCount = json.readValue(IntIntMap.class, jsonData.get("sdc"));
        if (slotsDropCount == null) {
            slotsDropCount = new IntIntMap();
        }
        collectedTrainRewards = json.readValue(IntSet.class, jsonData.get("ctr"));
        if (collectedTrainRewards == null) {
            collectedTrainRewards = new IntSet();
        }
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("grc", guaranteedRewardCounter.getAsInt());
        json.writeValue("sdc", slotsDropCount);
        json.writeValue("ctr", collectedTrainRewards);
    }

    public int getGuaranteedRewardCounter() {
        return guaranteedRewardCounter.getAsInt();
    }

    public void setGuaranteedRewardCounter(int rolls) {
        guaranteedRewardCounter.set(rolls);
    }
}
