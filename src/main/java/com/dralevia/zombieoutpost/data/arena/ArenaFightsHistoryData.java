/*
 * Keeps a player's arena fight log as a list of entries parsed from the server's info array and
 * sorted newest first.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ArenaFightsHistoryData extends ADataModel {

    public final Array<ArenaFightHistoryData> logs = new Array<>();

    public Array<ArenaFightHistoryData> getLogs() {
        return logs;
    }

    @Override
    public void load(JsonValue data) {
        // Clearing first makes a reload replace the list rather than append to it; the sort then
        // uses the entries' natural ordering.
        this.reset();

        for (JsonValue info : data.get("info")) {
            ArenaFightHistoryData log = new ArenaFightHistoryData();
            log.load(info);
            this.logs.add(log);
        }
        logs.sort();
    }

    @Override
    public void reset() {
        super.reset();
        this.logs.clear();
    }

    /**
     * Both copy and setFrom put the same entry objects into the new list, so changing an entry
     * shows in both lists.
     */
    public ArenaFightsHistoryData copy() {
        ArenaFightsHistoryData recentHistoryData = new ArenaFightsHistoryData();
        recentHistoryData.logs.addAll(this.logs);
        return recentHistoryData;
    }

    public void setFrom(ArenaFightsHistoryData arenaFightsHistoryData) {
        reset();
        this.logs.addAll(arenaFightsHistoryData.logs);
    }
}
