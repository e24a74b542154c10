/*
 * Builds a list of fight log models from the "battles" JSON array, one new FightLogData per
 * element, kept in array order.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import lombok.Data;

import java.util.Iterator;

@Data
public class FightLogsData extends ADataModel {

    public final Array<FightLogData> logs = new Array<>();

    @Override
    public void load (JsonValue jsonData) {
        // Cleared first so a repeated load replaces earlier entries instead of appending to them.
        logs.clear();
        Iterator<JsonValue> it = jsonData.get("battles").iterator();
        while (it.hasNext()) {
            JsonValue next = it.next();
            FightLogData fightLogData = new FightLogData();
            fightLogData.load(next);
            logs.add(fightLogData);
        }
    }

    @Override
    public void reset () {
        super.reset();
        logs.clear();
    }

    /**
     * The new list holds the same FightLogData objects, not copies; a later load here clears only
     * this list, so the copy keeps the old entries.
     */
    public FightLogsData copy () {
        FightLogsData data = new FightLogsData();
        data.logs.addAll(logs);
        return data;
    }
}
