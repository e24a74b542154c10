/*
 * Decides, for the trade-screen worker's automation, whether the active main-game quest should
 * override the action picked from scored legal actions, and which worker box, unlock crate or cost
 * perk best serves that quest. Each public entry point first resolves the current unfinished quest
 * through the quest system, then branches on its concrete type: tips, unlock slot, upgrade slot or
 * hire worker. selectActionId maps the quest to an action id and checks it against the legal mask.
 * It then ranks the other legal actions by score and moves the quest action to the front. The
 * ranked list is a reusable buffer held by the instance and rebuilt on each call.
 */
package com.dralevia.zombieoutpost.game.gamelogic.subs;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.data.StationData;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;
import com.dralevia.zombieoutpost.logic.quests.MainGameHireWorkerQuest;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.logic.quests.MainGameTipsQuest;
import com.dralevia.zombieoutpost.logic.quests.MainGameUnlockSlotQuest;
import com.dralevia.zombieoutpost.logic.quests.MainGameUpgradeSlotQuest;
import com.lorbenia.talos.runtime.scene.GameObject;

public class TradingPassRickQuestPriorityPolicy {

    /**
     * Compile-time switch. While true, the guarded entry points go on to quest resolution; set to
     * false, they return their fallback or null at once.
     */
    private static final boolean QUEST_PRIORITY_ENABLED = true;
    /**
     * Sentinel for "no quest-driven action". Being negative, it fails the range check in
     * selectActionId, which then returns the fallback.
     */
    private static final int ACTION_NONE = -1;

    /**
     * Scratch list of legal action ids in descending score order. It is cleared and refilled by
     * buildRankedLegalActions on every selectActionId call, so its contents only mean something
     * during that call.
     */
    private final IntArray rankedLegalActions;

    public TradingPassRickQuestPriorityPolicy() {
        this.rankedLegalActions = new IntArray();
    }

    /**
     * Returns the quest's action id when it is legal and is not the wait action, otherwise
     * fallbackActionId. Unlock and upgrade actions are encoded as a base plus a slot index, so the
     * caller must pass the same bases its action space uses.
     */
    public int selectActionId(World world,
                              LevelData levelData,
                              int[] legalActionMask,
                              float[] actionScores,
                              int fallbackActionId,
                              int waitActionId,
                              int unlockActionBase,
                              int upgradeActionBase) {
        if (!QUEST_PRIORITY_ENABLED) {
            return fallbackActionId;
        }
        if (world == null || legalActionMask == null || actionScores == null) {
            return fallbackActionId;
        }

        MainGameQuest currentQuest = resolveCurrentQuest();
        if (currentQuest == null) {
            return fallbackActionId;
        }

        int questActionId = resolveQuestActionId(currentQuest, world, levelData, unlockActionBase, upgradeActionBase);
        // The mask marks a legal action with exactly 1. An id outside the mask, or one holding any
        // other value, is treated as illegal.
        if (questActionId < 0 || questActionId >= legalActionMask.length || legalActionMask[questActionId] != 1) {
            return fallbackActionId;
        }

        // The wait action is left out of the ranking. A quest that maps to waitActionId is
        // therefore not found by indexOf below and falls back.
        buildRankedLegalActions(legalActionMask, actionScores, waitActionId);
        if (rankedLegalActions.size == 0) {
            return fallbackActionId;
        }

        int questIndex = indexOf(rankedLegalActions, questActionId);
        if (questIndex < 0) {
            return fallbackActionId;
        }
        // The quest action is already the top-scored legal action, so the ranking needs no change.
        if (questIndex == 0) {
            return rankedLegalActions.first();
        }

        // Moves the quest action to the front while the remaining actions keep their score order
        // behind it. Once this point is reached the result is always questActionId.
        rankedLegalActions.removeIndex(questIndex);
        rankedLegalActions.insert(0, questActionId);
        return rankedLegalActions.first();
    }

    /**
     * Finds the first clickable worker box offering the worker that the current hire quest names,
     * in the order the people system stores them. Returns null when the quest is not a hire quest
     * or no such box is clickable.
     */
    public WorkerBox resolvePreferredWorkerBox(World world) {
        if (!QUEST_PRIORITY_ENABLED) {
            return null;
        }
        if (world == null || world.getPeopleSystem() == null) {
            return null;
        }

        MainGameQuest currentQuest = resolveCurrentQuest();
        if (!(currentQuest instanceof MainGameHireWorkerQuest)) {
            return null;
        }

        MainGameHireWorkerQuest hireWorkerQuest = (MainGameHireWorkerQuest) currentQuest;
        String requiredWorker = hireWorkerQuest.getWorker();
        if (requiredWorker == null) {
            return null;
        }

        Array<WorkerBox> workerBoxes = world.getPeopleSystem().getWorkerBoxes();
        for (WorkerBox box : workerBoxes) {
            if (box.isCanClick() && requiredWorker.equals(box.getCharToAdd())) {
                return box;
            }
        }

        return null;
    }

    /**
     * For an unlock-slot quest, returns the station whose crate object is active and whose slot
     * name matches the quest slot. Entries with a null station or crate are skipped. libGDX
     * ObjectMap does not iterate in insertion order, so if several entries matched, which one is
     * returned is not fixed.
     */
    public StationData resolvePreferredStationUnlockCrate(World world) {
        if (world == null) {
            return null;
        }

        MainGameQuest currentQuest = resolveCurrentQuest();
        if (!(currentQuest instanceof MainGameUnlockSlotQuest)) {
            return null;
        }

        String targetSlotName = ((MainGameUnlockSlotQuest) currentQuest).getSlot();
        if (targetSlotName == null) {
            return null;
        }

        for (ObjectMap.Entry<StationData, GameObject> entry : world.getStationDataCrateUnlockPrefabs()) {
            StationData stationData = entry.key;
            GameObject crateGameObject = entry.value;
            if (stationData == null || crateGameObject == null) {
                continue;
            }

            if (!crateGameObject.active) {
                continue;
            }

            if (targetSlotName.equals(stationData.getSlotName())) {
                return stationData;
            }
        }

        return null;
    }

    /**
     * Returns an affordable, not yet owned cost perk that adds the worker the hire quest requires,
     * or null. resolveHireWorkerQuestActionId also calls it to decide whether a hire quest is
     * actionable at all.
     */
    public LevelPerkData resolvePreferredCostPerk(LevelData levelData, SaveData saveData) {
        if (!QUEST_PRIORITY_ENABLED) {
            return null;
        }

        if (levelData == null || saveData == null) {
            return null;
        }

        MainGameQuest currentQuest = resolveCurrentQuest();
        if (!(currentQuest instanceof MainGameHireWorkerQuest)) {
            return null;
        }

        MainGameHireWorkerQuest hireWorkerQuest = (MainGameHireWorkerQuest) currentQuest;
        String requiredWorker = hireWorkerQuest.getWorker();
        if (requiredWorker == null) {
            return null;
        }

        return resolvePreferredHireWorkerPerk(levelData, saveData, requiredWorker);
    }

    /**
     * Dispatches on the quest type; any other quest type maps to ACTION_NONE. Tips and hire-worker
     * quests map to the fixed ids 0 and 1, while slot quests are offset from the given bases.
     */
    private int resolveQuestActionId(MainGameQuest currentQuest,
                                     World world,
                                     LevelData levelData,
                                     int unlockActionBase,
                                     int upgradeActionBase) {
        if (currentQuest instanceof MainGameTipsQuest) {
            return isTipsQuestActionable(currentQuest, world) ? 0 : ACTION_NONE;
        }

        if (currentQuest instanceof MainGameUnlockSlotQuest) {
            return resolveUnlockQuestActionId((MainGameUnlockSlotQuest) currentQuest, levelData, unlockActionBase);
        }

        if (currentQuest instanceof MainGameUpgradeSlotQuest) {
            return resolveUpgradeQuestActionId((MainGameUpgradeSlotQuest) currentQuest, levelData, upgradeActionBase);
        }

        if (currentQuest instanceof MainGameHireWorkerQuest) {
            return resolveHireWorkerQuestActionId(levelData);
        }

        return ACTION_NONE;
    }

    /**
     * A hire quest is only actionable when a matching cost perk can be bought now. The result is
     * the fixed action id 1 and is not derived from the perk itself.
     */
    private int resolveHireWorkerQuestActionId(LevelData levelData) {
        LevelPerkData perkData = resolvePreferredCostPerk(levelData, API.get(SaveData.class));
        if (perkData == null) {
            return ACTION_NONE;
        }

        return 1;
    }

    /**
     * The save data must report the slot as unlockable. Example: with unlockActionBase 10 and the
     * quest slot at index 3 in the level's slot list, the action id is 13.
     */
    private int resolveUnlockQuestActionId(MainGameUnlockSlotQuest unlockQuest,
                                           LevelData levelData,
                                           int unlockActionBase) {
        if (levelData == null) {
            return ACTION_NONE;
        }

        String targetSlot = unlockQuest.getSlot();
        if (targetSlot == null) {
            return ACTION_NONE;
        }

        SaveData saveData = API.get(SaveData.class);
        if (!saveData.canUnlockSlot(targetSlot)) {
            return ACTION_NONE;
        }

        int slotIndex = levelData.getSlotIndexByName(targetSlot);
        if (slotIndex < 0) {
            return ACTION_NONE;
        }

        return unlockActionBase + slotIndex;
    }

    /**
     * Uses the same encoding as unlock quests, but with upgradeActionBase and the save data's
     * upgradeability check.
     */
    private int resolveUpgradeQuestActionId(MainGameUpgradeSlotQuest upgradeQuest,
                                            LevelData levelData,
                                            int upgradeActionBase) {
        if (levelData == null) {
            return ACTION_NONE;
        }

        String targetSlot = upgradeQuest.getSlot();
        if (targetSlot == null) {
            return ACTION_NONE;
        }

        SaveData saveData = API.get(SaveData.class);
        if (!saveData.canUpgradeSlot(targetSlot)) {
            return ACTION_NONE;
        }

        int slotIndex = levelData.getSlotIndexByName(targetSlot);
        if (slotIndex < 0) {
            return ACTION_NONE;
        }

        return upgradeActionBase + slotIndex;
    }

    /**
     * Progress is truncated to int before subtracting. Each tip in the world's tip map counts as
     * two, so the quest is actionable when the tips on the map could cover what remains. Example:
     * required 10 and progress 6.8 give 10 - 6 = 4 remaining; two tips count as 4, which is
     * enough.
     */
    private boolean isTipsQuestActionable(MainGameQuest currentQuest, World world) {
        int questRequirement = currentQuest.getRequiredProgress();
        int questProgress = (int) currentQuest.getQuestProgress();
        int remainingTips = questRequirement - questProgress;
        if (remainingTips <= 0) {
            return false;
        }

        int availableTipsRoughly = world.getTipMap().size * 2;
        return availableTipsRoughly >= remainingTips;
    }

    /**
     * Walks the level's perks in list order and skips those already owned. The first unowned
     * RESCUE perk ends the search with null, so cost perks listed after it are never chosen. Among
     * unowned COST perks, the first that adds the required worker and whose unlock price passes
     * canAffordSC wins. A matching perk that is too expensive is skipped, and the search
     * continues.
     */
    private LevelPerkData resolvePreferredHireWorkerPerk(LevelData levelData, SaveData saveData, String requiredWorker) {
        Array<LevelPerkData> perkList = levelData.getPerkList();
        ObjectSet<String> levelPerks = saveData.getLevelPerks();

        for (int i = 0; i < perkList.size; i++) {
            LevelPerkData perkData = perkList.get(i);
            if (levelPerks.contains(perkData.getName())) {
                continue;
            }

            if (perkData.getPerkType() == LevelPerkData.PerkType.RESCUE) {
                return null;
            }

            if (perkData.getPerkType() != LevelPerkData.PerkType.COST) {
                continue;
            }

            if (!matchesWorkerHirePerk(perkData, requiredWorker)) {
                continue;
            }

            if (!saveData.canAffordSC(GameLogic.getPerkUnlockPrice(perkData))) {
                continue;
            }

            return perkData;
        }

        return null;
    }

    /**
     * The perk's XML must carry a character attribute. For addCharacter, the whole trimmed value
     * must equal the worker. For addMultiCharacters, the value is a comma-separated list and any
     * trimmed entry may match; for example, "a, b" matches the required worker "b". Any other type
     * returns false.
     */
    private boolean matchesWorkerHirePerk(LevelPerkData perkData, String requiredWorker) {
        String type = perkData.getType();
        if (type == null) {
            return false;
        }

        String targetCharacter = perkData.getXml().getAttribute("character", null);
        if (targetCharacter == null) {
            return false;
        }

        if ("addCharacter".equals(type)) {
            return requiredWorker.equals(targetCharacter.trim());
        }

        if ("addMultiCharacters".equals(type)) {
            String[] characters = targetCharacter.split(",");
            for (String character : characters) {
                if (requiredWorker.equals(character.trim())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the quest system's current quest only if it is a MainGameQuest that has a controller
     * and whose progress is still below the required amount. A finished quest or a missing quest
     * system yields null, which every caller treats as "no quest preference".
     */
    private MainGameQuest resolveCurrentQuest() {
        MainGameQuestSystem questSystem = API.get(MainGameQuestSystem.class);
        if (questSystem == null) {
            return null;
        }

        AQuest quest = questSystem.getCurrentQuest();
        if (!(quest instanceof MainGameQuest)) {
            return null;
        }

        MainGameQuest currentQuest = (MainGameQuest) quest;
        if (currentQuest.getQuestController() == null) {
            return null;
        }

        if (currentQuest.getQuestProgress() >= currentQuest.getRequiredProgress()) {
            return null;
        }

        return currentQuest;
    }

    /**
     * Builds the ranking by insertion sort into descending score order. An action is placed before
     * the first ranked action it strictly outscores, so tied actions keep ascending id order.
     * Example with all actions legal and scores [0.5, 0.9, 0.5]: id 0 gives [0], id 1 outscores it
     * and gives [1, 0], and id 2 beats neither, so it goes last, giving [1, 0, 2]. actionScores
     * must be at least as long as the mask.
     */
    private void buildRankedLegalActions(int[] legalActionMask, float[] actionScores, int waitActionId) {
        rankedLegalActions.clear();

        for (int actionId = 0; actionId < legalActionMask.length; actionId++) {
            if (legalActionMask[actionId] != 1) {
                continue;
            }
            if (actionId == waitActionId) {
                continue;
            }

            int insertIndex = 0;
            float score = actionScores[actionId];
            while (insertIndex < rankedLegalActions.size) {
                float otherScore = actionScores[rankedLegalActions.get(insertIndex)];
                if (score > otherScore) {
                    break;
                }
                insertIndex++;
            }

            rankedLegalActions.insert(insertIndex, actionId);
        }
    }

    /**
     * Linear search that returns the first position of value, or -1.
     */
    private int indexOf(IntArray queue, int value) {
        for (int i = 0; i < queue.size; i++) {
            if (queue.get(i) == value) {
                return i;
            }
        }
        return -1;
    }
}
