/*
 * Upgrades a loaded PlayerData save by copying the current level into globalLevel and giving it
 * fresh, empty maps for LTE track states and start times.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.PlayerData;

public class MigratorV1 extends ADataMigrator {
    @Override
    public void execute(APlayerData d, String saveJson) {
        PlayerData data = (PlayerData) d;

        // recreate the global player level from the current level
        data.globalLevel = data.level;

        // New maps replace whatever the save held, so any earlier LTE entries are dropped, not
        // just emptied.
        data.lteTrackStates = new ObjectIntMap<>();
        data.lteStartTimes = new ObjectLongMap<>();
    }
}
