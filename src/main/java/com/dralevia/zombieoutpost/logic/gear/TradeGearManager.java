/*
 * Keeps the player's trade gear inventory and equipped slots in the save data and changes them:
 * equipping and unequipping, upgrading regular items by adding weight from consumed items,
 * upgrading exotic items by one level against fixed per-rarity costs, creating items from
 * blueprints, and breaking exotics down into tokens. The suggestion methods combine these checks
 * to pick one item per slot to equip, upgrade or build. Every read and write goes through
 * API.get(SaveData.class). Several methods return shared scratch arrays that the next call clears.
 * Most changes fire GearInventoryUpdatedEvent, and changes to equipped gear also fire
 * PeacefulItemEquipChanged. The class also maps the current profit multiplier, relative to trade
 * difficulty, to a BAD, MID or GOOD boost state.
 */
package com.dralevia.zombieoutpost.logic.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.IProfitIncreaseInfoData;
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
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.GearEvent;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.events.missions.GearInventoryUpdatedEvent;
import com.dralevia.zombieoutpost.events.missions.PeacefulGearAddedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;

import java.util.Comparator;

public class TradeGearManager implements EventListener {
    /**
     * Display color for each boost state. It is filled once in the static block and read through
     * getColorFromState.
     */
    public static final ObjectMap<TotalBoostWidget.BoostState, Color> colorMap;
    /**
     * Level value under which blueprints are stored in the inventory. addNewBlueprint passes it to
     * addItem in place of the level 0 used for real items.
     */
    public static final int BLUEPRINT_LEVEL = -1;
    private final ObjectIntMap<String> ownedBlueprintsAmountMap = new ObjectIntMap<>();
    /**
     * Adapter that reports trade gear as one entry of the total profit breakdown. getProfitMul
     * reads the equipped map on every call, so the value follows the current equipment without any
     * caching.
     */
    private final IProfitIncreaseInfoData profitIncreaseInfoData = new IProfitIncreaseInfoData() {
        @Override
        public String getTitle() {
            return I18NKeys.TRADE_GEAR.getKey();
        }

        @Override
        public Drawable getIconDrawable() {
            return Resources.getDrawable("ui-total-profit-peaceful-gear-icon");
        }

        @Override
        public float getProfitMul() {
            IntMap<ItemSaveData> equipped = API.get(SaveData.class).get().getEquippedPeacefulGear();
            // The formula result is scaled down by 100, so a result of 35 gives a multiplier of
            // 0.35.
            return API.get(BalanceFormulas.class).getPlayerTotalGlobalProfit(equipped) / 100f;
        }

        @Override
        public ANavigator<?> getNavigator() {
            return API.get(URSManager.class).getNavigator("peaceful_gear");
        }
    };
    /**
     * Scratch buffer owned by getAllOwnedBlueprints. It is cleared on every call, so a caller must
     * finish with the returned array before calling that method again.
     */
    private final Array<ItemSaveData> blueprintTemp = new Array<>();
    /**
     * Scratch buffer for collectUpgradeableItemsForExotic. It is cleared on each call, so
     * canExoticBeUpgraded's tally has to be done before another collect call.
     */
    private final Array<ItemSaveData> tempExoticUpgradeList = new Array<>();
    /**
     * Scratch buffer for collectUpgradeableItemsForRegularItem, with the same reuse rule as the
     * other buffers.
     */
    private final Array<ItemSaveData> tempRegularUpgradeList = new Array<>();
    /**
     * Scratch buffer used only inside getLowestLevelItem, which clears it before filling it.
     */
    private final Array<ItemSaveData> tempArray2 = new Array<>();

    /**
     * Used by getBoostStateForReadinessRatio: a ratio below 0.25 is BAD, a ratio from 0.25 up to
     * just under GOOD_READINESS_RATIO (2) is MID, and anything else is GOOD.
     */
    public static final float COMMON_READINESS_RATIO = 0.25f;
    public static final float BAD_READINESS_RATIO = 0.1f;
    public static final float GOOD_READINESS_RATIO = 2f;

    /**
     * Sorts higher rarity ordinals first, then identifiers in reverse lexical order, then higher
     * levels first. For example, an item of ordinal 3 comes before one of ordinal 1, and at equal
     * rarity "b" comes before "a".
     */
    public static final Comparator<ItemSaveData> RARITY_NAME_LEVEL_SORTER = (itemSaveData1, itemSaveData2) -> {
        // Rarity
        int itemSaveData1Rarity = (itemSaveData1).getRarity().ordinal();
        int itemSaveData2Rarity = (itemSaveData2).getRarity().ordinal();
        // The arguments are swapped on purpose to get a descending order. The same swap is
        // repeated for the identifier and level keys below.
        int value = Integer.compare(itemSaveData2Rarity, itemSaveData1Rarity);
        if (value != 0) return value;
        // Identifier
        String identifier1 = (itemSaveData1).getIdentifier();
        String identifier2 = (itemSaveData2).getIdentifier();
        int s = identifier2.compareTo(identifier1);
        if (s != 0) return s;
        // Level
        float level1 = (itemSaveData1).getLevel();
        float level2 = (itemSaveData2).getLevel();
        return Float.compare(level2, level1);
    };
    /**
     * Sorts rarity ascending. Within a rarity, blueprints come before real items, then identifiers
     * run ascending and levels ascending.
     */
    public static final Comparator<ItemSaveData> REVERSE_RARITY_NAME_LEVEL_SORTER = (itemSaveData1, itemSaveData2) -> {
        // Rarity
        int itemSaveData1Rarity = (itemSaveData1).getRarity().ordinal();
        int itemSaveData2Rarity = (itemSaveData2).getRarity().ordinal();
        int value = Integer.compare(itemSaveData1Rarity, itemSaveData2Rarity);
        if (value != 0) return value;

        // Blueprint position
        boolean it1Blueprint = (itemSaveData1).isBlueprint();
        boolean it2Blueprint = (itemSaveData2).isBlueprint();
        // The arguments are passed in reverse. If only the first item is a blueprint,
        // compare(false, true) gives -1, so the blueprint sorts ahead.
        int bpv = Boolean.compare(it2Blueprint, it1Blueprint);
        if (bpv != 0) {
            return bpv;
        }

        // Identifier
        String identifier1 = (itemSaveData1).getIdentifier();
        String identifier2 = (itemSaveData2).getIdentifier();
        int s = identifier1.compareTo(identifier2);
        if (s != 0) return s;
        // Level
        float level1 = (itemSaveData1).getLevel();
        float level2 = (itemSaveData2).getLevel();
        return Float.compare(level1, level2);
    };
    public static final float GOOD_UPPER_BOUND_MUL = 2.5f;
    public static final float BAD_LOWER_BOUND_MUL = 0.1f;

    /**
     * Read once in the constructor from the remote config key "exotic_upgrade_debuff_mul" and
     * fixed for the life of the manager.
     */
    private final float exoticUpgradeDebuffMul;

    public static final float BAD_MUL = 0.8f;

    static {
        // The colors are parsed from hex strings once when the class loads. Every BoostState used
        // by the getters has an entry here, so getColorFromState returns non-null for these four
        // states.
        colorMap = new ObjectMap<>();
        colorMap.put(TotalBoostWidget.BoostState.NONE, Color.valueOf("#f4e7de"));
        colorMap.put(TotalBoostWidget.BoostState.BAD, Color.valueOf("#ea5e5e"));
        colorMap.put(TotalBoostWidget.BoostState.MID, Color.valueOf("#ffbb4b"));
        colorMap.put(TotalBoostWidget.BoostState.GOOD, Color.valueOf("#88dd65"));
    }


    public TradeGearManager() {
        // Registers with the event module as soon as the instance is built.
        API.get(EventModule.class).registerEventListener(this);
        // tempArray is a final field declared further down without an initializer, so it has to be
        // assigned here.
        tempArray = new Array<>();
        double rcDouble = API.get(PlatformUtils.class).Firebase().getRCDouble("exotic_upgrade_debuff_mul");
        // Any non-positive remote value counts as unset and gives a neutral 1. For example, 0.8 is
        // kept as 0.8, while 0 or -2 becomes 1.
        if (rcDouble > 0) {
            exoticUpgradeDebuffMul = (float) rcDouble;
        } else {
            exoticUpgradeDebuffMul = 1f;
        }
    }

    public ObjectIntMap<String> getOwnedBlueprintsAmountMap() {
        return ownedBlueprintsAmountMap;
    }

    public float getExoticUpgradeDebuffMul() {
        return exoticUpgradeDebuffMul;
    }

    public static TradeGearManager get() {
        // Looks up the single registered instance in the API registry on every call. The static
        // helpers below depend on this.
        return API.get(TradeGearManager.class);
    }

    public static Color getColorFromState(TotalBoostWidget.BoostState boostState) {
        return colorMap.get(boostState);
    }

    public static IProfitIncreaseInfoData getProfitIncreaseInfoData() {
        return API.get(TradeGearManager.class).profitIncreaseInfoData;
    }

    public boolean canBreakDownRarity(PeacefulRarity peacefulRarity) {
        // Only EXOTIC returns true. Every other rarity, including any rarity ranked above EXOTIC,
        // cannot be broken down.
        return peacefulRarity == PeacefulRarity.EXOTIC;
    }

    /**
     * Shared by getOwnedInventoryItemsForSlot and getOwnedBlueprintsForSlot. Calling one of them
     * clears the array the other returned, because both hand back this same instance.
     */
    private final Array<ItemSaveData> tempArray;

    /**
     * Returns every non-blueprint group whose item data names this slot. Tokens are included, and
     * equipped items are not, since only inventory groups are scanned.
     */
    public Array<ItemSaveData> getOwnedInventoryItemsForSlot(PeacefulGearSlot slot) {
        tempArray.clear();
        PeacefulGearSaveData saveData = getSaveData();
        for (ItemSaveData itemSaveData : saveData.getItemGroups()) {
            if (itemSaveData.isBlueprint()) {
                continue;
            }
            PeacefulGearSlot gearSlot = itemSaveData.getPeacefulGearItemData().getGearSlot();
            if (gearSlot != slot) {
                continue;
            }
            tempArray.add(itemSaveData);
        }
        return tempArray;
    }
    /* SUGGESTIONS */

    /**
     * Gets the best inventory item to equip in the slot.
     * Only items of a higher rarity than the currently equipped one are considered.
     */
    public ItemSaveData getBestEquipSuggestionForSlot(PeacefulGearSlot slot) {
        ItemSaveData bestCandidate = null;
        if (slot == null) return null;

        // Equipped gear is keyed by slot ordinal. An empty slot gives -1, so any inventory item of
        // any rarity qualifies.
        ItemSaveData equippedItem = API.get(SaveData.class).get().getEquippedPeacefulGear().get(slot.ordinal());
        int equippedRarityOrdinal = equippedItem == null ? -1 : equippedItem.getRarity().ordinal();

        // This iterates tempArray directly. Nothing inside the loop refills that buffer, so the
        // iteration stays consistent.
        Array<ItemSaveData> ownedInventoryItemsForSlot = getOwnedInventoryItemsForSlot(slot);
        for (ItemSaveData itemSaveData : ownedInventoryItemsForSlot) {
            if (itemSaveData.isToken()) {
                continue;
            }

            if (itemSaveData.isBlueprint()) {
                continue;
            }
            // The test is strict, so an item of the same rarity as the equipped one is never
            // suggested, even at a higher level. For example, with equipped ordinal 2, ordinal 2
            // is skipped and ordinal 3 is considered.
            if (itemSaveData.getRarity().ordinal() <= equippedRarityOrdinal) {
                continue;
            }
            // Ties are broken by isBetterEquipCandidate: rarity first, then level, then the
            // lexically smaller identifier, then the larger count.
            if (isBetterEquipCandidate(itemSaveData, bestCandidate)) {
                bestCandidate = itemSaveData;
            }
        }
        return bestCandidate;
    }

    /**
     * Returns the equipped item of the slot when nothing better can be equipped
     * and the item can be upgraded with junk, otherwise null.
     */
    public ItemSaveData getPriorityUpgradeSuggestionForSlot(PeacefulGearSlot slot) {
        if (slot == null) {
            return null;
        }

        // Something better can be equipped
        ItemSaveData bestCandidate = getBestEquipSuggestionForSlot(slot);
        // When an equip suggestion exists, no upgrade suggestion is made. This means a slot never
        // carries both kinds of suggestion at once.
        if (bestCandidate != null) {
            return null;
        }

        ItemSaveData equippedItem = API.get(SaveData.class).get().getEquippedPeacefulGear().get(slot.ordinal());
        // Nothing equipped
        if (equippedItem == null) {
            return null;
        }

        // The check used here requires the item to be equipped and below EXOTIC and below max
        // level. It also requires at least one junk group in the same slot that can add weight.
        if (!canEquippedItemBeUpgradedWithJunk(equippedItem)) {
            return null;
        }

        return equippedItem;
    }

    /**
     * Picks one item per slot in priority order. A better item to equip comes first. Next comes
     * the equipped item if it can take junk, unless it is already maxed. Last comes the best
     * blueprint that can be built. Returns null if none of these applies.
     */
    public ItemSaveData getNotificationSuggestionForSlot(PeacefulGearSlot slot) {
        if (slot == null) {
            return null;
        }

        // A better item to equip takes precedence
        ItemSaveData bestEquipSuggestionForSlot = getBestEquipSuggestionForSlot(slot);
        if (bestEquipSuggestionForSlot != null) {
            return bestEquipSuggestionForSlot;
        }

        ItemSaveData equippedItem = API.get(SaveData.class).get().getEquippedPeacefulGear().get(slot.ordinal());
        // No suggestion when the currently equipped item is at max level
        if (equippedItem != null && equippedItem.getLevel() >= equippedItem.getMaxLevel()) {
            // Returning here also skips the blueprint suggestion below. A maxed item in the slot
            // therefore hides buildable blueprints for that slot.
            return null;
        }

        // See if we have the item that has priority to upgrade with a backpack item
        ItemSaveData priorityUpgradeSuggestionForSlot = getPriorityUpgradeSuggestionForSlot(slot);
        if (priorityUpgradeSuggestionForSlot != null) {
            return priorityUpgradeSuggestionForSlot;
        }

        // Gets the best blueprint you can make
        return getBestCreatableBlueprintSuggestionForSlot(slot);
    }

    /**
     * Of the owned blueprints for the slot whose needed items are all present, returns the highest
     * rarity. Rarity ties go to the lexically smallest identifier.
     */
    private ItemSaveData getBestCreatableBlueprintSuggestionForSlot(PeacefulGearSlot slot) {
        // The result lives in tempArray. canBeCreated only reads the save data, so it does not
        // disturb this loop.
        Array<ItemSaveData> ownedBlueprints = getOwnedBlueprintsForSlot(slot);
        ItemSaveData bestCandidate = null;
        // return blueprints if there's an option to make blueprint
        for (ItemSaveData blueprint : ownedBlueprints) {
            if (!blueprint.isBlueprint()) {
                continue;
            }
            // Only the presence of each needed identifier is checked, through hasItem. The
            // blueprint's own group is not consumed by this check.
            if (!canBeCreated(blueprint)) {
                continue;
            }
            if(!isBetterBlueprintSuggestion(blueprint, bestCandidate)) {
                continue;
            }
            bestCandidate = blueprint;
        }

        return bestCandidate;
    }

    /**
     * A candidate of higher rarity wins. At equal rarity, "a" beats "b". A candidate equal in both
     * keys does not replace the current best.
     */
    private boolean isBetterBlueprintSuggestion(ItemSaveData candidate, ItemSaveData bestCandidate) {
        // No best candidate means that this is better
        if(bestCandidate == null) return true;

        int compare = Integer.compare(candidate.getRarity().ordinal(), bestCandidate.getRarity().ordinal());
        if(compare != 0) return compare > 0;

        return candidate.getIdentifier().compareTo(bestCandidate.getIdentifier()) < 0;
    }

    public boolean isBestEquipSuggestion(ItemSaveData itemSaveData) {
        if (itemSaveData == null) {
            return false;
        }
        // Tokens and blueprints are never suggested
        if (itemSaveData.isToken()) {
            return false;
        }
        if (itemSaveData.isBlueprint()) {
            return false;
        }
        // Equipped entries are separate objects from inventory groups, and an equipped item is
        // never offered as an equip suggestion.
        if (isEquipped(itemSaveData)) {
            return false;
        }

        PeacefulGearSlot slot = itemSaveData.getSlot();

        if (slot == null) {
            return false;
        }

        // Compared by reference, so only the exact group instance picked by
        // getBestEquipSuggestionForSlot matches, not a group that merely holds equal data.
        return getBestEquipSuggestionForSlot(slot) == itemSaveData;
    }

    public boolean isPriorityUpgradeSuggestion(ItemSaveData itemSaveData) {
        if (itemSaveData == null) {
            return false;
        }

        // Only equipped items can be priority upgrades, because
        // getPriorityUpgradeSuggestionForSlot returns the equipped map entry itself.
        if(!isEquipped(itemSaveData)) {
            return false;
        }

        PeacefulGearSlot slot = itemSaveData.getSlot();

        if (slot == null) {
            return false;
        }

        // Compared by reference against the object stored in the equipped map. A copy of that
        // entry does not match.
        return getPriorityUpgradeSuggestionForSlot(slot) == itemSaveData;
    }
    /*end of suggestions*/

    /**
     * Function to get blueprints that exist on backpack
     */
    public Array<ItemSaveData> getOwnedBlueprintsForSlot(PeacefulGearSlot slot) {
        // Uses the same filter as getAllOwnedBlueprints but writes into the shared tempArray
        // instead of blueprintTemp.
        tempArray.clear();
        PeacefulGearSaveData saveData = getSaveData();
        for (ItemSaveData itemSaveData : saveData.getItemGroups()) {
            if (!itemSaveData.isBlueprint()) {
                continue;
            }

            PeacefulGearSlot gearSlot = itemSaveData.getPeacefulGearItemData().getGearSlot();
            if (gearSlot != slot) {
                continue;
            }
            tempArray.add(itemSaveData);
        }
        return tempArray;
    }
    /*End of blueprints that exist on backpack*/

    public void setItemLocked(ItemSaveData itemSaveData, boolean value) {
        // A null item is ignored. Otherwise the flag is set and saved at once, and
        // GearInventoryUpdatedEvent is fired with false as its second argument, whereas the
        // inventory-changing methods pass true.
        if (itemSaveData == null) {
            return;
        }
        itemSaveData.setLocked(value);
        API.get(SaveData.class).save();
        GearInventoryUpdatedEvent.fire(itemSaveData.getSlot(), false);

        // isEquipped compares with equals(), so the extra event also fires for an inventory group
        // that equals an equipped entry.
        if (isEquipped(itemSaveData)) {
            // in addition send big event
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
        }
    }

    /**
     * Function to get all the owned blueprints for the given slot
     */
    public Array<ItemSaveData> getAllOwnedBlueprints(PeacefulGearSlot slot) {
        // Keeps its own buffer, so isBlueprintComponent can call it, directly or through isJunk,
        // while a caller is still walking tempArray or one of the upgrade lists.
        blueprintTemp.clear();
        PeacefulGearSaveData saveData = getSaveData();
        for (ItemSaveData itemSaveData : saveData.getItemGroups()) {
            if (!itemSaveData.isBlueprint()) {
                continue;
            }
            PeacefulGearSlot gearSlot = itemSaveData.getPeacefulGearItemData().getGearSlot();
            if (gearSlot != slot) {
                continue;
            }
            blueprintTemp.add(itemSaveData);
        }
        return blueprintTemp;
    }
    /*end of blueprints*/

    /**
     * Checks if you should hold on to this item because it can be used to create blueprint
     */
    public static boolean isBlueprintComponent(ItemSaveData itemSaveData) {
        // Blueprints are never components. A real item is a component when its identifier is in
        // the needed set of any owned blueprint for its slot. The matching is by identifier only,
        // whatever the item's level.
        if (itemSaveData.isBlueprint()) return false;
        PeacefulGearSlot slot = itemSaveData.getSlot();
        ObjectMap<String, BlueprintData> blueprintMap = GameData.get().getPeacefulGearGameData().getBlueprintMap();
        Array<ItemSaveData> allOwnedBlueprints = get().getAllOwnedBlueprints(slot);
        for (ItemSaveData blueprint : allOwnedBlueprints) {
            // This needs every owned blueprint identifier to have an entry in the game data
            // blueprint map, because the result is dereferenced straight away.
            BlueprintData blueprintData = blueprintMap.get(blueprint.getIdentifier());
            ObjectSet<String> neededItems = blueprintData.getNeededItems();
            if (neededItems.contains(itemSaveData.getIdentifier())) {
                return true;
            }
        }

        return false;
    }
    /*end of blueprint component*/

    public void createItemFromBlueprint(CreateFromBlueprintData createFromBlueprintData) {
        // Consumes the used items and carries over only the weight they gained above level 0. It
        // then sets the blueprint group to the level matching the blueprint's base weight plus
        // that carried weight.
        ItemSaveData blueprint = createFromBlueprintData.getBlueprint();
        PeacefulGearSaveData peacefulGearSaveData = getSaveData();
        PeacefulGearBalance pcb = GameData.get().getPcb();
        float startingWeightSum = 0f;
        for (ItemSaveData item : createFromBlueprintData.getItemsUsed()) {
            String itemId = item.getIdentifier();
            float level = item.getLevel();
            PeacefulGearItemData pgid = item.getPeacefulGearItemData();
            // Items at level 0 add nothing. For example, an item at level 3 with a weight of 50 at
            // level 3 and 10 at level 0 adds 40.
            if (level > 0) {
                // The carried weight is measured on each used item's own rarity curve. The final
                // level, by contrast, is read from the blueprint's rarity curve.
                float oldRarityZeroWeight = pcb.getItemWeight(pgid.getRarity(), 0);
                float newRarityCurrentWeight = pcb.getItemWeight(pgid.getRarity(), level);
                startingWeightSum += (newRarityCurrentWeight - oldRarityZeroWeight);
            }
            // Removes one unit of the group with this identifier and level.
            peacefulGearSaveData.removeItem(itemId, level);
        }


        float blueprintItemWeight = pcb.getItemWeight(blueprint.getRarity(), 0);
        // Continuing the example, a base weight of 20 plus the carried 40 gives a total of 60.
        // getLevelFromTotalWeight converts that total to the blueprint's new level, which replaces
        // its blueprint level.
        peacefulGearSaveData.setLevel(blueprint, pcb.getLevelFromTotalWeight(blueprint.getPeacefulGearItemData().getRarity(), blueprintItemWeight + startingWeightSum));
        GearInventoryUpdatedEvent.fire(blueprint.getPeacefulGearItemData().getGearSlot(), true);
        // Reported as one creation at level 0, whatever level was derived above.
        GearEvent.fire(blueprint.getPeacefulGearItemData(), 1, 0, "", GearEvent.Action.BLUEPRINT_CREATE);
    }

    /**
     * Moves the previous occupant back into the inventory with its lock kept. It then takes one
     * unit of the chosen item out of the inventory and stores a fresh ItemSaveData in the slot. So
     * the equipped entry is never the same object as an inventory group.
     */
    @SuppressWarnings("ConstantConditions")
    public void equipItem(ItemSaveData item) {
        if (item == null) {
            throw new NullPointerException("item is marked non-null but is null");
        }
        PlayerData playerData = API.get(SaveData.class).get();
        PeacefulGearSaveData peacefulGearSaveData = getSaveData();
        IntMap<ItemSaveData> equippedPeacefulGear = playerData.getEquippedPeacefulGear();
        // The slot comes from the item's data, so an item always goes into its own slot. A caller
        // cannot choose the slot.
        PeacefulGearSlot slot = item.getPeacefulGearItemData().getGearSlot();
        ItemSaveData currentSlotOccupant = equippedPeacefulGear.get(slot.ordinal());
        if (currentSlotOccupant != null) {
            ItemSaveData itemSaveData = peacefulGearSaveData.addItem(currentSlotOccupant.getIdentifier(), currentSlotOccupant.getLevel());
            // setItemLocked also saves and fires an inventory update for each call, so a swap
            // produces more than one update event.
            setItemLocked(itemSaveData, currentSlotOccupant.isLocked());
        }
        String itemId = item.getIdentifier();
        float level = item.getLevel();

        peacefulGearSaveData.removeItem(itemId, level);
        ItemSaveData itemSaveData = new ItemSaveData(itemId, level);
        setItemLocked(itemSaveData, item.isLocked());
        // Replaces the occupant in the map. Its old object is no longer referenced by the map;
        // only the backpack copy made above remains.
        equippedPeacefulGear.put(slot.ordinal(), itemSaveData);

        // in addition send big event
        API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);

        GearInventoryUpdatedEvent.fire(slot, true);

        // Pushes the new equipment to the remote save copy.
        RemoteSaveDataManager.updatePeacefulGear();
    }

    /**
     * Does nothing unless the item is equipped and its slot has an occupant. The slot's map entry,
     * not the argument, is copied back to the inventory, keeping its lock, and is then removed
     * from the map.
     */
    @SuppressWarnings("ConstantConditions")
    public void unequipItem(ItemSaveData itemSaveData) {
        if (itemSaveData == null) {
            throw new NullPointerException("item is marked non-null but is null");
        }
        if(!isEquipped(itemSaveData)) return;
        PeacefulGearSlot itemSlot = itemSaveData.getSlot();
        if(itemSlot == null) return;
        IntMap<ItemSaveData> equippedPeacefulGear = API.get(SaveData.class).get().getEquippedPeacefulGear();
        ItemSaveData equippedInSlot = equippedPeacefulGear.get(itemSlot.ordinal());
        if(equippedInSlot == null) return;
        ItemSaveData backpackItem = getSaveData().addItem(equippedInSlot.getIdentifier(), equippedInSlot.getLevel());
        // The lock is set directly rather than through setItemLocked, so only the single save and
        // events below happen.
        backpackItem.setLocked(equippedInSlot.isLocked());
        equippedPeacefulGear.remove(itemSlot.ordinal());
        API.get(SaveData.class).save();
        API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
        GearInventoryUpdatedEvent.fire(itemSlot, true);
        RemoteSaveDataManager.updatePeacefulGear();
    }

    /**
     * Consumes every selected unit and adds the caller-supplied accumulated points to the item's
     * weight. It then converts the new weight back to a level, capped at the rarity's max. The
     * points are not recomputed here from the consumed items.
     */
    @SuppressWarnings("ConstantConditions")
    public ItemSaveData upgradeItem(UpgradeGearData upgradeGearData) {
        if (upgradeGearData == null) {
            throw new NullPointerException("upgradeData is marked non-null but is null");
        }
        PeacefulGearSaveData peacefulGearSaveData = getSaveData();
        PeacefulGearBalance pgpcb = GameData.get().getPcb();
        ItemSaveData itemToUpgrade = upgradeGearData.getItemToUpgrade();
        float startingLevel = itemToUpgrade.getLevel();
        float accumulatedPoints = upgradeGearData.getAccumulatedPoints();
        for (ObjectIntMap.Entry<ItemSaveData> selectedItemGroup : upgradeGearData.getSelectedItems()) {
            ItemSaveData consumedItem = selectedItemGroup.key;
            int consumeAmount = selectedItemGroup.value;
            // Each entry's value is a unit count. Each pass removes one unit matching the
            // identifier and level.
            for (int i = 0; i < consumeAmount; i++) {
                peacefulGearSaveData.removeItem(consumedItem.getIdentifier(), consumedItem.getLevel());
            }
        }

        PeacefulRarity rarity = itemToUpgrade.getPeacefulGearItemData().getRarity();
        float weight = itemToUpgrade.getWeight();
        float newWeight = (weight + accumulatedPoints);
        float maxLevel = pgpcb.getItemMaxLevel(rarity);
        // For example, a weight of 100 plus 30 points gives 130. If that total maps above the max
        // level, the result is clamped to exactly maxLevel.
        float newLevel = Math.min(maxLevel, pgpcb.getLevelFromTotalWeight(rarity, newWeight));
        // setLevel returns the group that now holds the item. Later reads such as isEquipped still
        // use the original object.
        ItemSaveData newItemSaveData = peacefulGearSaveData.setLevel(itemToUpgrade, newLevel);
        newItemSaveData.setLocked(itemToUpgrade.isLocked());
        if (isEquipped(itemToUpgrade)) {
            // in addition send big event
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
            RemoteSaveDataManager.updatePeacefulGear();
        }

        // If the upgraded item is a Legendary and is maxed out
        PeacefulGearSlot itemGearSlot = upgradeGearData.getItemToUpgrade().getSlot();
        // The exact float comparison holds when the clamp above chose maxLevel or the computed
        // level equalled it. The timestamp is stored per slot, replacing any earlier one for that
        // slot, unless hasExGearForSlot reports one for the slot.
        if (maxLevel == newLevel && rarity == PeacefulRarity.LEGENDARY) {
            // Skip if there already is ex gear for this slot
            if (!API.get(GuaranteedDropManager.class).hasExGearForSlot(itemGearSlot)) {
                // save the date of reaching max legendary
                PlatformUtils platformUtils = API.get(PlatformUtils.class);
                long currentTimeMillis = platformUtils.Misc().currentTimeMillis();
                SaveData saveData = API.get(SaveData.class);
                saveData.get().getGearUpgradeData().getLegendaryMaxedDates().put(itemGearSlot, currentTimeMillis);
            }
        }
            GearInventoryUpdatedEvent.fire(itemToUpgrade.getSlot(), true);

        // The levels gained are whole-level differences, each side truncated by the cast and never
        // negative. For example, going from 2.7 to 5.1 reports 5 - 2 = 3.
        GearEvent.fire(itemToUpgrade.getPeacefulGearItemData(), Math.max(0, ((int) newLevel) - ((int) startingLevel)),
                (int) newLevel, "",  GearEvent.Action.UPGRADE);
        return newItemSaveData;
    }

    public boolean canBeCreated(BlueprintData blueprintData) {
        // An empty needed set returns true. Only presence is tested, so an identifier listed once
        // needs just one owned unit.
        ObjectSet<String> neededItems = blueprintData.getNeededItems();
        PeacefulGearSaveData saveData = getSaveData();
        for (String neededItem : neededItems) {
            if (!saveData.hasItem(neededItem)) {
                return false;
            }
        }
        return true;
    }

    public boolean canBeCreated(ItemSaveData itemSaveData) {
        // Non-blueprints return false. The lookup is by identifier, so a blueprint missing from
        // the map reaches the overload with null.
        if (!itemSaveData.isBlueprint()) {
            return false;
        }
        String blueprintIdentifier = itemSaveData.getIdentifier();
        ObjectMap<String, BlueprintData> blueprintMap = GameData.get().getPeacefulGearGameData().getBlueprintMap();
        BlueprintData blueprintData = blueprintMap.get(blueprintIdentifier);
        return canBeCreated(blueprintData);
    }

    public static boolean isEquipped(ItemSaveData item) {
        // libGDX's containsValue with identity set to false compares with equals(). The result
        // therefore depends on how ItemSaveData defines equality, not on object identity.
        return API.get(SaveData.class).get().getEquippedPeacefulGear().containsValue(item, false);
    }

    public void addNewPeacefulGear(PeacefulGearItemData peacefulGearItemData, int amount) {
        // Adds level 0 items one unit at a time, firing both events for each unit. An amount of
        // zero or less adds nothing.
        for (int i = 0; i < amount; i++) {
            addNewItem(peacefulGearItemData, 0);
        }
    }

    public void addNewBlueprint(PeacefulGearItemData peacefulGearItemData) {
        // Stored at BLUEPRINT_LEVEL, which is how the rest of the inventory tells blueprints apart
        // from level 0 gear.
        addNewItem(peacefulGearItemData, BLUEPRINT_LEVEL);
    }

    public PeacefulGearSaveData getSaveData() {
        return API.get(SaveData.class).get().getPeacefulGearSaveData();
    }

    private void addNewItem(PeacefulGearItemData peacefulGearItemData, int level) {
        PeacefulGearSaveData saveData = getSaveData();
        // The item data name serves as the inventory identifier.
        saveData.addItem(peacefulGearItemData.getName(), level);
        GearInventoryUpdatedEvent.fire(peacefulGearItemData.getGearSlot(), true);

        PeacefulGearAddedEvent.fire(peacefulGearItemData.getName(), level);
    }

    /**
     * Resets the item to level 0 rather than removing it, and keeps its lock. It then adds the
     * token items listed in the return map for the item's slot. For example, an entry of LEGENDARY
     * mapped to 2 adds two units of that slot's LEGENDARY token item.
     */
    public void breakDownItem(GearBreakDownData breakDownData) {
        PeacefulGearSaveData peacefulGearSaveData = getSaveData();
        ItemSaveData selectedItem = breakDownData.getBreakingDownItem();
        PeacefulGearItemData gearItemData = selectedItem.getPeacefulGearItemData();
        ItemSaveData breakDown = peacefulGearSaveData.setLevel(selectedItem, 0f);
        setItemLocked(breakDown, selectedItem.isLocked());
        PeacefulGearGameData peacefulGearGameData = GameData.get().getPeacefulGearGameData();
        for (ObjectIntMap.Entry<PeacefulRarity> returns : breakDownData.getReturnTokens()) {
            PeacefulRarity rarity = returns.key;
            int value = returns.value;
            PeacefulGearItemData itemDataForToken = peacefulGearGameData.getItemDataForToken(rarity, gearItemData.getGearSlot());
            for (int i = 0; i < value; i++) {
                addToken(itemDataForToken);
            }
        }
        // Tested on the original object. The group returned by setLevel is the one that holds the
        // reset item.
        if (isEquipped(selectedItem)) {
            // in addition send big event
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
        }
        GearInventoryUpdatedEvent.fire(gearItemData.getGearSlot(), true);

        GearEvent.fire(breakDown.getPeacefulGearItemData(), 1, (int) selectedItem.getLevel(), "", GearEvent.Action.DISASSEMBLE);
    }

    private void addToken(PeacefulGearItemData itemDataForToken) {
        PeacefulGearSaveData peacefulGearSaveData = getSaveData();
        // Tokens are added at level 0, like new gear, but without firing inventory or added events
        // for each unit. The single inventory update in breakDownItem covers them.
        peacefulGearSaveData.addItem(itemDataForToken.getName(), 0f);
    }

    public void upgradeExoticItem(ExoticGearUpgradeData data) {
        // Always raises the level by exactly one whole level, truncating any fraction first. For
        // example, 4.6 becomes 5. The cost check is not repeated here, so callers are expected to
        // pass selections that satisfy canExoticBeUpgraded.
        ItemSaveData upgradedItem = data.getUpgradingItem();
        int previousLevel = (int) upgradedItem.getLevel();
        int currentLevel = previousLevel + 1;
        PeacefulGearSaveData peacefulGearSaveData = getSaveData();
        // The level is set before the selected units are removed, so selections are matched by the
        // identifier and level they had when chosen.
        ItemSaveData upgradedNewExotic = peacefulGearSaveData.setLevel(upgradedItem, currentLevel);
        setItemLocked(upgradedNewExotic, upgradedItem.isLocked());
        for (ObjectIntMap.Entry<ItemSaveData> selection : data.getSelections()) {
            ItemSaveData key = selection.key;
            int value = selection.value;
            for (int i = 0; i < value; i++) {
                peacefulGearSaveData.removeItem(key.getIdentifier(), key.getLevel());
            }
        }
        GearInventoryUpdatedEvent.fire(upgradedItem.getPeacefulGearItemData().getGearSlot(), true);

        // Checked on the group returned by setLevel. upgradeItem, by contrast, checks the original
        // object.
        if (isEquipped(upgradedNewExotic)) {
            // in addition send big event
            API.get(EventModule.class).quickFire(PeacefulItemEquipChanged.class);
            RemoteSaveDataManager.updatePeacefulGear();
        }

        GearEvent.fire(upgradedNewExotic.getPeacefulGearItemData(), currentLevel - previousLevel,
                (int) upgradedNewExotic.getLevel(), "", GearEvent.Action.UPGRADE);
    }

    /*The following method is for regular upgrade items*/
    public Array<ItemSaveData> collectUpgradeableItemsForRegularItem(ItemSaveData upgradingItem) {
        // Collects every group in the same slot, including blueprints and tokens. The upgrading
        // item's own group is left out only when it holds a single unit. A group of 3 stays in,
        // since its other units can be consumed.
        tempRegularUpgradeList.clear();
        PeacefulGearSaveData peacefulGearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();
        for (ItemSaveData itemSave : peacefulGearSaveData.getItemGroups()) {
            // Checks if the amount is less than or equal to 1 and checks if the current item is being compared to itself
            if (itemSave == upgradingItem && itemSave.getCount() <= 1) {
                continue;
            }
            PeacefulGearSlot slot = itemSave.getSlot();
            if (slot != upgradingItem.getSlot()) {
                continue;
            }
            tempRegularUpgradeList.add(itemSave);
        }
        return tempRegularUpgradeList;
    }

/*Following section is for exotic items upgrade*/
    public Array<ItemSaveData> collectUpgradeableItemsForExotic(ItemSaveData upgradingItem) {
        return collectUpgradeableItemsForExotic(upgradingItem, null);
    }
    /**
     * A null rarity means no rarity filter. Unlike the regular collector, this one always skips
     * blueprints.
     */
    public Array<ItemSaveData> collectUpgradeableItemsForExotic(ItemSaveData upgradingItem, PeacefulRarity requiredRarity) {
        tempExoticUpgradeList.clear();
        PeacefulGearSaveData peacefulGearSaveData = API.get(SaveData.class).get().getPeacefulGearSaveData();
        for (ItemSaveData itemSave : peacefulGearSaveData.getItemGroups()) {
            if (itemSave.isBlueprint()) {
                continue;
            }
            if (itemSave == upgradingItem && itemSave.getCount() <= 1) {
                continue;
            }
            PeacefulGearSlot slot = itemSave.getSlot();
            if (slot != upgradingItem.getSlot()) {
                continue;
            }
            if (requiredRarity == null) {
                tempExoticUpgradeList.add(itemSave);
            } else {
                if (itemSave.getRarity() == requiredRarity) {
                    tempExoticUpgradeList.add(itemSave);
                }
            }
        }
        return tempExoticUpgradeList;
    }


    public boolean canExoticBeUpgraded(ItemSaveData itemSaveData) {
        // Anything ranked below EXOTIC returns false. Costs come from the balance table for the
        // current level, truncated to an int.
        if(itemSaveData.getRarity().ordinal() < PeacefulRarity.EXOTIC.ordinal()){
            return false;
        }
        PeacefulGearBalance pcb = GameData.get().getPcb();
        PeacefulGearBalance.GearUpgradeAmounts exoticUpgradeAmounts = pcb.getExoticUpgradeAmounts((int) itemSaveData.getLevel());

        ObjectIntMap<PeacefulRarity> items = new ObjectIntMap<>();
        Array<ItemSaveData> itemSaveDataArray = collectUpgradeableItemsForExotic(itemSaveData);
        for (ItemSaveData toBuild : itemSaveDataArray) {
            // Units are tallied per rarity across all candidate groups. Tokens and locked items
            // count too, since the collector does not filter them out.
            items.getAndIncrement(toBuild.getRarity(), 0, toBuild.getCount());
        }
        IntArray amounts = exoticUpgradeAmounts.getAmounts();
        // Index i of the amounts list is the rarity given by fromNumber(i). For example, amounts
        // [0, 2, 1] need two units of rarity 1 and one of rarity 2, and a missing rarity counts as
        // zero.
        for (int i = 0; i < amounts.size; i++) {
            PeacefulRarity fromNumber = PeacefulRarity.fromNumber(i);
            int itemNeeded = amounts.get(i);
            int itemCount = items.get(fromNumber, 0);
            if (itemCount < itemNeeded) {
                // Exotic can't be upgraded
                return false;
            }
        }
        return true;
    }

    public boolean canEquippedItemBeUpgraded(ItemSaveData itemSaveData) {
        if (itemSaveData == null) {
            return false;
        }

        if (!isEquipped(itemSaveData)) {
            return false;
        }

        PeacefulRarity rarity = itemSaveData.getRarity();
        // EXOTIC and above follow the per-rarity cost rule. Lower rarities are upgradeable when
        // some junk group can add weight.
        if (rarity.ordinal() >= PeacefulRarity.EXOTIC.ordinal()) {
            return canExoticBeUpgraded(itemSaveData);
        }
        else {
            return canItemBeUpgradedWithJunk(itemSaveData);
        }
    }

    public boolean canEquippedItemBeUpgradedWithJunk(ItemSaveData itemSaveData) {
        if (itemSaveData == null) {
            return false;
        }

        if (!isEquipped(itemSaveData)) {
            return false;
        }

        return canItemBeUpgradedWithJunk(itemSaveData);
    }

    public boolean canItemBeUpgradedWithJunk(ItemSaveData itemSaveData) {
        if (itemSaveData.getRarity().ordinal() >= PeacefulRarity.EXOTIC.ordinal()) {
            return false;
        }

        // A maxed item needs nothing more, so it returns false before any inventory scan.
        if (itemSaveData.getLevel() >= itemSaveData.getMaxLevel()) {
            return false;
        }

        Array<ItemSaveData> itemGroupSave = collectUpgradeableItemsForRegularItem(itemSaveData);
        for (ItemSaveData itemSave : itemGroupSave) {
            if (isJunk(itemSave)) {
                // Returns on the first junk group that can give at least one unit. A group holding
                // only the item itself with count 1 yields 0.
                if(getMaxSelectableJunkAmount(itemSaveData, itemSave) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts how many units of a junk group are needed to fill the item up to its max-level
     * weight, capped by the units available.
     */
    private int getMaxSelectableJunkAmount(ItemSaveData itemSaveData, ItemSaveData itemSave) {
        // how many do we need to max out the item?
        float missingWeight = 0f;

        float aWeight = itemSave.getWeight();
        // A zero or negative unit weight returns 0 here, which also keeps the division below from
        // dividing by zero.
        if(aWeight <= 0f) return 0;

        missingWeight += GameData.get().getPcb().getItemWeight(itemSaveData.getRarity(),
            itemSaveData.getMaxLevel()) - itemSaveData.getWeight();

        if(missingWeight <= 0f) return 0;

        // The count is rounded up so the last unit completes the item. For example, a max weight
        // of 100, a current weight of 70 and a unit weight of 8 leave 30 missing, and ceil(3.75)
        // gives 4.
        int maxJunkNumber = MathUtils.ceil(missingWeight / aWeight);

        int junkAmount = itemSave.getCount();

        // if we are selecting the item itself, exclude that selection
        if(itemSaveData == itemSave) junkAmount--;

        // Continuing the example, 4 units are needed but only 2 are offered, so 2 is returned. A
        // negative count is floored to 0.
        maxJunkNumber = Math.min(maxJunkNumber, Math.max(0, junkAmount));

        return maxJunkNumber;
    }

    /**
     * A higher rarity wins, then a higher level, then the lexically smaller identifier, then the
     * larger unit count. A full tie returns false, so the earlier item in the scan is kept.
     */
    private boolean isBetterEquipCandidate(ItemSaveData itemSaveData, ItemSaveData betterCandidate) {
        // No best candidate means that this is better
        if(betterCandidate == null) return true;

        int compare = Integer.compare(itemSaveData.getRarity().ordinal(), betterCandidate.getRarity().ordinal());
        if(compare != 0) return compare > 0;
        int compare1 = Float.compare(itemSaveData.getLevel(), betterCandidate.getLevel());
        if(compare1 != 0) return compare1 > 0;

        int compare2 = itemSaveData.getIdentifier().compareTo(betterCandidate.getIdentifier());
        if(compare2 != 0) return compare2 < 0;

        return itemSaveData.getCount() > betterCandidate.getCount();
    }

    /*This will check for non blueprint item whether they are useful for item upgrade or not*/
    public boolean isJunk(ItemSaveData itemSaveData) {
        // Check if item is blueprint or not
        if (itemSaveData.isBlueprint()) {
            return false;
        }

        // checks if it is a token
        if (itemSaveData.isToken()) {
            return false;
        }

        // checks if it is locked
        if (itemSaveData.isLocked()) {
            return false;
        }

        // checks if it is usable in blueprint (in any of them) or not
        if (isBlueprintComponent(itemSaveData)) {
            return false;
        }

        return true;
    }

    public TotalBoostWidget.BoostState getBoostState() {
        BigNumber profitMul = BigNumber.pool();
        // The profit multiplier is written into a pooled BigNumber. It is read as a float and
        // freed straight away, so the pooled object is not kept.
        API.get(BoosterManager.class).getMulBNValue(GameParams.PROFIT_MUL.get(), profitMul);
        float raw = profitMul.toNativeFloat();
        profitMul.free();

        Navigation navigation = API.get(Navigation.class);
        // In the ASM navigation state the widget is neutral, whatever the ratio.
        if (navigation.getState() == Navigation.NavigationState.ASM) {
            return TotalBoostWidget.BoostState.NONE;
        }

        float tradeProfitReadinessRatio = getTradeProfitReadinessRatio(raw);
        return getBoostStateForReadinessRatio(tradeProfitReadinessRatio);
    }

    /**
     * Unlike the no-argument version, reaching or passing the last level index returns GOOD before
     * the navigation check, so this holds even in the ASM state.
     */
    public TotalBoostWidget.BoostState getBoostState(float rawFac) {
        int index = TradeLevelManager.getCurrentGlobalLevelIndex();
        int size = GameData.get().getLastLevelIndex();
        if (index >= size) {
            return TotalBoostWidget.BoostState.GOOD;
        }

        Navigation navigation = API.get(Navigation.class);
        if (navigation.getState() == Navigation.NavigationState.ASM) {
            return TotalBoostWidget.BoostState.NONE;
        }

        float tradeProfitReadinessRatio = getTradeProfitReadinessRatio(rawFac);
        return getBoostStateForReadinessRatio(tradeProfitReadinessRatio);
    }

    public float getCurrentTradeProfitReadinessRatio() {
        // Reads the multiplier the same way as getBoostState() but returns the ratio itself. It
        // skips the navigation state check.
        BigNumber profitMul = BigNumber.pool();
        API.get(BoosterManager.class).getMulBNValue(GameParams.PROFIT_MUL.get(), profitMul);
        float raw = profitMul.toNativeFloat();
        profitMul.free();

        return getTradeProfitReadinessRatio(raw);
    }

    public float getTradeProfitReadinessRatio(float raw) {
        float currentTradeDifficultyMultiplier = TradeLevelManager.getCurrentTradeDifficultyMultiplier();

        // A difficulty of zero or less returns the raw value unchanged, so no division by zero or
        // by a negative happens. For example, a raw 3 with difficulty 2 gives 1.5, which is MID.
        if (currentTradeDifficultyMultiplier <= 0) {
            return raw;
        }

        return raw / currentTradeDifficultyMultiplier;
    }

    public TotalBoostWidget.BoostState getBoostStateForReadinessRatio(float tradeProfitReadinessRatio) {
        // Worked cases: 0.2 is BAD, 0.25 is MID, 1.99 is MID, and 2.0 is GOOD. A NaN fails both
        // tests and falls through to GOOD.
        if (tradeProfitReadinessRatio < COMMON_READINESS_RATIO) {
            return TotalBoostWidget.BoostState.BAD;
        } else if (tradeProfitReadinessRatio < GOOD_READINESS_RATIO) {
            return TotalBoostWidget.BoostState.MID;
        }
        return TotalBoostWidget.BoostState.GOOD;
    }

    /**
     * Adds each equipped item's profit percent to the given BigNumber and returns that same
     * instance. Empty slots add nothing.
     */
    public BigNumber calculateCurrentValue(BigNumber global) {
        IntMap<ItemSaveData> equippedPeacefulGear = API.get(SaveData.class).get().getEquippedPeacefulGear();
        PeacefulGearBalance peacefulGearBalance = GameData.get().getPcb();
        PeacefulGearSlot[] cached = PeacefulGearSlot.CACHED;

        for (PeacefulGearSlot peacefulGearSlot : cached) {
            ItemSaveData itemSaveData = equippedPeacefulGear.get(peacefulGearSlot.ordinal());
            if (itemSaveData == null) continue;
            PeacefulRarity rarity = itemSaveData.getPeacefulGearItemData().getRarity();
            float level = itemSaveData.getLevel();
            float itemWeight = peacefulGearBalance.getItemProfitPercent(rarity, level);
            global.add(itemWeight);
        }
        return global;
    }

    /**
     * Sums the same per-item percents as calculateCurrentValue but as a float divided by 100. For
     * example, 20 and 15 give 0.35.
     */
    public static float getPeacefulGearOverallBonus() {
        IntMap<ItemSaveData> equippedPeacefulGear = API.get(SaveData.class).get().getEquippedPeacefulGear();
        PeacefulGearBalance peacefulGearBalance = GameData.get().getPcb();
        PeacefulGearSlot[] peacefulGearSlots = PeacefulGearSlot.values();
        float totalMul = 0f;

        for (PeacefulGearSlot peacefulGearSlot : peacefulGearSlots) {
            ItemSaveData itemSaveData = equippedPeacefulGear.get(peacefulGearSlot.ordinal());
            if (itemSaveData == null) continue;
            PeacefulRarity rarity = itemSaveData.getPeacefulGearItemData().getRarity();
            float level = itemSaveData.getLevel();
            float itemWeight = peacefulGearBalance.getItemProfitPercent(rarity, level);
            totalMul += itemWeight;
        }
        return totalMul / 100f;
    }

    /**
     * Among the non-blueprint, non-token groups with this identifier, returns the lowest level.
     * Returns null when there are none.
     */
    public ItemSaveData getLowestLevelItem(String itemId) {
        tempArray2.clear();

        PeacefulGearSaveData peacefulGearSaveData = getSaveData();
        for (ItemSaveData itemSaveData : peacefulGearSaveData.getItemGroups()) {
            if (itemSaveData.isBlueprint()) {
                continue;
            }
            if (itemSaveData.isToken()) {
                continue;
            }
            if (!itemSaveData.getIdentifier().equals(itemId)) {
                continue;
            }
            tempArray2.add(itemSaveData);
        }

        if (tempArray2.isEmpty()) {
            return null;
        }

        float minLevel = Float.MAX_VALUE;
        int minIndex = 0;
        for (int i = 0; i < tempArray2.size; i++) {
            ItemSaveData itemSaveData = tempArray2.get(i);
            float level = itemSaveData.getLevel();
            // The comparison is strict, so among equal levels the first group found wins.
            if (level < minLevel) {
                minLevel = level;
                minIndex = i;
            }
        }
        return tempArray2.get(minIndex);
    }

    /**
     * True when any slot is equipped or the inventory holds any group, including blueprints and
     * tokens.
     */
    public static boolean hasTradeGear() {
        IntMap<ItemSaveData> equippedPeacefulGear = API.get(SaveData.class).get().getEquippedPeacefulGear();
        Array<ItemSaveData> itemGroups = API.get(SaveData.class).get().getPeacefulGearSaveData().getItemGroups();
        if (equippedPeacefulGear.size > 0) return true;
        if (itemGroups.size > 0) return true;
        return false;
    }
}
