/*
 * Holds the save state of one ASM rush: player level data, the event state and the set of barrier
 * reward tiers still to claim. write stores these under "playerLevelData", "state" and "bc". load
 * rebuilds them, replacing the level data, reading the state into the existing object and
 * refilling the tier set. The currency count is kept only in memory.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.rush.IRushSaveState;

import lombok.Getter;

public class ASMRushStateModel extends ADataModel implements IRushSaveState {
    /**
     * One static Json instance is shared by every instance and used to deserialize in load.
     */
    private final static Json json = new Json();

    @Getter
    PlayerLevelData playerLevelData;

    @Getter
    ASMLteState state;

    @Getter
    int lteCurrencyCount;

    private final IntSet barriersToClaim = new IntSet(); // barrier tiers to claim


    /**
     * Must run before load, because load reads into the existing state object instead of creating
     * one.
     */
    public void initEmptyLocation() {
        playerLevelData = new PlayerLevelData();

        playerLevelData.initEmpty();

        state = new ASMLteState();
    }

    @Override
    public void write(Json json) {
        json.writeValue("playerLevelData", playerLevelData);
        json.writeValue("state", state);
        json.writeValue("bc", barriersToClaim);

    }

    @Override
    public void load(JsonValue json) {
        playerLevelData = ASMRushStateModel.json.readValue("playerLevelData", PlayerLevelData.class, json);
        state.read(ASMRushStateModel.json, json.get("state"));

        // The set is emptied first so that tiers from an earlier load don't remain. An absent "bc"
        // entry reads as null and leaves the set empty.
        barriersToClaim.clear();
        IntSet readBarriersToClaim = ASMRushStateModel.json.readValue(IntSet.class, json.get("bc"));
        if (readBarriersToClaim != null) {
            barriersToClaim.addAll(readBarriersToClaim);
        }
    }

    @Override
    public IntSet getBarrierRewardsToClaim() {
        // Returns the live set, so changes made by callers change the saved state.
        return barriersToClaim;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        load(jsonData);
    }

    public void addLteCurrencyCount(int amount) {
        lteCurrencyCount += amount;
    }

    @Override
    public ADataModel getADataModel() {
        return this;
    }
}
