/*
 * Upgrades older save data in four steps. First it copies character unlocks from the missions data
 * into the global mission player data, together with their avatars, four default characters and
 * the basic frame. Next it moves zombie pass progress, quests and reward claims into the harbor
 * pass fund, and seeds the veteran, zombie hunt and travel fund totals from missions level, hunt
 * wins and global level. Last it grants the VIP frame to VIP players. Every step reads save data
 * through API.get(SaveData.class), not through the data argument passed to execute.
 */
package com.dralevia.zombieoutpost.data.migrators;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.SerializableObjectMap;
import com.dralevia.engine.logic.data.ADataMigrator;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombiePassSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.data.game.funds.HarborPassGameData;
import com.dralevia.zombieoutpost.data.save.funds.HarborPassSaveData;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.FundsManager.FundType;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;

public class MigratorV18 extends ADataMigrator {
    /**
     * The steps run in a fixed order, and each one reads the shared save data on its own.
     */
    @Override
    public void execute(APlayerData data, String userLocalTimestamp) {
        migrateCosmeticsData();
        migrateZombiePassData();
        migrateStreakSaveData();

        migrateVipFrame();
    }



    private void migrateCosmeticsData() {
        // Copy from missionData

        SaveData saveData = API.get(SaveData.class);
        // Each missing piece of save data stops the cosmetics copy silently, so nothing after that
        // point runs.
        if (saveData.get() == null) {
            return;
        }
        PlayerData playerData = saveData.get();
        if (playerData == null) {
            return;
        }
        MissionsSaveData missionsData = playerData.getMissionsData();
        if (missionsData == null) {
            return;
        }

        OrderedSet<String> unlockedCharacters = missionsData.getUnlockedCharacters();
        if (unlockedCharacters == null) {
            return;
        }
        MissionGlobalPlayerData missionGlobalPlayerData = missionsData.getMissionGlobalPlayerData();
        if (missionGlobalPlayerData == null) {
            return;
        }


        OrderedSet<String> unlockedCharactersNew = missionGlobalPlayerData.getUnlockedCharacters();
        if (unlockedCharactersNew == null) {
            return;
        }
        OrderedSet<String> unlockedAvatars = missionsData.getUnlockedAvatars();
        if (unlockedAvatars == null) {
            return;
        }

        // Every old character id goes into the new set, and its avatar name is derived through
        // GameData. Both are OrderedSets, so ids that are already present are not added twice.
        for (String id : unlockedCharacters) {
            unlockedCharactersNew.add(id);
            unlockedAvatars.add(GameData.getAvatarNameFromCharacterName(id));
        }
        // Glen, Ayita, Mason and Cassidy are always unlocked
        unlockedCharactersNew.add("mason");
        unlockedCharactersNew.add("glen");
        unlockedCharactersNew.add("ayita");
        unlockedCharactersNew.add("cassidy");


        // A null frame set returns after the characters were already copied, so those additions
        // stay in place but no frame is unlocked or equipped.
        ObjectSet<String> unlockedFrames = missionsData.getUnlockedFrames();
        if (unlockedFrames == null) {
            return;
        }
        unlockedFrames.add("basic_frame");

        // The basic frame is unlocked and then equipped, which replaces whatever frame was
        // selected before.
        missionGlobalPlayerData.setFrame("basic_frame");


    }


    private void migrateZombiePassData() {
        ZombiePassSaveData zombiePassSaveData = API.get(SaveData.class).get().getZombiePassSaveData();

        int currentProgress = zombiePassSaveData.getCurrentProgress();
        int zombiePassLevel = zombiePassSaveData.getZombiePassLevel();
        boolean isPro = zombiePassSaveData.isPro();
        boolean isPremium = zombiePassSaveData.isPremium();

        // A pass with no level, no progress and neither the pro nor the premium flag ends the
        // whole method. In that case the veteran, zombie hunt and travel fund totals below are not
        // set either.
        if (zombiePassLevel == 0 && currentProgress == 0 && !isPro && !isPremium) {
            return;
        }

        FundsManager fundsManager = API.get(FundsManager.class);
        // The funds manager is initialised before the static FundsManager queries and setters that
        // follow.
        fundsManager.init();
        HarborPassSaveData harborPassSaveData = null;
        HarborPassGameData harborPassGameData = null;

        // The enabled flag is read once and reused for every harbor block. The harbor save and
        // game data are fetched only when it is true, so they stay null otherwise, and each later
        // use sits behind the same flag.
        boolean isHarborEnabled = FundsManager.isFundEnabled(FundType.HARBOR_PASS);
        if (isHarborEnabled) {
            harborPassSaveData = (HarborPassSaveData) FundsManager.FundType.HARBOR_PASS.getSaveData();
            harborPassGameData = (HarborPassGameData) FundsManager.FundType.HARBOR_PASS.getGameData();
        }

        if (isHarborEnabled) {
            Array<Float> levelRequirementsArray = harborPassGameData.getRequirementsPerLevel();
            // Total points are the current progress plus the requirement entry at the old level's
            // index. For example, level 3 with progress 40 and entry 3 equal to 300 gives 340.
            float totalPoints = currentProgress + levelRequirementsArray.get(zombiePassLevel);
            FundsManager.setTotalPoints(FundType.HARBOR_PASS, totalPoints, false, false);
        }

        PlayerData playerData = API.get(SaveData.class).get();
        MissionsSaveData missionsData = playerData.getMissionsData();
        float missionsLevel = missionsData.getLevel();
        // Each remaining fund is seeded only if it is enabled, and the veteran, zombie hunt and
        // travel funds each take their total from a different player statistic.
        if (FundsManager.isFundEnabled(FundType.VETERAN_FUND)) {
            FundsManager.setTotalPoints(FundType.VETERAN_FUND, missionsLevel, false, false);
        }

        playerData = API.get(SaveData.class).get();
        float winCount = playerData.getZombieHuntSaveData().getWinCount();
        if (FundsManager.isFundEnabled(FundType.ZOMBIE_HUNT_FUND)) {
            FundsManager.setTotalPoints(FundType.ZOMBIE_HUNT_FUND, winCount, false, false);
        }

        playerData = API.get(SaveData.class).get();
        int globalLevel = playerData.globalLevel;
        if (FundsManager.isFundEnabled(FundType.TRAVEL_FUND)) {
            FundsManager.setTotalPoints(FundType.TRAVEL_FUND, globalLevel, false, false);
        }



        if (isHarborEnabled) {
            harborPassSaveData.setPassId(zombiePassSaveData.getZombiePassId());
        }

        if (isHarborEnabled) {
            // Claimed and unclaimed quest ids are appended to the harbor sets, which ignore
            // duplicates.
            ObjectSet<String> zombiePassNonClaimedCompletedQuests = zombiePassSaveData.getNonClaimedCompletedQuests();
            for (String questId : zombiePassNonClaimedCompletedQuests) {
                harborPassSaveData.getNonClaimedCompletedQuests().add(questId);
            }

            ObjectSet<String> zombiePassClaimedCompletedQuests = zombiePassSaveData.getClaimedCompletedQuests();
            for (String questId : zombiePassClaimedCompletedQuests) {
                harborPassSaveData.getClaimedCompletedQuests().add(questId);
            }
            ObjectFloatMap<String> currentActiveQuestsStateMap = zombiePassSaveData.getCurrentActiveQuestsStateMap();
            // Active quest progress is copied with put, so a harbor entry with the same quest key
            // is overwritten.
            for (ObjectFloatMap.Entry<String> objectFloatEntry : currentActiveQuestsStateMap) {
                harborPassSaveData.getCurrentActiveQuestsStateMap().put(objectFloatEntry.key, objectFloatEntry.value);
            }
        }


        if (isHarborEnabled) {
            Array<Integer> harborFreeRewardsClaims = FundsManager.getClaimedRewards(FundType.HARBOR_PASS, FundsGameData.RewardColumn.FREE);
            Array<Integer> harborPremiumRewardsClaims = FundsManager.getClaimedRewards(FundType.HARBOR_PASS, FundsGameData.RewardColumn.PREMIUM);
            Array<Integer> harborEliteRewardsClaims = FundsManager.getClaimedRewards(FundType.HARBOR_PASS, FundsGameData.RewardColumn.ELITE);


            Array<SerializableObjectMap<ZombiePassGameData.RewardType, Boolean>> zombiePassRewardClaims = zombiePassSaveData.getRewardClaims();

            // Position i in the zombie pass claim list is used as the reward index in the harbor
            // columns. Pass FREE maps to FREE, PRO to PREMIUM and PREMIUM to ELITE. For example,
            // entry 2 with FREE and PREMIUM set adds 2 to the free and elite arrays.
            for (int i = 0; i < zombiePassRewardClaims.size; i++) {
                SerializableObjectMap<ZombiePassGameData.RewardType, Boolean> rewardClaimMap = zombiePassRewardClaims.get(i);
                if (rewardClaimMap.get(ZombiePassGameData.RewardType.FREE)) {
                    harborFreeRewardsClaims.add(i);
                }
                if (rewardClaimMap.get(ZombiePassGameData.RewardType.PRO)) {
                    harborPremiumRewardsClaims.add(i);
                }
                if (rewardClaimMap.get(ZombiePassGameData.RewardType.PREMIUM)) {
                    harborEliteRewardsClaims.add(i);
                }
            }
        }

    }

    private void migrateStreakSaveData() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null) return;

        PlayerData playerData = saveData.get();
        if (playerData == null) return;

        playerData.getDailyStreakSaveData();

    }

    private void migrateVipFrame() {
        VIPManager VIPManager = API.get(VIPManager.class);
        // The VIP frame is granted only when VIP is already unlocked.
        if (VIPManager.isVIPUnlocked()) {
            VIPManager.grantVipFrame(true);
        }
    }
}
