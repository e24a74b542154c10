/*
 * Repeats the cosmetics copy and the VIP frame grant. This time each missing piece of missions
 * data is reported as a non-fatal error before the copy stops. Character ids, their avatars, four
 * default characters and the basic frame are added to the player's sets, and the basic frame is
 * equipped.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;

public class MigratorV19 extends ADataMigrator {
    @Override
    public void execute(APlayerData playerData, String localTimestamp) {
        // Cosmetics run first, and the VIP frame grant runs even when the cosmetics copy stops
        // early.
        migrateCosmeticsData();
        migrateVipFrame();
    }

    private void migrateCosmeticsData() {
        // Copy from missionData

        SaveData saveData = API.get(SaveData.class);
        // Missing player data returns without a report. Only the checks from missions data onward
        // call nonFatalLog.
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
        OrderedSet<String> unlockedAvatars = missionsData.getUnlockedAvatars();
        if (unlockedAvatars == null) {
            nonFatalLog("No unlocked avatars");
            return;
        }

        // Old ids are merged into the global character set and their derived avatar names are
        // added. Duplicates are ignored by the OrderedSets.
        for (String id : unlockedCharacters) {
            unlockedCharactersNew.add(id);
            unlockedAvatars.add(GameData.getAvatarNameFromCharacterName(id));
        }
        // Glen, Ayita, Mason and Cassidy are always unlocked
        unlockedCharactersNew.add("mason");
        unlockedCharactersNew.add("glen");
        unlockedCharactersNew.add("ayita");
        unlockedCharactersNew.add("cassidy");


        ObjectSet<String> unlockedFrames = missionsData.getUnlockedFrames();
        // A null frame set stops the copy after the characters were already merged, so the frame
        // is neither unlocked nor equipped.
        if (unlockedFrames == null) {
            nonFatalLog("Unlocked frames null");
            return;
        }
        unlockedFrames.add("basic_frame");

        missionGlobalPlayerData.setFrame("basic_frame");


    }

    /**
     * The exception exists only to carry the message to Firebase's recordNonFatal. Any failure
     * while logging is swallowed, so reporting never interrupts the migration.
     */
    private void nonFatalLog(String text) {
        try {
            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            platformUtils.Firebase().recordNonFatal(new Exception(text), true);
        } catch (Exception e) {

        }
    }

    private void migrateVipFrame() {
        VIPManager VIPManager = API.get(VIPManager.class);
        if (VIPManager.isVIPUnlocked()) {
            VIPManager.grantVipFrame(true);
        }
    }
}
