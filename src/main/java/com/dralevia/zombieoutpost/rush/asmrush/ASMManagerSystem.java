/*
 * Manages the event's managers held in the controller's save state: looking them up by name, slot
 * or rarity, unlocking them when cards arrive, adding and spending cards, raising levels and
 * pricing the next upgrade. A level of -1 marks a locked manager, and the first card gain unlocks
 * it at level 0. Unlocking and levelling re-run the BoosterManager simulation. Card and level
 * changes fire manager card events and may refresh the unlock or upgrade notification providers.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.ManagerCardChangedEvent;
import com.dralevia.zombieoutpost.events.ManagerCardUpgradeEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagerUnlockNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMManagerUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;

@SuppressWarnings("rawtypes")
public class ASMManagerSystem {

    /**
     * Managers unlocked by addCards; entries are added here but never removed in this class, so
     * clearing it is left to callers.
     */
    private final ObjectSet<Manager<?>> justUnlockedManagerNames = new ObjectSet<>();
    /**
     * Per-rarity cache filled lazily by getManagersByRarity; once an entry is stored, nothing here
     * rebuilds it.
     */
    private final ObjectMap<PeacefulRarity, Array<Manager<?>>> rarityManagerMap = new ObjectMap<>();
    private final ASMRushController controller;

    /**
     * Null until the first getStationManagers call, then reused as is.
     */
    private Array<StationManager> stationManagers;

    public ASMManagerSystem(ASMRushController controller) {
        this.controller = controller;
    }

    public ObjectSet<Manager<?>> getJustUnlockedManagerNames() {
        return justUnlockedManagerNames;
    }

    public Array<Manager<?>> getManagers() {
        return controller.getSaveState().state.getManagers();
    }

    public Array<StationManager> getStationManagers() {
        if (stationManagers == null) {
            stationManagers = new Array<>();
            for (Manager manager : getManagers()) {
                if (manager instanceof StationManager) stationManagers.add((StationManager) manager);
            }
        }
        return stationManagers;
    }

    /**
     * Linear scan matching each station manager's data index to the slot; returns null when none
     * matches.
     */
    public StationManager getStationManagerBySlotIndex(int slotIndex) {
        for (StationManager stationManager : getStationManagers()) {
            if (stationManager.getData().getIndex() == slotIndex) return stationManager;
        }

        return null;
    }

    public Array<Manager<?>> getManagersByRarity(PeacefulRarity peacefulRarity) {
        if(! rarityManagerMap.containsKey(peacefulRarity)) {
            Array<Manager<?>> managers = new Array<>();

            for (Manager manager : getManagers()) {
                if(manager.getRarity() == peacefulRarity) managers.add(manager);
            }

            rarityManagerMap.put(peacefulRarity, managers);
        }

        return rarityManagerMap.get(peacefulRarity);
    }

    public Manager<?> getManager(String managerName) {
        return controller.getSaveState().state.getManager(managerName);
    }

    /**
     * Counts how many levels the cards alone could buy, paying each level's cost from the card
     * table and stopping at the first unaffordable level or at the max level; currency is not
     * checked. Example: table {2,5,10}, max 3, level 0, 8 cards: pay 2 (level 1, 6 left), pay 5
     * (level 2, 1 left), 10 is too many, result 2. A locked level of -1 costs 0 cards, so it
     * reaches 0 before any card is spent.
     */
    public int getPossibleLevelAfterUpgrades(final ManagerData managerData, int currentLevel, int currentManagerCards){
        final int maxLevelIndex = managerData.getMaxPossibleLevel();
        int maxAchievableLevel = currentLevel;

        for (int i = currentLevel; i < maxLevelIndex; i++) {
            int currentLevelRequiredCardsCount = getRequiredCardsForUpgrade(managerData, i);

            if(currentManagerCards < currentLevelRequiredCardsCount) break;

            currentManagerCards -= currentLevelRequiredCardsCount;
            maxAchievableLevel++;
        }

        return maxAchievableLevel;
    }

    public void upgradeManager(final String name) {
        upgradeManager(getManager(name));
    }

    /**
     * Raises the level by one without checking affordability or spending cards or currency, so
     * callers must check canAffordUpgrade and pay the cost themselves. The booster simulation is
     * re-run after the level is set so it sees the new level.
     */
    public void upgradeManager(final Manager<?> manager) {
        manager.setLevel(manager.getLevel() + 1);
        API.get(BoosterManager.class).reSimulate();
        ManagerCardUpgradeEvent.fireLevelUp(manager.getName());

        NotificationsManager.updateNotificationState(ASMManagerUpgradeNotificationProvider.class);
    }

    public void addCards(final String name, final int count) {
        addCards(getManager(name), count);
    }

    public void addCards(final Manager<?> manager, final int count) {
        // A locked manager unlocks on any positive count, at level 0 before the cards are added; a
        // zero or negative count leaves it locked.
        if(isLocked(manager) && count > 0){
            manager.setLevel(0);
            API.get(BoosterManager.class).reSimulate();
            getJustUnlockedManagerNames().add(manager);

            NotificationsManager.updateNotificationState(ASMManagerUnlockNotificationProvider.class);
        }

        // The count may be negative here and no floor is applied, unlike spendCards.
        manager.setCards(manager.getCards() + count);

        // The upgrade notification is refreshed only when an upgrade has become affordable; the
        // card event fires regardless.
        if(canAffordUpgrade(manager)) NotificationsManager.updateNotificationState(ASMManagerUpgradeNotificationProvider.class);

        ManagerCardChangedEvent.fireLevelUp(manager.getName());
    }

    public void spendCards(final String name, final int count) {
        spendCards(getManager(name), count);
    }

    public void spendCards(final Manager<?> manager, final int count) {
        // Floors at zero, so spending more than is held just empties the stack.
        manager.setCards(Math.max(manager.getCards() - count, 0));

        NotificationsManager.updateNotificationState(ASMManagerUpgradeNotificationProvider.class);
        ManagerCardChangedEvent.fireLevelUp(manager.getName());
    }

    public boolean isLocked(final String name) {
        return isLocked(getManager(name));
    }

    public boolean isLocked(final Manager<?> manager) {
        // -1 is the locked level; 0 is the first unlocked level.
        return manager.getLevel() == -1;
    }

    public boolean canAffordUpgrade(final String managerName) {
        return canAffordUpgrade(getManager(managerName));
    }

    /**
     * All three checks must hold, so a locked manager is never upgradable even with enough cards
     * and currency.
     */
    public boolean canAffordUpgrade(final Manager<?> manager) {
        final boolean canAffordWithCards = canAffordCardsForUpgrade(manager);
        final boolean canAffordWithCurrency = controller.getSaveState().state.canAffordCurrency(getRequiredCurrencyForUpgrade(manager));

        final boolean locked = isLocked(manager);

        return canAffordWithCards && canAffordWithCurrency && !locked;
    }

    public boolean canAffordCardsForUpgrade(final Manager<?> manager) {
        return manager.getCards() >= getRequiredCardsForUpgrade(manager);
    }

    public int getRequiredCardsForUpgrade(final Manager<?> manager) {
        int currentLevel = manager.getLevel();
        ManagerData managerData = manager.getData();
        return getRequiredCardsForUpgrade(managerData, currentLevel);
    }

    /**
     * Reads the card cost from the per-level table, clamping levels past its end to the last entry
     * and returning 0 for a locked level. With table {2,5,10}: level 1 gives 5, level 7 gives 10,
     * level -1 gives 0. Expects a non-empty table.
     */
    public int getRequiredCardsForUpgrade(ManagerData managerData, int currentLevel) {
        if(currentLevel >= managerData.getCardToLevel().length){
            return managerData.getCardToLevel()[managerData.getCardToLevel().length - 1];
        }
        else if(currentLevel < 0){
            return 0;
        }

        return managerData.getCardToLevel()[currentLevel];
    }

    /**
     * Uses the same clamping as the card cost, except that a locked level costs the first entry
     * rather than 0.
     */
    public int getRequiredCurrencyForUpgrade(final Manager<?> manager) {
        int currentLevel = manager.getLevel();
        ManagerData managerData = manager.getData();

        if(currentLevel >= managerData.getCurrToLevel().length){
            return managerData.getCurrToLevel()[managerData.getCurrToLevel().length - 1];
        }
        else if(currentLevel < 0){
            return managerData.getCurrToLevel()[0];
        }

        return managerData.getCurrToLevel()[currentLevel];
    }

    /**
     * Sums the maximum counts of manager-card and renovate-card rewards in a chest; any other
     * reward type adds nothing, and an empty reward list gives 0.
     */
    public static int getManagerAndRenovationCardsCountFromChestData(ChestData chestData) {
        int totalCount = 0;
        for (ARewardPayload reward : chestData.getRewards()) {
            if (reward instanceof ManagerCardPayload) {
                totalCount = totalCount + ((ManagerCardPayload) reward).getMaxCount();
            }
            else if (reward instanceof RenovateCardPayload) {
                totalCount = totalCount + ((RenovateCardPayload) reward).getMaxCount();
            }
        }
        return totalCount;
    }
}
