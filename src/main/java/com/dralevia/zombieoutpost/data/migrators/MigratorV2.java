/*
 * Ensures missions save data exists, then gives players at global level 2 or above 50 loot shovels
 * through the missions currency manager.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;

public class MigratorV2 extends ADataMigrator{
    @Override
    public void execute(APlayerData playerData, String localTimestamp) {
        PlayerData data = (PlayerData)playerData;

        int globalLevel = data.globalLevel;

        MissionsSaveData missionsData = data.getMissionsData();
        if (missionsData == null) {
            // An empty missions data object is created and attached when none exists, so later
            // code finds one.
            missionsData = new MissionsSaveData();
            data.setMissionsData(missionsData);
        }

        int lootShovelCount = 50;

        // Players below global level 2 get no shovels. For example, level 1 stays unchanged and
        // level 2 receives 50.
        if (globalLevel >= 2) {
            API.get(MissionsCurrencyManager.class).addCurrency(CustomCurrency.LOOT_SHOVEL, lootShovelCount, "migratorV2");
        }

    }
}
