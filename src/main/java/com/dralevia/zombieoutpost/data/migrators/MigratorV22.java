/*
 * Copies unlocked character ids from the missions data into the global mission player data and
 * adds four default characters. Unlike the cosmetics copies in other migrators, it touches no
 * avatars or frames. Missing missions data, character sets or global data are reported as
 * non-fatal errors, and the copy stops there.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;

public class MigratorV22 extends ADataMigrator {
    @Override
    public void execute(APlayerData playerData, String localTimestamp) {
        migrateCosmeticsData();
    }

    private void migrateCosmeticsData() {
        // Copy from missionData

        SaveData saveData = API.get(SaveData.class);
        // Missing player data returns silently. The reports start only from the missions data
        // check onward.
        if (saveData.get() == null) {
            return;
        }
        PlayerData playerData = saveData.get();
        if (playerData == null) {
            return;
        }
        MissionsSaveData missionsData = playerData.getMissionsData();
        if (missionsData == null) {
            nonFatalLog("No missions data");
            return;
        }

        OrderedSet<String> unlockedCharacters = missionsData.getUnlockedCharacters();
        if (unlockedCharacters == null) {
            nonFatalLog("No unlocked characters");
            return;
        }
        MissionGlobalPlayerData missionGlobalPlayerData = missionsData.getMissionGlobalPlayerData();
        if (missionGlobalPlayerData == null) {
            nonFatalLog("No mission global player data");
            return;
        }


        OrderedSet<String> unlockedCharactersNew = missionGlobalPlayerData.getUnlockedCharacters();
        if (unlockedCharactersNew == null) {
            nonFatalLog("No unlocked characters new");
            return;
        }

        // Every old id is merged into the new set. The OrderedSet keeps insertion order and
        // ignores ids that are already present, so running this again adds nothing new.
        for (String id : unlockedCharacters) {
            unlockedCharactersNew.add(id);
        }
        // Glen, Ayita, Mason and Cassidy are always unlocked
        unlockedCharactersNew.add("mason");
        unlockedCharactersNew.add("glen");
        unlockedCharactersNew.add("ayita");
        unlockedCharactersNew.add("cassidy");
    }

    /**
     * The message is wrapped in an exception only so recordNonFatal can receive it. Any failure
     * while reporting is caught and ignored, so the migration carries on returning normally.
     */
    private void nonFatalLog(String text) {
        try {
            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            platformUtils.Firebase().recordNonFatal(new Exception(text), true);
        } catch (Exception e) {

        }
    }
}
