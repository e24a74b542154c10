/*
 * Converts the saved shovel skin level from the old level scale to the new one, using a fixed
 * lookup table of old to new level counts.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;

public class MigratorV21 extends ADataMigrator{
    @Override
    public void execute(APlayerData playerData, String localTimestamp) {
        migrateShovelHandleLevels();
    }

    private void migrateShovelHandleLevels() {

        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData savedMissionsData = saveData.get().getMissionsData();

        int previousLevel = savedMissionsData.getShovelLevelForSkin();
        // A level of zero or below means there is nothing to convert, so it is left untouched.
        if (previousLevel <= 0) {
            return;
        }

        // Keys are old level counts and values are the matching new counts. The table holds keys 1
        // to 15.
        ObjectMap<Integer, Integer> migrationLevelMap = new ObjectMap<>();
        migrationLevelMap.put(1, 1);
        migrationLevelMap.put(2, 2);
        migrationLevelMap.put(3, 3);
        migrationLevelMap.put(4, 5);
        migrationLevelMap.put(5, 6);
        migrationLevelMap.put(6, 8);
        migrationLevelMap.put(7, 11);
        migrationLevelMap.put(8, 15);
        migrationLevelMap.put(9, 19);
        migrationLevelMap.put(10, 25);
        migrationLevelMap.put(11, 31);
        migrationLevelMap.put(12, 40);
        migrationLevelMap.put(13, 53);
        migrationLevelMap.put(14, 67);
        migrationLevelMap.put(15, 88);



        // The lookup shifts up by one and then back down by one. For example, old level 4 reads
        // key 5, gets 6 and stores 5, while old level 1 reads key 2, gets 2 and stores 1.
        int newLevel = migrationLevelMap.get(previousLevel + 1) - 1;

        savedMissionsData.setShovelLevelForSkin(newLevel);
    }
}
