/*
 * Decides whether the player may travel to the current trade level, and reports level, station,
 * task, reward and difficulty figures drawn from the saved player data and the game data. An
 * instance registers for engine events. Core data readiness, level ups, booster changes and live
 * fight progress all lead into one check that fires a level unlocked event at most once per global
 * level. Opening the roadmap page fires a trade locked event that names what is missing. The
 * static helpers keep no state of their own and read SaveData and GameData through the API on
 * every call, so their results always follow the latest saved progress.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TradeGeneralBalance;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LevelUnlockedEvent;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.TradeLockedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only the event handlers need an instance; every query is static and can be called without
 * constructing one.
 */
public class TradeLevelManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(TradeLevelManager.class);

    /**
     * Registration happens in the constructor, so none of the handlers below receive events until
     * an instance has been created.
     */
    public TradeLevelManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        this.tryFireLevelUnlockedEvent();
    }


    /**
     * A lock reason is reported only for a level the player has not yet entered. The combined
     * reason is tested first, so a player missing both requirements gets one PROFIT_AND_IDLE_FIGHT
     * event rather than two separate ones. When both requirements are met, nothing fires.
     */
    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        if (!event.getAClass().equals(TradeRoadmapPage.class)) {
            return;
        }

        if (!hasEnteredCurrentLevelBefore()) {
            boolean hasEnoughProfitForLevel = hasEnoughProfitForLevel();

            boolean hasEnoughAdventureLevelToTravel = hasEnoughAdventureLevelToTravel();

            if (!hasEnoughProfitForLevel && !hasEnoughAdventureLevelToTravel) {
                TradeLockedEvent.fire(TradeLockedEvent.Reason.PROFIT_AND_IDLE_FIGHT);
            } else if (!hasEnoughAdventureLevelToTravel) {
                TradeLockedEvent.fire(TradeLockedEvent.Reason.IDLE_FIGHT);
            } else if (!hasEnoughProfitForLevel) {
                TradeLockedEvent.fire(TradeLockedEvent.Reason.PROFIT);
            }
        }
    }

    /**
     * Level ups that push the global level past the last level index are dropped before the shared
     * check runs.
     */
    @EventHandler
    public void onLevelUpEvent(LevelUpEvent event) {
        if (API.get(SaveData.class).get().globalLevel > GameData.get().getLastLevelIndex()) return;
        this.tryFireLevelUnlockedEvent();
    }

    @EventHandler
    public void onBoosterMultipliersUpdated(BoosterMultipliersUpdated e) {
        tryFireLevelUnlockedEvent();
    }

    @EventHandler
    public void onLiveFightEncounterChangedEvent(LiveFightEncounterChangedEvent event) {
        tryFireLevelUnlockedEvent();
    }

    @EventHandler
    public void onLiveFightLevelChangedEvent(LiveFightLevelChangedEvent event) {
        tryFireLevelUnlockedEvent();
    }

    @EventHandler
    public void onLiveFightLocationChangedEvent(LiveFightLocationChangedEvent event) {
        tryFireLevelUnlockedEvent();
    }

    /**
     * The saved latest analytics sent trade level acts as a high-water mark. Example: globalLevel
     * 5 with a stored mark of 4 and both requirements met stores 5, saves, then fires
     * LevelUnlockedEvent. Any later trigger returns early because 5 <= 5. The mark is persisted
     * before the event goes out.
     */
    private void tryFireLevelUnlockedEvent() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();

        if (playerData.globalLevel > GameData.get().getLastLevelIndex()) return;

        PlayerLevelData playerLevelData = playerData.getMainGameLevelData();

        int nextLevel = playerData.globalLevel;

        int latestAnalyticsSentTradeLevel = playerLevelData.getLatestAnalyticsSentTradeLevel();

        // Once the level has been entered, the unlock event is never fired for it again.
        if (playerLevelData.isEntered()) return;

        if (nextLevel <= latestAnalyticsSentTradeLevel) return;

        if (hasEnoughAdventureLevelToTravel() && hasEnoughProfitForLevel()) {
            playerLevelData.setLatestAnalyticsSentTradeLevel(nextLevel);
            saveData.save();
            API.get(EventModule.class).quickFire(LevelUnlockedEvent.class);
        }
    }

    /**
     * The saved location marker "next" resolves to the second-to-last entry of the ordered
     * location array. Any other value is looked up by name in the location map.
     */
    public static LocationData getCurrentLocation() {
        String locationName = API.get(SaveData.class).get().getLocation();
        if ("next".equals(locationName)) {
            Array<LocationData> locations = GameData.get().getLocationArray();
            return locations.get(locations.size - 2);
        }
        return GameData.get().getLocationMap().get(locationName);
    }

    /**
     * Finds the current location by identity (indexOf with true) and returns the entry after it in
     * the ordered location array.
     */
    public static LocationData getNextLocation() {
        LocationData currentLocation = getCurrentLocation();
        Array<LocationData> locations = GameData.get().getLocationArray();
        return locations.get(locations.indexOf(currentLocation, true) + 1);
    }

    /**
     * For the "next" marker, returns the name of the final level of the second-to-last location.
     * Otherwise the name comes from GameData using the saved location and the location-local level
     * index.
     */
    public static String getCurrentLevelName() {
        PlayerData playerData = API.get(SaveData.class).get();
        String location = playerData.location;
        int level = playerData.level;

        if ("next".equals(location)) {
            Array<LocationData> locationDataArray = GameData.get().getLocationArray();
            LocationData lastLocationData = locationDataArray.get(locationDataArray.size - 2);
            Array<LevelMetaData> levelMetaData = lastLocationData.getLevelMetaData();
            LevelMetaData levelMetaDatum = levelMetaData.get(levelMetaData.size - 1);
            return levelMetaDatum.getName();
        } else {
            return GameData.get().getLevelName(location, level);
        }
    }


    /**
     * Counts matching payload entries, not currency amounts. Each CurrencyPayload of the requested
     * type adds one, across the current level's own rewards and the rewards of its quests.
     * Example: two brave coin payloads on the level plus one in a quest gives 3.
     */
    public static int getRewardedCurrencyCount(CustomCurrency currencyToCheck) {
        int defaultReward = 0;
        Array<ARewardPayload> levelRewards = getCurrentLevelMetaDatum().getLevelRewards();
        for (ARewardPayload levelReward : levelRewards) {
            if (levelReward instanceof CurrencyPayload) {
                if (((CurrencyPayload) levelReward).getType() == currencyToCheck) {
                    defaultReward++;
                }
            }
        }

        // Quests are looked up with the location-local level index, not the global index.
        Array<AQuest> quests = GameData.get().getMainGameQuestsGameData().getQuestsForLevel(getCurrentLevelIndex());
        for (AQuest quest : quests) {
            Array<ARewardPayload> rewards = quest.getRewardPayload().getRewards();
            for (ARewardPayload reward : rewards) {
                if (reward instanceof CurrencyPayload) {
                    if (((CurrencyPayload) reward).getType() == currencyToCheck) {
                        defaultReward++;
                    }
                }
            }
        }

        return defaultReward;
    }

    public static int getCurrentLevelIndex() {
        return API.get(SaveData.class).get().level;
    }

    public static int getCurrentGlobalLevelIndex() {
        return API.get(SaveData.class).get().globalLevel;
    }

    public static String getNextLevelName() {
        return getNextLevelMetaDatum().getName();
    }

    public static String getPreviousLevelName() {
        PlayerData playerData = API.get(SaveData.class).get();
        String location = playerData.location;
        int level = playerData.level;
        return GameData.get().getLevelName(location, level - 1);
    }

    /**
     * Finds the current level's position within its location by name. If that is the last level of
     * the location, the answer is the first level of the following location. Example: a location
     * with 5 levels and a current index of 4 gives 4 + 1 >= 5, so it returns level 0 of the next
     * location.
     */
    public static LevelMetaData getNextLevelMetaDatum() {
        LocationData currentLocation = getCurrentLocation();
        int locLevelCount = currentLocation.getLevelMetaData().size;

        int currentLevelIndex = currentLocation.getLevelIndex(getCurrentLevelName());

        if (currentLevelIndex + 1 >= locLevelCount) {
            LocationData nextLocation = getNextLocation();
            if (nextLocation == null) return null;
            return getNextLocation().getLevelMetaData().get(0);
        } else {
            return currentLocation.getLevelMetaData().get(currentLevelIndex + 1);
        }
    }

    /**
     * Falls back to the current level's metadata when there is no next level, so callers receive
     * null only if the current lookup also fails.
     */
    public static LevelMetaData getNextLevelMetaDatumOrCurrent() {
        LevelMetaData nextLevelMetaDatum = getNextLevelMetaDatum();
        if (nextLevelMetaDatum != null) return nextLevelMetaDatum;
        return getCurrentLevelMetaDatum();
    }

    /**
     * Returns the global index of the next level, or the current global index when there is no
     * next level.
     */
    public static int getNextGlobalLevelIndexOrCurrent() {
        LevelMetaData nextLevelMetaDatum = getNextLevelMetaDatum();
        if (nextLevelMetaDatum == null) return getCurrentGlobalLevelIndex();
        return GameData.get().getGlobalLevelFromLevelMetaDatum(nextLevelMetaDatum);
    }

    public static LevelMetaData getCurrentLevelMetaDatum() {
        return getCurrentLocation().getLevelMetaDataMap().get(getCurrentLevelName());
    }

    public static int getLevelStationsCount() {
        LevelData currentLevelData = GameData.get().getCurrentTradeLevelData();
        return currentLevelData.getSlotList().toArray().size;
    }

    /**
     * A slot counts as maxed at max level minus one, floored at 0. Slots missing from the saved
     * slot levels count as level 0. Example: with a max level of 10, a slot at level 9 counts.
     */
    public static int getMaxedStationsCount() {
        SaveData saveData = API.get(SaveData.class);
        LevelData currentLevelData = GameData.get().getCurrentTradeLevelData();

        int maxLevel = Math.max(currentLevelData.getMaxLevel() - 1, 0);
        int maxedStations = 0;
        for (String slotId : currentLevelData.getSlotList()) {
            int slotLevel = saveData.getSlotLevels().get(slotId, 0);
            if (slotLevel >= maxLevel) {
                maxedStations++;
            }
        }
        return maxedStations;
    }

    /**
     * Slots without a saved level count as 0. An empty slot list returns 0 instead of
     * Integer.MAX_VALUE.
     */
    public static int getLowestStationLevel() {
        SaveData saveData = API.get(SaveData.class);
        LevelData levelData = GameData.get().getCurrentTradeLevelData();
        int lowestLevel = Integer.MAX_VALUE;
        for (String slotId : levelData.getSlotList()) {
            int slotLevel = saveData.getSlotLevels().get(slotId, 0);
            if (slotLevel < lowestLevel) {
                lowestLevel = slotLevel;
            }
        }
        return lowestLevel == Integer.MAX_VALUE ? 0 : lowestLevel;
    }

    /**
     * Also true when the level has no stations, since 0 >= 0.
     */
    public static boolean hasMaxedStations() {
        return getMaxedStationsCount() >= getLevelStationsCount();
    }

    public static int getLevelTasksCount() {
        MainGameQuestSystem mainGameQuestSystem = API.get(MainGameQuestSystem.class);
        return mainGameQuestSystem.getQuestsToDisplay().size;
    }

    /**
     * The current quest's position in the display list equals the number of quests finished before
     * it. One more is added if the current quest is itself complete. Example: with 5 quests and
     * the current quest at index 2, the result is 2, or 3 once that quest completes. A null
     * current quest means all quests are done. A current quest not in the list gives 0. The result
     * is clamped to the range 0 to questCount.
     */
    public static int getCompletedTasksCount() {
        MainGameQuestSystem mainGameQuestSystem = API.get(MainGameQuestSystem.class);
        Array<AQuest> questsToDisplay = mainGameQuestSystem.getQuestsToDisplay();
        AQuest currentQuest = mainGameQuestSystem.getCurrentQuest();
        int questCount = questsToDisplay.size;

        int completedCount;
        if (currentQuest == null) {
            completedCount = questCount;
        } else {
            completedCount = questsToDisplay.indexOf(currentQuest, true);
            if (completedCount < 0) {
                completedCount = 0;
            } else if (currentQuest.isQuestComplete()) {
                completedCount++;
            }
        }

        return Math.min(Math.max(completedCount, 0), questCount);
    }

    public static boolean hasCompletedTheTasks() {
        return getCompletedTasksCount() >= getLevelTasksCount();
    }

    /**
     * Does nothing while already in the trade view. When travel is blocked, the profit shortage
     * dialog takes precedence over the no-next-level dialog. If profit is enough, a next level
     * exists and only fight progress is lacking, no dialog is shown.
     */
    public static void onTravelClicked() {
        if (Navigation.currentState() == Navigation.NavigationState.TRADE) {
            return;
        }

        if (canTravelToCurrentTrade()) {
            PageManager.close();
            GameLogic.travelToCurrentTrade();
        } else if (!hasEnoughProfitForLevel()) {
            DialogManager.show(InfoDialog.class).setInfo(I18NKeys.OH_NO.getKey(), I18NKeys.TOTAL_REVENUE_INCREASE.getKey());
        } else if (getNextLevelMetaDatum() == null) {
            DialogManager.show(InfoDialog.class).setInfo(I18NKeys.OH_NO.getKey(), I18NKeys.WORKING_NEXT_LEVEL_INFO.getKey());
        }
    }

    /**
     * Offline rewards exclude coins and are computed for the global level index minus one, using
     * the seconds passed offline.
     */
    public static RewardPayload getAfkRewards() {
        TradeAfkManager afkManager = API.get(TradeAfkManager.class);
        return afkManager.createLevelPayloadWithoutCoins(afkManager.getSecondsPassedOffline(), getCurrentGlobalLevelIndex() - 1);
    }

    /**
     * True once the seconds spent offline reach or exceed the maximum rewarded offline time.
     */
    public static boolean maxAfkReached() {
        int afkTime = API.get(TradeAfkManager.class).getMaxOfflineRewardSeconds();
        return API.get(TradeAfkManager.class).getSecondsPassedOffline() >= afkTime;
    }


    public static boolean isCurrentLevel(String locationName) {
        return getCurrentLevelName().equals(locationName);
    }

    /**
     * Completion depends only on station upgrades; task progress is not considered here.
     */
    public static boolean canCompleteCurrentLevel() {
        return allCurrentLevelSlotsUpgraded();
    }

    public static boolean hasEnteredCurrentLevelBefore() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        PlayerLevelData playerLevelData = playerData.getMainGameLevelData();
        return playerLevelData.isEntered();
    }

    /**
     * Skipping the roadmap applies only on the very first global level, before it has been
     * entered, and only when both travel requirements are already met.
     */
    public static boolean shouldSkipRoadmapForCurrentTradeShortcut() {
        return !hasEnteredCurrentLevelBefore()
                && getCurrentGlobalLevelIndex() == 0
                && canTravelToCurrentTrade();
    }

    /**
     * After the player has entered a level once, travel to it is always allowed, even if profit or
     * fight progress would now fall short.
     */
    public static boolean canTravelToCurrentTrade() {
        if (hasEnteredCurrentLevelBefore()) {
            return true;
        }

        return hasEnoughProfitForLevel() && hasEnoughAdventureLevelToTravel();
    }

    /**
     * Reads slot levels from the main game level data and returns false at the first slot below
     * max level minus one. An empty slot list yields true.
     */
    private static boolean allCurrentLevelSlotsUpgraded() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        PlayerLevelData mainGameLevelData = playerData.getMainGameLevelData();

        GameData gameData = API.get(GameData.class);
        for (String slotId : gameData.getCurrentLevelData().getSlotList()) {
            int slotLevel = mainGameLevelData.getSlotLevels().get(slotId, 0);
            int maxSlotLevel = (gameData.getCurrentLevelData().getMaxLevel() - 1);
            if (slotLevel < maxSlotLevel) {
                return false;
            }
        }

        return true;
    }


    public static boolean hasEnoughProfitForLevel() {
        return hasEnoughProfitForLevel(getCurrentGlobalLevelIndex());
    }

    /**
     * Compares fight progress lexicographically: location first, then level, and encounter only
     * when both match. Example: with a requirement of (2,3,5), a player at (2,4,0) passes because
     * level 4 > 3, while a player at (2,3,4) fails because 4 < 5.
     */
    public static boolean hasEnoughAdventureLevelToTravel() {
        int globalLevel = getCurrentGlobalLevelIndex();

        LevelMetaData levelMetaDatum = GameData.get().getLevelMetaDatumFromGlobalLevel(globalLevel);

        LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();
        int playerLocation = liveFightSaveData.getLocation();
        int playerLevel = liveFightSaveData.getLevel();
        int playerEncounter = liveFightSaveData.getEncounter();

        int requiredFightLocation = levelMetaDatum.getRequiredFightLocation();
        int requiredFightLevel = levelMetaDatum.getRequiredFightLevel();
        int requireFightEncounter = levelMetaDatum.getRequiredFightEncounter();

        if (playerLocation != requiredFightLocation) {
            return playerLocation > requiredFightLocation;
        } else if (playerLevel != requiredFightLevel) {
            return playerLevel > requiredFightLevel;
        } else {
            return playerEncounter >= requireFightEncounter;
        }
    }

    /**
     * Returns "-" when the current level has no metadata. Otherwise it formats the required
     * location, level and encounter through LiveFightSystem.
     */
    public static String getRequiredFightProgressText() {
        LevelMetaData levelMetaDatum = getCurrentLevelMetaDatum();
        if (levelMetaDatum == null) {
            return "-";
        }

        return LiveFightSystem.getEncounterProgressTitle(levelMetaDatum.getRequiredFightLocation(),
            levelMetaDatum.getRequiredFightLevel(),
            levelMetaDatum.getRequiredFightEncounter());
    }

    /**
     * Returns "-" when there is no live fight save data.
     */
    public static String getCurrentFightProgressText() {
        LiveFightSaveData liveFightSaveData = API.get(SaveData.class).get().getLiveFightSaveData();
        if (liveFightSaveData == null) return "-";
        return LiveFightSystem.getEncounterProgressTitle(liveFightSaveData.getLocation(), liveFightSaveData.getLevel(), liveFightSaveData.getEncounter());
    }

    /**
     * The profit measured for travel is the added-profit multiplier from the profit modes,
     * compared against each level's required profit percent.
     */
    public static float getCurrentAddedProfitForTravelRequirement() {
        return ProfitModesManager.getProfitModesAddedProfitMul();
    }

    /**
     * Returns 0 when the current level has no metadata, which makes the requirement trivially met
     * in any display that uses it.
     */
    public static float getRequiredAddedProfitForTravelRequirement() {
        LevelMetaData levelMetaDatum = getCurrentLevelMetaDatum();
        if (levelMetaDatum == null) {
            return 0;
        }

        return levelMetaDatum.getRequiredProfitPercent();
    }

    /**
     * Clamps the index into the location's level range, takes the location's required profit
     * percent as the base, and scales it by one plus the additional difficulty multiplier of that
     * level's global index. Example: a base of 1.5 with a multiplier of 0.2 gives 1.8. An unknown
     * or empty location yields 1. Missing balance data yields the base unchanged.
     */
    public static float getTradeDifficultyMultiplier(String locationName, int levelIndex) {
        LocationData locationData = GameData.get().getLocationMap().get(locationName);
        if (locationData == null || locationData.getLevelMetaData().isEmpty()) {
            return 1f;
        }

        int clampedLevel = MathUtils.clamp(levelIndex, 0, locationData.getLevelMetaData().size - 1);
        LevelMetaData levelMetaData = locationData.getLevelMetaData().get(clampedLevel);
        float base = locationData.getRequiredProfitPercent(clampedLevel);
        TradeGeneralBalance tradeGeneralBalance = GameData.get().getTradeGeneralBalanceData();
        if (tradeGeneralBalance == null) {
            return base;
        }
        int globalLevel = GameData.get().getGlobalLevelFromLevelMetaDatum(levelMetaData);
        return base * (1f + tradeGeneralBalance.getAdditionalDifficultyMul(globalLevel));
    }

    /**
     * Returns 1 when the current location cannot be resolved.
     */
    public static float getCurrentTradeDifficultyMultiplier() {
        LocationData currentLocation = getCurrentLocation();
        if (currentLocation == null) {
            return 1f;
        }
        return getTradeDifficultyMultiplier(currentLocation.getName(), getCurrentLevelIndex());
    }

    /**
     * The parameter is a global level index. The last-level guard uses the saved global level, not
     * the parameter. The method returns false past the last level or when no metadata exists;
     * otherwise it compares current added profit against the level's required percent.
     */
    private static boolean hasEnoughProfitForLevel(int levelIndex) {
        int playerGlobalLevel = API.get(SaveData.class).get().globalLevel;
        int mainLevelDataCount = GameData.get().getLastLevelIndex();

        if (playerGlobalLevel > mainLevelDataCount) {
            return false;
        }

        LevelMetaData levelMetaDatum = GameData.get().getLevelMetaDatumFromGlobalLevel(levelIndex);

        if (levelMetaDatum == null) {
            return false;
        }

        float currentProfitToTravel = getCurrentAddedProfitForTravelRequirement();

        float requiredProfitToTravel = levelMetaDatum.getRequiredProfitPercent();

        return currentProfitToTravel >= requiredProfitToTravel;
    }

    /**
     * Moves on through GameLogic without checking canCompleteCurrentLevel itself.
     */
    public static void completeCurrentLevel() {
        // perform next level
        GameLogic.travelToNextTrade();
    }
}
