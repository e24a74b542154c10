/*
 * Empties the LTE track state and start time maps in place, skipping a map that is null, so
 * existing map objects stay but lose every entry.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;

public class MigratorV12 extends ADataMigrator {
    @Override
    public void execute(APlayerData data, String saveJson) {
        // clear lte track states
        if(data.lteTrackStates != null) data.lteTrackStates.clear();

        // clear lte start times
        if(data.lteStartTimes != null) data.lteStartTimes.clear();
    }
}
