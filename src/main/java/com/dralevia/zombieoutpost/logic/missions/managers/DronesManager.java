/*
 * Handles drone parts: a paid random search for a part the player does not own, upgrading a part's
 * level, equipping parts into the current loadout, owned-part bonuses and fight boosts, and
 * building the combined Spine skin for the equipped parts. The constructor registers the instance
 * with the event module, so onCoreDataReady sets the first search price, and every successful
 * search sets it again from the new owned count. Static helpers reach the single instance through
 * API and read config from GameData and saved state from SaveData. Two Cost objects are reused,
 * and their counts are overwritten before each affordability check or transaction.
 */
package com.dralevia.zombieoutpost.logic.missions.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.DropStrategy;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.drones.DroneGameData;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.drones.DronePartType;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.rarity.DroneRarity;
import com.dralevia.zombieoutpost.events.missions.DroneSearchForPartCostChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronePartFoundEvent;
import com.dralevia.zombieoutpost.events.othercurrency.GearWheelEvent;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.DronesLoadoutManager;
import com.dralevia.zombieoutpost.logic.shop.DronePartPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.DroneFeature;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.DronePartDropScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DronesManager implements EventListener {

    private final static Logger log = LoggerFactory.getLogger(DronesManager.class);

    /**
     * Both are refilled on every search, so their contents only hold until the next search.
     */
    final private FilteredSearchMap filteredSearchMap = new FilteredSearchMap();
    final private FloatArray tempFloatBuffer = new FloatArray();

    /**
     * Its count holds whatever canUpgrade or performPartUpgradeTransaction last set, so reading it
     * elsewhere shows the last part checked.
     */
    private final Cost<ICurrency> partUpgradeCost = Cost.make(CustomCurrency.GEAR_WHEEL, 0);

    {
        partUpgradeCost.setSku("drone_part_upgrade");
    }

    /**
     * Its count stays 0 until updatePartSearchCost runs, first on CoreDataReadyEvent.
     */
    final private Cost<ICurrency> partSearchCost = Cost.make(CustomCurrency.GEAR_WHEEL, 0);

    {
        partSearchCost.setSku("drone_part_search");
    }

    private final DronesLoadoutManager loadoutManager;

    public DronesManager() {
        loadoutManager = new DronesLoadoutManager();

        EventModule eventModule = API.get(EventModule.class);
        // Registration is what lets onCoreDataReady be called.
        eventModule.registerEventListener(this);
    }

    public DronesLoadoutManager getLoadoutManager() {
        return loadoutManager;
    }

    public static DronesManager get() {
        return API.get(DronesManager.class);
    }

    public static DroneGameData getConfig() {
        return GameData.get().getDroneGameData();
    }

    public static DronesSaveData getSaveData() {
        return API.get(SaveData.class).get().getMissionsData().getDronesSaveData();
    }

    public static DronePart getDroneSaveData(String droneGameDataName, DronesSaveData dronesSaveData) {
        // Returns null and logs an error when the name is not among the saved parts.
        DronePart part = dronesSaveData.getLookupMap().get(droneGameDataName, null);
        if (part == null) {
            log.error("Can't find drone save data by name: {}", droneGameDataName);
        }
        return part;
    }

    public static DronePart getDroneSaveData(String droneGameDataName) {
        return getDroneSaveData(droneGameDataName, getSaveData());
    }

    public static boolean isFeatureUnlocked() {
        final TutorialFeatureManager tutorialManager = API.get(TutorialFeatureManager.class);
        // The feature counts as unlocked only while the tutorial feature state is ACTIVE.
        return tutorialManager.getFeature(DroneFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    public static int getMaxSlots() {
        return get().loadoutManager.getMaxSlots();
    }

    public static ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return get().loadoutManager.getLoadouts();
    }

    public static ItemLoadoutSaveData<String> getCurrentLoadout() {
        return get().loadoutManager.getCurrentLoadout();
    }

    public static void setCurrentLoadout(int index) {
        get().loadoutManager.setCurrentLoadout(index);
    }

    public static void setLoadoutTitle(int index, String title) {
        get().loadoutManager.setLoadoutTitle(index, title);
    }

    public static String getDefaultSlotData(DronePartType partType) {
        // Produces the part type's id followed by "-default"; applyCombinedSkin uses it as the
        // skin entry for an empty slot.
        return MiscUtils.append(partType.getId(), "-default").toString();
    }

    public static boolean isEquipped(String droneGameDataName, DronesSaveData saveData) {
        for (String slot : saveData.getCurrentEquip()) {
            if (droneGameDataName.equals(slot)) {
                return true;
            }
        }
        return false;
    }

    public static void equipPart(DronePart part) {
        if (part == null) return;
        DronesManager manager = API.get(DronesManager.class);
        DronesLoadoutManager loadoutManager = manager.getLoadoutManager();

        DronePartData partGameData = DronesManager.getDroneGameData(part.getId());
        // The slot index is the part type's ordinal, so each type has exactly one slot in a
        // loadout.
        int orderIndex = partGameData.getPartType().ordinal();

        // unequip current
        String oldPartId = loadoutManager.getCurrentLoadout().getSlot(orderIndex);
        // The old part is unequipped and its event fired before the new part is equipped, so
        // listeners see the removal before the addition.
        if (oldPartId != null) {
            DronePart oldPartSaveData = getDroneSaveData(oldPartId);

            loadoutManager.unequip(oldPartSaveData);
            loadoutManager.fireUnequippedEvent(oldPartSaveData, orderIndex);
        }

        loadoutManager.equip(part, orderIndex);
        loadoutManager.fireEquippedEvent(part, orderIndex);

        RemoteSaveDataManager.updateUserDrones();
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        updatePartSearchCost();
    }

    public static Cost<ICurrency> getPartSearchCost() {
        return get().partSearchCost;
    }

    public static void searchForPart() {
        // Returns before any charge when every part marked ALWAYS is already owned.
        if (allDroppablePartsObtained()) {
            log.info("No more parts left to find");
            return;
        }

        SaveData saveDataModule = API.get(SaveData.class);

        saveDataModule.performSafeTransaction(getPartSearchCost(), "drone_part_search", () -> {
            DronesManager dronesManager = get();
            DronePartData partData = dronesManager.search();
            // search can still find nothing, for example when the remaining parts are locked,
            // marked NEVER or have zero drop weight.
            if (partData == null) {
                log.info("Failed to search for a part {}/{}", getCurrentlyObtainedPartsCount(), getMaxPartsCount());
                return;
            }

            // Power is read before the grant so the drop screen is given the value from before the
            // part counts.
            long fightPowerBeforeGrant = FightBalanceFormulas.calculatePower();

            DronePartDropScreen dropScreen = CustomScreenManager.get(DronePartDropScreen.class);
            dropScreen.setPowerBeforeGrant(fightPowerBeforeGrant);

            DronePartPayload partPayload = new DronePartPayload();
            partPayload.setId(partData.getId());
            partPayload.setCount(1);
            partPayload.silentGrant();

            partPayload.grantReward(null);

            // Read after the grant so it returns the newly created save entry.
            DronePart dronePart = DronesManager.getSaveData().getItem(partData.getId());

            final int orderIndex = partData.getPartType().ordinal();
            ItemLoadoutSaveData<String> loadout = getCurrentLoadout();
            // The new part is equipped only into an empty slot of its type; unlike equipPart, no
            // equip event is fired and an occupied slot is left alone.
            if (loadout.getSlot(orderIndex) == null) {
                DronesLoadoutManager loadoutManager = dronesManager.loadoutManager;
                loadoutManager.equip(dronePart, orderIndex);
            }

            EventModule eventModule = API.get(EventModule.class);
            GearWheelEvent gearWheelEvent = eventModule.obtainFreeEvent(GearWheelEvent.class);
            String costString = getPartSearchCost().getCount().getFriendlyString().toString();
            gearWheelEvent.fire(partData.getId(), "search_for_part", partData.getPartType().name(), costString);

            RemoteSaveDataManager.updateUserDrones();

            DronePartFoundEvent.fire(dronePart);
            // Recomputed last because the owned count has just risen, which changes the price from
            // the config table.
            updatePartSearchCost();
        });
    }

    private DronePartData search() {
        DroneGameData gameData = getConfig();

        // note, this uses caching in order to reduce GC churn

        FilteredSearchMap searchMap = getFilteredSearchMap();

        // Types with no droppable candidate are left out, so they can never be picked; with none
        // left the search gives null.
        Array<DronePartType> notEmpty = searchMap.getNotEmptyTypes();
        if (notEmpty.isEmpty()) {
            return null;
        }
        tempFloatBuffer.clear();
        for (DronePartType partType : notEmpty) {
            DroneGameData.PartConfig partConfig = gameData.getPartConfig(partType);
            // The weights are added in the same order as notEmpty, so the index from pickWeighted
            // refers to the matching type.
            tempFloatBuffer.add(partConfig.getDropWeight());
        }

        int matchType = MiscUtils.pickWeighted(tempFloatBuffer);
        DronePartType partType = notEmpty.get(matchType);

        Array<DronePartData> parts = searchMap.getMap().get(partType);
        // Within the chosen type every candidate has the same chance.
        DronePartData droppedPart = parts.random();
        return droppedPart;
    }

    private FilteredSearchMap getFilteredSearchMap() {
        DroneGameData gameData = getConfig();

        // Clearing keeps the per-type lists and only empties them, so each search starts from
        // nothing without creating new lists.
        filteredSearchMap.clear();

        for (ObjectMap.Entry<String, DronePartData> entry : gameData.getPartMap()) {
            String name = entry.key;

            DronePartData partData = gameData.getPartData(name);
            if (partData == null) {
                log.error("Can't find part by name: {}", name);
                continue;
            }

            if (!canDropItem(name)) continue;

            filteredSearchMap.getMap().get(partData.getPartType())
                .add(partData);
        }

        return filteredSearchMap;
    }

    /**
     * A part can drop only if it exists in the config, is not marked NEVER, is not already owned,
     * its type is unlocked and its type has a positive drop weight.
     */
    private boolean canDropItem(String droneGameDataName) {
        if (droneGameDataName == null) return false;

        final DronePartData data = getConfig().getPartData(droneGameDataName);
        if (data == null) return false;

        final DropStrategy dropStrategy = data.getDropStrategy();
        if (dropStrategy == DropStrategy.NEVER) {
            return false;
        }

        // If the item is already owned, it cannot drop
        if (ownsItem(droneGameDataName)) {
            return false;
        }

        if (!isUnlocked(droneGameDataName)) {
            return false;
        }

        // This is the same weight that search uses, so a type with weight 0 never gets into the
        // weighted pick.
        if (getConfig().getPartConfig(data.getPartType()).getDropWeight() > 0) {
            return true;
        }
        return false;
    }

    public static void updatePartSearchCost() {

        int obtainedCount = getCurrentlyObtainedPartsCount();

        // The price comes from the config for the number of parts owned now, so it changes as the
        // collection grows.
        int existingCost = getConfig().getSearchCost(obtainedCount);

        Cost<ICurrency> partSearchCost = get().partSearchCost;

        partSearchCost.setCount(existingCost);

        // The event lets listeners show the new price.
        DroneSearchForPartCostChangedEvent.fire(partSearchCost);
    }

    public static Cost<ICurrency> getPartUpgradeCost() {
        return get().partUpgradeCost;
    }

    public boolean canUpgrade(DronePart part) {
        if (part == null) return false;
        // At or above the configured max level this returns false without touching the shared
        // cost.
        if (part.getLevel() >= getConfig().getMaxPartLevel()) {
            return false;
        }

        // The pooled number is freed once the affordability check has read the cost.
        BigNumber upgradeCost = BigNumber.pool(getPartUpgradeCost(part));

        partUpgradeCost.setCount(upgradeCost);
        final boolean result = API.get(SaveData.class).canAfford(partUpgradeCost);
        upgradeCost.free();
        return result;
    }

    public void performPartUpgradeTransaction(DronePart part) {
        // The price comes from the level before the upgrade, so the cost string in the event shows
        // what this step cost.
        long partUpgradeCost = getPartUpgradeCost(part);
        BigNumber gearWheelCost = BigNumber.pool();
        gearWheelCost.set(partUpgradeCost);
        this.partUpgradeCost.setCount(gearWheelCost);

        API.get(SaveData.class).performTransaction(this.partUpgradeCost, "drone_part_upgrade", () -> {
            upgradePart(part);
        });

        EventModule eventModule = API.get(EventModule.class);
        GearWheelEvent gearWheelEvent = eventModule.obtainFreeEvent(GearWheelEvent.class);
        DronePartData partData = GameData.get().getDroneGameData().getPartData(part.getId());
        String costString = this.partUpgradeCost.getCount().getFriendlyString().toString();
        gearWheelEvent.fire(partData.getId(), "enhance", partData.getPartType().name(), costString);

        DronePartEnhancedEvent.fire(part);

        gearWheelCost.free();
    }

    private void upgradePart(DronePart part) {
        // The level is capped at the configured max, so repeated calls at max leave it unchanged.
        part.setLevel(Math.min(getConfig().getMaxPartLevel(), part.getLevel() + 1));
        RemoteSaveDataManager.updateUserDrones();
    }

    public long getPartUpgradeCost(DronePart part) {
        return getConfig().getPartUpgradeCost(part.getLevel());
    }

    public static boolean ownsItem(String droneGameDataName) {
        return ownsItem(droneGameDataName, getSaveData());
    }

    public static boolean ownsItem(String droneGameDataName, DronesSaveData saveData) {
        if (saveData == null) return false;
        return saveData.hasItem(droneGameDataName);
    }

    public static boolean ownsAny(DronePartType partType) {
        Array<DronePartData> datas = getConfig().getPartOrderedMap().get(partType);
        // The config's ordered list decides which part is found first.
        for (DronePartData data : datas) {
            if (ownsItem(data.getId())) {
                return true;
            }
        }
        return false;
    }

    public static DronePartData getFirstOwnedPartData(DronePartType partType) {
        Array<DronePartData> datas = getConfig().getPartOrderedMap().get(partType);
        for (DronePartData data : datas) {
            if (ownsItem(data.getId())) {
                return data;
            }
        }
        return null;
    }

    public static DronePartData getPartData(String id) {
        return getConfig().getPartData(id);
    }

    /**
     * Compares the total number of parts owned, across all types, with the lock value of this
     * part's type: with a lock value of 5 and 4 parts owned, the type stays locked. The part must
     * exist in the config; canDropItem checks that first.
     */
    private static boolean isUnlocked(String droneGameDataName) {
        final DronePartData part = getConfig().getPartData(droneGameDataName);
        final DronePartType partType = part.getPartType();
        final int requiredOwnedParts = getConfig().getPartConfig(partType).getLockUntilLevel();
        final int ownedParts = DronesManager.getSaveData().getOwnedPartCount();
        return ownedParts >= requiredOwnedParts;
    }

    public static float getOwnedBonus(DronePart part) {
        int partLevel = part.getLevel();
        return getOwnedBonus(partLevel);
    }

    public static float getOwnedBonus(int partLevel) {
        // Grows linearly with level: with a configured bonus of 0.02, level 0 gives 0.02 and level
        // 2 gives 0.06.
        return getConfig().getOwnedBonus() * (partLevel + 1);
    }

    public static float getEnhancedOwnedBonus(DronePart part) {
        // Gives the bonus the part would have one level higher.
        return getOwnedBonus(part.getLevel() + 1);
    }

    public static float getOverallOwnedBonus() {
        float sum = 0;
        for (DronePart part : getSaveData().getOwnedParts()) {
            sum += getOwnedBonus(part);
        }
        return sum;
    }

    /**
     * Appends the fight boosts of every filled slot in the current loadout to the given array
     * without clearing it first, so the caller controls reuse.
     */
    public static void reportFightBoosts(DronesSaveData saveData, Array<FightBoostData> reportedFightBoosts) {
        DroneGameData dronesConfig = getConfig();
        Array<String> equip = saveData.getLoadouts().getCurrentLoadout().getSlots();
        for (String slot : equip) {

            // slot is empty
            if (slot == null) continue;

            DronePartData partData = dronesConfig.getPartData(slot);

            for (FightBoostData boostData : partData.getFightBoosts()) {
                reportedFightBoosts.add(boostData);
            }
        }
    }

    public static int getCurrentlyObtainedPartsCount() {
        return getSaveData().getOwnedPartCount();
    }

    public static int getMaxPartsCount() {
        // Counts every configured part, including parts marked NEVER.
        return getConfig().getPartMap().size;
    }

    public static boolean allPartsObtained() {
        return getCurrentlyObtainedPartsCount() >= getMaxPartsCount();
    }

    /**
     * True when every part marked ALWAYS is owned; parts with any other strategy are ignored.
     */
    public static boolean allDroppablePartsObtained() {
        ObjectMap<String, DronePart> ownedItems = getSaveData().getLookupMap();

        for (ObjectMap.Entry<String, DronePartData> entry : getConfig().getPartMap()) {
            final String droneGameDataName = entry.key;
            final DronePartData data = entry.value;

            boolean containsPart = ownedItems.containsKey(droneGameDataName);
            if(data.getDropStrategy().equals(DropStrategy.ALWAYS) && !containsPart) return false;
        }
        return true;
    }

    /**
     * True only when no unowned part is marked ALWAYS and at least one unowned part uses another
     * strategy; when every part is owned it returns false.
     */
    public static boolean hasOnlyLockedUndrawablePartsRemaining() {
        boolean containsLockedUndrawable = false;

        ObjectMap<String, DronePart> ownedItems = getSaveData().getLookupMap();

        for (ObjectMap.Entry<String, DronePartData> entry : getConfig().getPartMap()) {
            final String droneGameDataName = entry.key;
            final DronePartData data = entry.value;

            boolean containsPart = ownedItems.containsKey(droneGameDataName);
            if(containsPart) continue;

            if(data.getDropStrategy() == DropStrategy.ALWAYS) {
                return false;
            } else {
                containsLockedUndrawable = true;
            }
        }
        return containsLockedUndrawable;
    }

    public static DronePartData getDroneGameData(String name) {
        return getConfig().getPartData(name);
    }

    public static DroneRarity getRarity(DronePart part) {
        return getRarity(getDroneGameData(part.getId()));
    }

    public static DroneRarity getRarity(DronePartData part) {
        return getRarity(part.getPartType());
    }

    public static DroneRarity getRarity(DronePartType partType) {
        return getConfig().getPartConfig(partType).getRarity();
    }

    /**
     * Keeps one list per part type, created once in the initializer, so searches refill lists
     * instead of allocating them.
     */
    private static class FilteredSearchMap {
        final private OrderedSet<DronePartType> notEmptyTypes = new OrderedSet<>();
        final private ObjectMap<DronePartType, Array<DronePartData>> map = new ObjectMap<>();

        public ObjectMap<DronePartType, Array<DronePartData>> getMap() {
            return map;
        }

        {
            for (DronePartType partType : DronePartType.values()) {
                map.put(partType, new Array<>());
            }
        }

        public Array<DronePartType> getNotEmptyTypes() {
            notEmptyTypes.clear();
            // The result follows the map's iteration order, and the returned array belongs to the
            // reused set, so it changes on the next call.
            for (ObjectMap.Entry<DronePartType, Array<DronePartData>> parts : map) {
                if (parts.value.notEmpty()) {
                    notEmptyTypes.add(parts.key);
                }
            }
            return notEmptyTypes.orderedItems();
        }

        public void clear() {
            for (Array<DronePartData> value : map.values()) {
                value.clear();
            }
        }

        public boolean isEmpty() {
            for (Array<DronePartData> value : map.values()) {
                if (!value.isEmpty()) {
                    return false;
                }
            }
            return true;
        }
    }

    public static void applyCombinedSkin(AnimationState animationState, Skeleton skeleton, Skin skin) {
        applyCombinedSkin(getSaveData().getLoadouts().getCurrentLoadout(), animationState, skeleton, skin);
    }

    public static void applyCombinedSkin(ItemLoadoutSaveData<String> currentLoadout, AnimationState animationState, Skeleton skeleton, Skin skin) {
        SkeletonData skeletonData = skeleton.getData();

        // The given skin is emptied first, so a null loadout leaves the skeleton's skin as it was
        // while the passed skin is empty.
        skin.clear();

        if (currentLoadout == null) {
            return;
        }

        int maxSlots = getMaxSlots();
        for (int i = 0; i < maxSlots; i++) {
            // The slot index is read as the part type ordinal, matching the index equipPart uses.
            var partType = DronePartType.CACHE.get(i);

            if(partType == DronePartType.CONTROLLER) continue;

            // For a type with id T and an empty slot, the skin name becomes T/T-default; a filled
            // slot uses the stored part id instead.
            var partSlotName = currentLoadout.getSlot(i) == null ? getDefaultSlotData(partType) : currentLoadout.getSlot(i);

            String skinName = MiscUtils.append(partType.getId(), "/", partSlotName).toString();
            Skin partSkin = skeletonData.findSkin(skinName);
            // A missing skin is logged and skipped, so the other parts still show.
            if (partSkin == null) {
                log.error("Skin not found: {}", skinName);
                continue;
            }

            skin.addSkin(partSkin);
        }

        // clear first so the same skin instance is applied again
        skeleton.setSkin((Skin) null);

        skeleton.setSkin(skin);
        // Resetting the slots to setup pose shows the attachments from the new skin, and applying
        // the animation state then poses the skeleton for the current animation.
        skeleton.setSlotsToSetupPose();
        animationState.apply(skeleton);
    }
}
