/*
 * Keeps the player's peaceful gear inventory and equipped set. It lists owned items and blueprints
 * per slot, and it equips, locks, upgrades, breaks down and crafts items by editing
 * PeacefulGearSaveData, then fires inventory and equip events and, for some equipped changes,
 * pushes gear to the backend. Levels move through PeacefulGearBalance weights: an item's weight
 * plus consumed points is turned back into a level for its rarity. List-returning methods reuse
 * instance arrays, so a result is overwritten by the next call that fills the same array. The
 * boost state compares the summed profit percent of equipped gear against the current location's
 * fake cost multiplier.
 */
package com.dralevia.zombieoutpost.logic.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.PeacefulGearGameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.gears.actiondata.CreateFromBlueprintData;
import com.dralevia.zombieoutpost.data.gears.actiondata.ExoticGearUpgradeData;
import com.dralevia.zombieoutpost.data.gears.actiondata.GearBreakDownData;
import com.dralevia.zombieoutpost.data.gears.actiondata.UpgradeGearData;
import com.dralevia.zombieoutpost.data.gears.save.PeacefulGearSaveData;
import com.dralevia.zombieoutpost.events.GearEvent;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.events.missions.PeacefulGearAddedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.leaderboard.BackendUtil;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;

import java.util.Comparator;

import lombok.NonNull;

/**
 * Registers itself with the EventModule when constructed, so each new instance becomes another
 * listener.
 */
public class PeacefulGearManager implements EventListener {

    /**
     * Multiplier on the location's extra percent that sets the top of the clamp range in
     * getBoostState; with an extra 20 percent the clamp tops out at 50.
     */
    public static final float GOOD_UPPER_BOUND_MUL = 2.5f;
    /**
     * A value at or below this share of the extra percent counts as BAD; with 20 percent that is
     * 16 or less.
     */
    public static final float BAD_MUL = 0.8f;
    /**
     * Multiplier on the extra percent that sets the bottom of the clamp range in getBoostState;
     * with 20 percent the floor is 2.
     */
    public static final float BAD_LOWER_BOUND_MUL = 0.1f;

    /**
     * Display colour for each boost state, filled once in the static block and read through
     * getColorFromState.
     */
    public static final ObjectMap<TotalBoostWidget.BoostState, Color> colorMap = new ObjectMap<>();
    static {
        colorMap.put(TotalBoostWidget.BoostState.NONE, Color.valueOf("#f4e7de"));
        colorMap.put(TotalBoostWidget.BoostState.BAD, Color.valueOf("#ea5e5e"));
        colorMap.put(TotalBoostWidget.BoostState.MID, Color.valueOf("#ffbb4b"));
        colorMap.put(TotalBoostWidget.BoostState.GOOD, Color.valueOf("#88dd65"));
    }
    private final ObjectIntMap<String> ownedBlueprintsAmountMap = new ObjectIntMap<>();

    /**
     * Scratch list refilled by getAllOwnedBlueprints. isBlueprintComponent also fills it, so
     * calling that method overwrites a list returned earlier.
     */
    private final Array<ItemSaveData> blueprintTemp = new Array<>();

    public ObjectIntMap<String> getOwnedBlueprintsAmountMap() {
        return ownedBlueprintsAmountMap;
    }

    /**
     * Level stored for entries added through addNewBlueprint, set apart from the level 0 used for
     * new gear and tokens.
     */
    public static final int BLUEPRINT_LEVEL = -1;

    /**
     * Scratch list owned by collectUpgradeableItemsForExotic; canExoticBeUpgraded refills it too.
     */
    private final Array<ItemSaveData> tempExoticUpgradeList = new Array<>();
    /**
     * Scratch list owned by collectUpgradeableItemsForRegularItem; canItemBeUpgradedWithJunk
     * refills it too.
     */
    private final Array<ItemSaveData> tempRegularUpgradeList = new Array<>();
    /**
     * Scratch list used only by getLowestLevelItem.
     */
    private final Array<ItemSaveData> tempArray2 = new Array<>();

    /**
     * Remote-config multiplier. Any value not above zero is replaced by 1, so the stored value is
     * always positive.
     */
    private final float exoticUpgradeDebuffMul;

    public PeacefulGearManager() {
        API.get(EventModule.class).registerEventListener(this);
        // tempArray is a final field declared further down, so it is assigned here in the
        // constructor.
        tempArray = new Array<>();

        double rcDouble = API.get(PlatformUtils.class).Firebase().getRCDouble("exotic_upgrade_debuff_mul");
        exoticUpgradeDebuffMul = rcDouble > 0 ? (float) rcDouble : 1;
    }

    public float getExoticUpgradeDebuffMul() {
        return exoticUpgradeDebuffMul;
    }

    public static Color getColorFromState(TotalBoostWidget.BoostState state) {
        return colorMap.get(state);
    }

    /**
     * Only exotic gear may be broken down; every other rarity returns false.
     */
    public boolean canBreakDownRarity(Rarity rarity) {
        return rarity == Rarity.EXOTIC;
    }

    /**
     * Shared by getOwnedInventoryItemsForSlot and getOwnedBlueprintsForSlot, so each call clears
     * the list the other returned.
     */
    private final Array<ItemSaveData> tempArray;
    public Array<ItemSaveData> getOwnedInventoryItemsForSlot(PeacefulGearSlot slot) {
        tempArray.clear();
        Array<ItemSaveData> itemGroups = getSaveData().getItemGroups();
        for (ItemSaveData data : itemGroups) {
            // Blueprint entries are left out, so only real gear of the slot is returned.
            if (data.isBlueprint()) continue;

            PeacefulGearItemData peacefulGearItemData = data.getPeacefulGearItemData();
            if (peacefulGearItemData.getGearSlot() != slot) continue;

            tempArray.add(data);
        }
        return tempArray;
    }
    public Array<ItemSaveData> getOwnedBlueprintsForSlot(PeacefulGearSlot slot) {
        tempArray.clear();
        Array<ItemSaveData> itemGroups = getSaveData().getItemGroups();
        for (ItemSaveData data : itemGroups) {
            // Keeps only blueprint entries; this matches getAllOwnedBlueprints but fills tempArray
            // instead of blueprintTemp.
            if (!data.isBlueprint()) continue;

            PeacefulGearItemData peacefulGearItemData = data.getPeacefulGearItemData();
            if (peacefulGearItemData.getGearSlot() != slot) continue;

            tempArray.add(data);
        }
        return tempArray;
    }

    public void setItemLocked(ItemSaveData data, boolean locked) {
        // A null entry is ignored. Otherwise the lock is saved at once, and an inventory update
        // for the item's slot fires with a false flag.
        if (data == null) return;
        data.setLocked(locked);
        API.get(SaveData.class).save();

        GearInventoryUpdatedEvent.fire(data.getSlot(), false);

        // The equip event fires only when the entry is among the equipped values, compared with
        // equals rather than identity.
        if (isEquipped(data)) {
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
        }

    }

    public Array<ItemSaveData> getAllOwnedBlueprints(PeacefulGearSlot slot) {
        blueprintTemp.clear();
        Array<ItemSaveData> itemGroups = getSaveData().getItemGroups();
        for (ItemSaveData data : itemGroups) {
            if (!data.isBlueprint()) continue;
            if (data.getPeacefulGearItemData().getGearSlot() != slot) continue;
            blueprintTemp.add(data);
        }
        return blueprintTemp;
    }

    /**
     * Blueprints are never components. Gear counts as one when any owned blueprint of its slot
     * lists its identifier among the needed items in the game data blueprint map.
     */
    public boolean isBlueprintComponent(ItemSaveData data) {
        if (data.isBlueprint()) return false;
        PeacefulGearSlot slot = data.getSlot();
        ObjectMap<String, BlueprintData> blueprintMap = GameData.get().getPeacefulGearGameData().getBlueprintMap();
        Array<ItemSaveData> blueprints = getAllOwnedBlueprints(slot);

        for (ItemSaveData blueprint : blueprints) {
            BlueprintData blueprintData = blueprintMap.get(blueprint.getIdentifier());

            ObjectSet<String> neededItems = blueprintData.getNeededItems();
            if (neededItems.contains(data.getIdentifier())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Consumes the chosen items and sets the blueprint's level from the weight they bring.
     */
    public void createItemFromBlueprint(CreateFromBlueprintData data) {
        ItemSaveData blueprint = data.getBlueprint();

        PeacefulGearSaveData saveData = getSaveData();
        PeacefulGearBalance pcb = GameData.get().getPcb();

        Array<ItemSaveData> itemsUsed = data.getItemsUsed();

        float percentOfBlueprintFromItems = 0f;

        for (ItemSaveData itemSaveData : itemsUsed) {
            String identifier = itemSaveData.getIdentifier();
            float itemLevel = itemSaveData.getLevel();

            PeacefulGearItemData peacefulGearItemData = itemSaveData.getPeacefulGearItemData();

            // Only weight above level 0 carries over, so level-0 ingredients add nothing. If an
            // item's level-0 weight is 10 and its current weight is 30, 20 is added.
            if (itemLevel > 0) {
                float totalWeight1 = pcb.getItemWeight(peacefulGearItemData.getRarity(), 0.0f);
                float totalWeight2 = pcb.getItemWeight(peacefulGearItemData.getRarity(), itemLevel);

                percentOfBlueprintFromItems += totalWeight2 - totalWeight1;
            }


            // Each used entry is removed at its own level, whether or not it added weight.
            saveData.removeItem(identifier, itemLevel);
        }



        // The extra weight is laid on the blueprint rarity's curve, starting from its level-0
        // weight. With a base of 10 and 20 extra, the level is looked up for 30.
        float totalWeight1 = pcb.getItemWeight(blueprint.getRarity(), 0.0f);
        float totalWeight2 = totalWeight1 + percentOfBlueprintFromItems;

        float newLevel = pcb.getLevelFromTotalWeight(blueprint.getPeacefulGearItemData().getRarity(), totalWeight2);

        saveData.setLevel(blueprint, newLevel);

        GearInventoryUpdatedEvent.fire(blueprint.getPeacefulGearItemData().getGearSlot(), true);

        GearEvent.fire(blueprint.getPeacefulGearItemData(), 1, 0, "", GearEvent.Action.BLUEPRINT_CREATE);
    }

    /**
     * Swaps the given item into its slot, keyed by the slot's ordinal in the equipped map.
     */
    public void equipItem(@NonNull ItemSaveData item) {
        PlayerData data = API.get(SaveData.class).get();
        PeacefulGearSaveData saveData = getSaveData();

        IntMap<ItemSaveData> equippedPeacefulGear = data.getEquippedPeacefulGear();

        PeacefulGearItemData gearItemData = item.getPeacefulGearItemData();
        PeacefulGearSlot gearSlot = gearItemData.getGearSlot();

        int ordinal = gearSlot.ordinal();
        ItemSaveData currentItem = equippedPeacefulGear.get(ordinal);
        // The item already equipped goes back into the inventory first, keeping its lock flag, so
        // the slot is never lost.
        if (currentItem != null) {
            ItemSaveData itemSaveData = saveData.addItem(currentItem.getIdentifier(), currentItem.getLevel());

            setItemLocked(itemSaveData, currentItem.isLocked());
        }

        String identifier = item.getIdentifier();
        float level = item.getLevel();

        // The chosen item leaves the inventory, and a fresh entry with the same identifier and
        // level is what gets equipped.
        saveData.removeItem(identifier, level);

        ItemSaveData newItemSaveData = new ItemSaveData(identifier, level);

        // setItemLocked saves here. Together with the save done when the old item is returned,
        // equipping can save more than once.
        setItemLocked(newItemSaveData, item.isLocked());


        equippedPeacefulGear.put(ordinal, newItemSaveData);

        API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);

        GearInventoryUpdatedEvent.fire(gearSlot, true);

        // Fired after the equipped map changes, so listeners and the backend see the new item.
        BackendUtil.updatePeacefulGear();
    }

    /**
     * Consumes the selected items and raises the item's level by the accumulated points, returning
     * the entry now stored.
     */
    public ItemSaveData upgradeItem(@NonNull UpgradeGearData upgradeData) {
        PeacefulGearSaveData saveData = getSaveData();

        PeacefulGearBalance pcb = GameData.get().getPcb();

        ItemSaveData itemToUpgrade = upgradeData.getItemToUpgrade();
        float pointsGained = upgradeData.getAccumulatedPoints();
        ObjectIntMap<ItemSaveData> selectedItems = upgradeData.getSelectedItems();

        for (ObjectIntMap.Entry<ItemSaveData> entry : selectedItems) {
            ItemSaveData key = entry.key;
            int value = entry.value;

            // Each selected group is removed as many times as its count in the map, one copy per
            // call.
            for (int i = 0; i < value; i++) {
                saveData.removeItem(key.getIdentifier(), key.getLevel());
            }
        }


        Rarity rarity = itemToUpgrade.getPeacefulGearItemData().getRarity();
        float mainItemWeight = itemToUpgrade.getWeight();

        // New total weight is the item's own weight plus the points. If the curve gives a level
        // above the rarity's max level, the max is used instead.
        float totalWeight = mainItemWeight + pointsGained;

        float levelFromTotalWeight = pcb.getLevelFromTotalWeight(rarity, totalWeight);
        float levelReal = Math.min(pcb.getItemMaxLevel(rarity), levelFromTotalWeight);
        ItemSaveData newItemSaveData = saveData.setLevel(itemToUpgrade, levelReal);

        // The lock is copied straight onto the new entry, so no extra save or inventory event
        // comes from this step.
        newItemSaveData.setLocked(itemToUpgrade.isLocked());

        if (isEquipped(itemToUpgrade)) {
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
            BackendUtil.updatePeacefulGear();
        }
        GearInventoryUpdatedEvent.fire(itemToUpgrade.getSlot(), true);

        // The logged level is truncated to an int, so 3.7 is reported as 3.
        GearEvent.fire(itemToUpgrade.getPeacefulGearItemData(), 1, (int)levelReal, "", GearEvent.Action.UPGRADE);

        return newItemSaveData;
    }


    /**
     * True when every needed identifier is held at any level; an empty needed set gives true.
     */
    public boolean canBeCreated(BlueprintData blueprintData) {

        ObjectSet<String> neededItems = blueprintData.getNeededItems();
        PeacefulGearSaveData saveData = getSaveData();
        for (String itemIdentifier : neededItems) {
            if (!saveData.hasItem(itemIdentifier)) {
                return false;
            }
        }

        return true;
    }

    public boolean canBeCreated(ItemSaveData item) {
        // Non-blueprints are never creatable. A blueprint's recipe is looked up by its identifier
        // in the game data blueprint map.
        if (!item.isBlueprint()) return false;
        GameData gameData = GameData.get();
        PeacefulGearGameData peacefulGearGameData = gameData.getPeacefulGearGameData();
        ObjectMap<String, BlueprintData> blueprintMap = peacefulGearGameData.getBlueprintMap();
        BlueprintData blueprint = blueprintMap.get(item.getIdentifier());

        return canBeCreated(blueprint);
    }


    public boolean isEquipped(ItemSaveData item) {
        PlayerData data = API.get(SaveData.class).get();

        IntMap<ItemSaveData> equippedPeacefulGear = data.getEquippedPeacefulGear();

        // Compares against all equipped values with equals, since the identity flag is false.
        return equippedPeacefulGear.containsValue(item, false);
    }

    /**
     * Adds copies one at a time at level 0, so each copy fires its own events. An amount of zero
     * or less adds nothing.
     */
    public void addNewPeacefulGear(PeacefulGearItemData itemData, int amount) {
        for (int i = 0; i < amount; i++) {
            addNewItem(itemData, 0);
        }
    }

    public void addNewBlueprint(PeacefulGearItemData itemData) {
        addNewItem(itemData, BLUEPRINT_LEVEL);
    }

    public PeacefulGearSaveData getSaveData() {
        return API.get(SaveData.class).get().getPeacefulGearSaveData();
    }

    /**
     * Stores the entry and fires an inventory update plus a gear-added event carrying the same
     * identifier and level.
     */
    private void addNewItem(PeacefulGearItemData itemData, int level) {
        PeacefulGearSaveData saveData = getSaveData();

        saveData.addItem(itemData.getName(), level);

        GearInventoryUpdatedEvent.fire(itemData.getGearSlot(), true);

        PeacefulGearAddedEvent.fire(itemData.getName(), level);

    }

    /**
     * Resets the item to level 0 instead of removing it, keeps its lock, and pays out tokens.
     */
    public void breakDownItem(GearBreakDownData breakDownData) {
        PeacefulGearSaveData saveData = getSaveData();

        ItemSaveData breakingDownItem = breakDownData.getBreakingDownItem();
        PeacefulGearItemData breakDownItemData = breakingDownItem.getPeacefulGearItemData();

        ItemSaveData itemSaveData = saveData.setLevel(breakingDownItem, 0.0f);

        setItemLocked(itemSaveData, breakingDownItem.isLocked());

        ObjectIntMap<Rarity> tokens = breakDownData.getReturnTokens();

        PeacefulGearGameData peacefulGearGameData = GameData.get().getPeacefulGearGameData();

        // For each rarity, the token item for the broken item's slot is added as many times as the
        // map says.
        for (ObjectIntMap.Entry<Rarity> entry : tokens) {
            Rarity rarity = entry.key;
            int value = entry.value;

            PeacefulGearItemData itemData = peacefulGearGameData.getItemDataForToken(rarity, breakDownItemData.getGearSlot());

            for (int i = 0; i < value; i++) {
                addToken(itemData);
            }

        }

        if (isEquipped(breakingDownItem)) {
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
        }


        GearInventoryUpdatedEvent.fire(breakDownItemData.getGearSlot(), true);

        // The reported level is the one before the reset, read from the original entry.
        GearEvent.fire(itemSaveData.getPeacefulGearItemData(), 1, (int)breakingDownItem.getLevel(), "", GearEvent.Action.DISASSEMBLE);
    }

    /**
     * Tokens are added at level 0 without events of their own; breakDownItem fires one inventory
     * update afterward.
     */
    private void addToken(PeacefulGearItemData item) {
        PeacefulGearSaveData saveData = getSaveData();
        saveData.addItem(item.getName(), 0.0f);
    }

    /**
     * Raises an exotic by one whole level and removes the items spent on it.
     */
    public void upgradeExoticItem(ExoticGearUpgradeData upgradeData) {
        ItemSaveData upgradingItem = upgradeData.getUpgradingItem();
        // Any fraction is dropped before adding one, so level 3.6 becomes 4.
        int nextLevel = (int) upgradingItem.getLevel() + 1;

        PeacefulGearSaveData saveData = getSaveData();

        // The level is set before the spent items are removed. The equip check below uses the new
        // entry this call returns.
        ItemSaveData itemSaveData = saveData.setLevel(upgradingItem, nextLevel);
        setItemLocked(itemSaveData, upgradingItem.isLocked());

        ObjectIntMap<ItemSaveData> selections = upgradeData.getSelections();
        for (ObjectIntMap.Entry<ItemSaveData> entry : selections) {
            ItemSaveData key = entry.key;
            int value = entry.value;

            for (int i = 0; i < value; i++) {
                saveData.removeItem(key.getIdentifier(), key.getLevel());
            }
        }

        GearInventoryUpdatedEvent.fire(upgradingItem.getPeacefulGearItemData().getGearSlot(), true);

        if (isEquipped(itemSaveData)) {
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);

            BackendUtil.updatePeacefulGear();
        }



        GearEvent.fire(itemSaveData.getPeacefulGearItemData(), 1, (int) itemSaveData.getLevel(), "", GearEvent.Action.UPGRADE);

    }

    /**
     * Collects same-slot candidates for a regular upgrade. Blueprints are not filtered out here.
     */
    public Array<ItemSaveData> collectUpgradeableItemsForRegularItem(ItemSaveData upgradingItem) {
        tempRegularUpgradeList.clear();
        PeacefulGearSaveData gearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();

        Array<ItemSaveData> itemGroups = gearSaveData.getItemGroups();
        for (ItemSaveData candidate : itemGroups) {
            // The item being upgraded is skipped only when it is the last copy; with a count of 3
            // its group still counts as fodder.
            if (candidate == upgradingItem && candidate.getCount() <= 1) continue;

            if (candidate.getSlot() != upgradingItem.getSlot()) continue;

            tempRegularUpgradeList.add(candidate);
        }

        return tempRegularUpgradeList;
    }

    public Array<ItemSaveData> collectUpgradeableItemsForExotic(ItemSaveData upgradingItem) {
        return collectUpgradeableItemsForExotic(upgradingItem, null);
    }

    /**
     * A null filter keeps every rarity; otherwise only candidates of that rarity are kept.
     */
    public Array<ItemSaveData> collectUpgradeableItemsForExotic(ItemSaveData upgradingItem, Rarity filterToRarity) {
        tempExoticUpgradeList.clear();
        PeacefulGearSaveData gearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();

        Array<ItemSaveData> itemGroups = gearSaveData.getItemGroups();
        for (ItemSaveData candidate : itemGroups) {
            if (candidate.isBlueprint()) continue;

            if (candidate == upgradingItem && candidate.getCount() <= 1) continue;

            if (candidate.getSlot() != upgradingItem.getSlot()) continue;

            if (filterToRarity == null) {
                tempExoticUpgradeList.add(candidate);
            } else {
                if (candidate.getRarity() == filterToRarity) {
                    tempExoticUpgradeList.add(candidate);
                }
            }

        }

        return tempExoticUpgradeList;
    }

    /**
     * Checks whether owned same-slot gear covers the per-rarity amounts needed at the item's
     * current whole level.
     */
    public boolean canExoticBeUpgraded(ItemSaveData upgradingItem) {
        if (upgradingItem.getRarity().ordinal() < Rarity.EXOTIC.ordinal()) {
            return false;
        }

        PeacefulGearBalance pcb = GameData.get().getPcb();

        PeacefulGearBalance.GearUpgradeAmounts exoticUpgradeAmounts = pcb.getExoticUpgradeAmounts((int) upgradingItem.getLevel());

        ObjectIntMap<Rarity> amounts = new ObjectIntMap<>();

        Array<ItemSaveData> itemsToUpgradeWith = collectUpgradeableItemsForExotic(upgradingItem);

        for (ItemSaveData candidate : itemsToUpgradeWith) {
            // Counts per rarity add up group counts, so a group of 4 commons adds 4.
            amounts.getAndIncrement(candidate.getRarity(), 0, candidate.getCount());
        }

        IntArray needed = exoticUpgradeAmounts.getAmounts();

        // Index i of the needed array stands for the rarity Rarity.fromIndex(i). Needing 2 at
        // index 1 but owning 1 of that rarity returns false.
        for (int i = 0; i < needed.size; i++) {
            Rarity rarity = Rarity.fromIndex(i);
            int neededAmount = needed.get(i);

            int amount = amounts.get(rarity, 0);

            if (amount < neededAmount) {
                return false;
            }
        }

        return true;
    }


    /**
     * Checks whether junk alone can reach the next whole level. Exotic and higher rarities, and
     * items already at max, return false.
     */
    public boolean canItemBeUpgradedWithJunk(ItemSaveData upgradingItem) {
        Rarity rarity = upgradingItem.getRarity();

        if (rarity.ordinal() >= Rarity.EXOTIC.ordinal()) return false;

        float currentLevel = upgradingItem.getLevel();
        float maxLevel = upgradingItem.getMaxLevel();

        if (currentLevel >= maxLevel)
            return false;

        float nextLevelWeight = GameData.get().getPcb().getItemWeight(rarity, (int) currentLevel + 1);

        // The gap runs to the next whole level. At level 2.4 with current weight 44 and a level-3
        // weight of 50, 6 is needed.
        float neededWeight = nextLevelWeight - upgradingItem.getWeight();

        Array<ItemSaveData> itemsToUpgradeWith = collectUpgradeableItemsForRegularItem(upgradingItem);
        float totalJunkWeight = 0;

        for (ItemSaveData candidate : itemsToUpgradeWith) {
            // isJunk fills blueprintTemp, not the list being walked here, so the loop is not
            // disturbed.
            if (isJunk(candidate)) {
                // Each group adds weight times count, and the method returns as soon as the
                // running total reaches the gap.
                totalJunkWeight += candidate.getWeight() * candidate.getCount();

                if (totalJunkWeight >= neededWeight) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isJunk(ItemSaveData candidate) {
        // Blueprints, tokens and locked entries are never junk.
        if (candidate.isBlueprint()) return false;
        if (candidate.isToken()) return false;
        if (candidate.isLocked()) return false;

        // Items still needed by an owned blueprint are not junk
        return !isBlueprintComponent(candidate);
    }

    /**
     * Rates the equipped gear's total profit percent against the location's extra cost percent.
     */
    public TotalBoostWidget.BoostState getBoostState() {
        // A fake cost multiplier of 1.2 gives an extra percent of 20.
        float furtherPercent = (API.get(GameData.class).getCurrentLocation().getFakeCostMul() - 1f) * 100f;

        // A pooled number holds the sum and is freed once read as a float.
        BigNumber tmp = BigNumber.pool();
        calculateCurrentValue(tmp);
        float nativeFloat = tmp.toNativeFloat();
        tmp.free();

        Navigation navigation = API.get(Navigation.class);
        // In the ASM navigation state the rating is always NONE, even though the value was already
        // computed.
        if (navigation.getState() == Navigation.NavigationState.ASM) {
            return TotalBoostWidget.BoostState.NONE;
        }

        float badTolerance = furtherPercent * BAD_MUL;

        float lowerMul = furtherPercent * BAD_LOWER_BOUND_MUL;
        float upperMul = furtherPercent * GOOD_UPPER_BOUND_MUL;


        // With an extra percent of 20 the value is clamped to 2..50. Then 60 becomes 50 and is
        // GOOD, 17 is MID, and 16 is BAD. With an extra percent of 0 all bounds are 0, so the
        // result is GOOD.
        nativeFloat = MathUtils.clamp(nativeFloat, lowerMul, upperMul);

        if (nativeFloat >= furtherPercent) {
            return TotalBoostWidget.BoostState.GOOD;
        }

        if (nativeFloat <= badTolerance) {
            return TotalBoostWidget.BoostState.BAD;
        }


        return TotalBoostWidget.BoostState.MID;
    }

    /**
     * Same rating as above, but for a given percent instead of the equipped total.
     */
    public TotalBoostWidget.BoostState getBoostState(float percent) {
        float furtherPercent = (API.get(GameData.class).getCurrentLocation().getFakeCostMul() - 1f) * 100f;

        float nativeFloat = percent;

        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.ASM) {
            return TotalBoostWidget.BoostState.NONE;
        }

        float badTolerance = furtherPercent * BAD_MUL;

        float lowerMul = furtherPercent * BAD_LOWER_BOUND_MUL;
        float upperMul = furtherPercent * GOOD_UPPER_BOUND_MUL;


        nativeFloat = MathUtils.clamp(nativeFloat, lowerMul, upperMul);

        if (nativeFloat >= furtherPercent) {
            return TotalBoostWidget.BoostState.GOOD;
        }

        if (nativeFloat <= badTolerance) {
            return TotalBoostWidget.BoostState.BAD;
        }


        return TotalBoostWidget.BoostState.MID;
    }




    /**
     * Adds each equipped slot's profit percent onto whatever result already holds, and returns the
     * same object.
     */
    public BigNumber calculateCurrentValue(BigNumber result) {
        PlayerData data = API.get(SaveData.class).get();

        IntMap<ItemSaveData> equippedPeacefulGear = data.getEquippedPeacefulGear();

        PeacefulGearBalance pcb = GameData.get().getPcb();


        for (PeacefulGearSlot slot : PeacefulGearSlot.CACHED) {
            ItemSaveData itemSaveData = equippedPeacefulGear.get(slot.ordinal());
            if (itemSaveData != null) {
                // The level is truncated to an int before the profit lookup, so fractional
                // progress does not count.
                float itemProfitPercent = pcb.getItemProfitPercent(itemSaveData.getPeacefulGearItemData().getRarity(), (int) itemSaveData.getLevel());



                result.add(itemProfitPercent);
            }
        }

        return result;
    }

    /**
     * Returns the lowest-level owned copy of an identifier, ignoring blueprints and tokens, or
     * null if there is none.
     */
    public ItemSaveData getLowestLevelItem(String identifier) {
        tempArray2.clear();

        Array<ItemSaveData> itemGroups = getSaveData().getItemGroups();
        for (ItemSaveData data : itemGroups) {
            if (data.isBlueprint()) continue;
            if (data.isToken()) continue;

            if (data.getIdentifier().equals(identifier)) {
                tempArray2.add(data);
            }
        }

        if (tempArray2.isEmpty()) return null;


        int lowestIndex = 0;
        float lowestLevel = Float.MAX_VALUE;

        for (int i = 0; i < tempArray2.size; i++) {
            ItemSaveData itemSaveData = tempArray2.get(i);
            float level = itemSaveData.getLevel();

            // The strict comparison keeps the first entry found when levels tie.
            if (level < lowestLevel) {
                lowestLevel = level;
                lowestIndex = i;
            }
        }

        return tempArray2.get(lowestIndex);
    }

    /**
     * Sorts by rarity high to low, then identifier in reverse order, then level high to low, since
     * each compare puts the second argument first.
     */
    public static final Comparator<ItemSaveData> RARITY_NAME_LEVEL_SORTER = new Comparator<ItemSaveData>() {
        @Override
        public int compare(ItemSaveData itemSaveData, ItemSaveData t1) {
            Rarity rarity = itemSaveData.getRarity();
            Rarity rarity1 = t1.getRarity();

            int compare = Integer.compare(rarity1.ordinal(), rarity.ordinal());
            if (compare != 0) return compare;

            String identifier = itemSaveData.getIdentifier();
            String identifier1 = t1.getIdentifier();

            compare = identifier1.compareTo(identifier);
            if (compare != 0) return compare;

            float level = itemSaveData.getLevel();
            float tier = t1.getLevel();

            return Float.compare(tier, level);

        }
    };

    /**
     * Sorts by rarity low to high. Within a rarity blueprints come first, then identifiers ascend,
     * then levels ascend.
     */
    public static final Comparator<ItemSaveData> REVERSE_RARITY_NAME_LEVEL_SORTER = new Comparator<ItemSaveData>() {
        @Override
        public int compare(ItemSaveData itemSaveData, ItemSaveData t1) {
            Rarity rarity = itemSaveData.getRarity();
            Rarity rarity1 = t1.getRarity();

            int compare = Integer.compare(rarity.ordinal(), rarity1.ordinal());
            if (compare != 0) return compare;

            boolean blueprint = itemSaveData.isBlueprint();
            boolean blueprint1 = t1.isBlueprint();

            // The arguments are swapped, so a blueprint compared with regular gear returns -1 and
            // sorts ahead of it.
            compare = Boolean.compare(blueprint1, blueprint);
            if (compare != 0) return compare;

            String identifier = itemSaveData.getIdentifier();
            String identifier1 = t1.getIdentifier();

            compare = identifier.compareTo(identifier1);
            if (compare != 0) return compare;

            float level = itemSaveData.getLevel();
            float tier = t1.getLevel();

            return Float.compare(level, tier);

        }
    };
}
