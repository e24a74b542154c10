/*
 * Marks the first guaranteed-rarity loot drop as already given for players whose missions shovel
 * level is at least 1.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

public class MigratorV7 extends ADataMigrator{
    @Override
    public void execute(APlayerData playerData, String jsonText) {
        // Reads the save from SaveData through API and ignores the playerData argument.
        migrateFirstGuaranteedRarityLootDropGiven(API.get(SaveData.class).get());
    }

    private void migrateFirstGuaranteedRarityLootDropGiven(PlayerData playerData) {
        MissionsSaveData missionsData = playerData.getMissionsData();

        // A shovel level of 0 leaves the flag unchanged.
        if (missionsData.getShovelLevel() >= 1) {
            missionsData.setFirstGuaranteedRarityLootDropGiven(true);
        }
    }
}
