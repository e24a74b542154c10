/*
 * Central entry point for the pet feature. Its static methods find the live instance through
 * API.get and mostly forward to helper managers for loadouts, enhancement, max-level conversion,
 * chain offers and the tinder draw flow, reading settings from GameData and progress from
 * SaveData. Draws start from a paid transaction, an ad reward or an already-charged purchase, all
 * routed into the tinder manager; pets produced by that flow enter the inventory through
 * grantDrawnPets. Chest level is derived from a draw counter in save data and cached by a
 * ChestLevelTracker that is set up only once core data is ready. Synergy checks compare the
 * current loadout's slot ids with config requirements to produce fight boosts.
 */
package com.dralevia.zombieoutpost.pets.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.save.AdDrawSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.missions.pets.PetAddedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetAutoDrawChangedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetChestLevelUpAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsAddedEvent;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.ChestLevelTracker;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.chainoffer.PetsChainOfferSystem;
import com.dralevia.zombieoutpost.logic.missions.managers.convert.PetsMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.PetsEnhancementManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.PetsLoadoutManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetFamilyData;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetSynergy;
import com.dralevia.zombieoutpost.pets.data.PetSynergyExtraEffectReq;
import com.dralevia.zombieoutpost.pets.data.PetSynergyGroup;
import com.dralevia.zombieoutpost.pets.data.PetSynergyReq;
import com.dralevia.zombieoutpost.pets.data.PetsGameData;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;

import java.util.Iterator;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetsManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(PetsManager.class);

    @Getter
    private final PetsLoadoutManager loadoutManager;
    @Getter
    private final PetsMaxLevelItemConvertor maxLvlConvertor;
    @Getter
    private final PetsChainOfferSystem chainOfferSystem;
    @Getter
    private final PetsEnhancementManager enhancementManager;
    @Getter
    private final PetsTinderManager tinderManager;
    /**
     * Typed as the concrete provider but exposed through getDropRateInfoProvider as the
     * DropRateInfoProvider interface; it also supplies the maximum chest level used by
     * isChestMaxed.
     */
    private final PetDropRateInfoProvider dropRateInfoProvider;
    /**
     * Caches the chest level derived from the saved draw count; it is initialised in
     * onCoreDataReady and must be refreshed whenever the draw count changes so getChestLevel stays
     * current.
     */
    private final ChestLevelTracker chestLevelTracker;

    /**
     * Held only on this instance and never written to save data, so it starts false on every new
     * PetsManager.
     */
    private boolean autoDrawEnabled;

    /**
     * Shared scratch buffer that getAllActiveSynergyGroups clears and refills on every call, so an
     * array returned earlier is overwritten by the next call and must be copied if it has to
     * outlive it.
     */
    public final Array<PetSynergyGroup> groupsTemp = new Array<>();

    public PetsManager() {
        loadoutManager = new PetsLoadoutManager();
        maxLvlConvertor = new PetsMaxLevelItemConvertor();
        // getConfig reads through GameData rather than through get(), so the chain offer config
        // can be read here before this instance is reachable through API.
        chainOfferSystem = new PetsChainOfferSystem(getConfig().getChainOffers());
        enhancementManager = new PetsEnhancementManager();
        dropRateInfoProvider = new PetDropRateInfoProvider();
        chestLevelTracker = new ChestLevelTracker();
        // The tinder manager receives this instance and is created after every other helper has
        // been assigned.
        tinderManager = new PetsTinderManager(this);

        // Registration lets the two @EventHandler methods below receive core-data-ready and
        // ad-reward events.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // The supplier reads the draw count lazily from save data each time the tracker asks, so
        // later writes to the count are seen after a refresh; the callback fires an analytics
        // event with the new level whenever the tracker reports a level-up.
        chestLevelTracker.init(() -> PetsManager.getSaveData().getDrawAmount(), PetsManager.getConfig().getChestLevels(), level -> {
            PetChestLevelUpAnalyticsEvent.fire(level);
        });
    }

    /**
     * Resolves the instance through API on each call instead of caching it.
     */
    public static PetsManager get() {
        return API.get(PetsManager.class);
    }

    public static DropRateInfoProvider getDropRateInfoProvider() {
        return get().dropRateInfoProvider;
    }

    public static PetsGameData getConfig() {
        return GameData.get().getPetsGameData();
    }

    public static PetsSaveData getSaveData() {
        return API.get(SaveData.class).get().getMissionsData().getPetsSaveData();
    }

    public static boolean isAutoDrawEnabled() {
        return get().autoDrawEnabled;
    }

    public static boolean toggleAutoDrawEnabled() {
        // Flips the current flag and returns the new value.
        return setAutoDrawEnabled(!PetsManager.isAutoDrawEnabled());
    }

    public static boolean setAutoDrawEnabled(boolean value) {
        PetsManager manager = get();
        // Setting the value it already has returns at once, so PetAutoDrawChangedEvent fires only
        // on a real change.
        if (manager.autoDrawEnabled == value) return value;
        manager.autoDrawEnabled = value;
        PetAutoDrawChangedEvent.fire(value);
        return value;
    }

    public static float calculatePetPvpStat(float baseStat) {
        // The variables are set on the formula object held by the config, so each call overwrites
        // the previous base value before evaluating; spec_f is always fixed at 1.0 here.
        return getConfig().getStatFormula()
           .setVariable("base", baseStat)
           .setVariable("spec_f", 1.0)
           .evaluateToFloat();
    }

    // Ad-draw progression
    public static AdDrawSaveData getAdDrawSaveData() {
        PetsSaveData saveData = getSaveData();
        return saveData.getAdDrawSaveData();
    }

    // Tinder limits
    public static int getMaxPicks() {
        return getConfig().getRealBundleAmount();
    }

    public static int getMaxRewinds() {
        return getConfig().getMaxRewindsAmount();
    }

    // Loadouts
    public static int getMaxSlotsCount() {
        return get().loadoutManager.getMaxSlots();
    }

    public static int getMaxLoadoutsCount() {
        // A negative configured count is reported as zero loadouts.
        return Math.max(0, getConfig().getMaxLoadouts());
    }

    public static ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return get().loadoutManager.getLoadouts();
    }

    public static void setCurrentLoadout(ItemLoadoutSaveData<String> loadout) {
        get().loadoutManager.setCurrentLoadout(loadout);
    }

    public static void setLoadoutTitle(int slot, String title) {
        get().loadoutManager.setLoadoutTitle(slot, title);
    }

    public static void quickEquip() {
        get().loadoutManager.quickEquip();
    }

    public static void equip(Pet item) {
        get().loadoutManager.equip(item);
    }

    public static void equip(Pet item, int selectedSlotIndex) {
        get().loadoutManager.equip(item, selectedSlotIndex);
    }

    public static void unequip(Pet item) {
        get().loadoutManager.unequip(item);
    }

    public static void unequipAll() {
        get().loadoutManager.unequipAll();
    }

    public static boolean isSlotLocked(int slotIndex) {
        return get().loadoutManager.isSlotLocked(slotIndex);
    }

    public static boolean hasEmptySlotInCurrentLoadout() {
        return getEmptySlotIndexInCurrentLoadout() != -1;
    }

    /**
     * Get first empty slot in current loadout.
     * @return The slot index, or -1 if there is none
     */
    public static int getEmptySlotIndexInCurrentLoadout() {
        return get().loadoutManager.getEmptySlotIndexInCurrentLoadout();
    }

    public static boolean isEquipped(String id) {
        return isEquipped(id, getSaveData());
    }

    /**
     * Scans the current loadout's slot ids; a missing loadout counts as not equipped, and calling
     * equals on the requested id lets empty slots pass without a null check, so the id itself must
     * not be null.
     */
    public static boolean isEquipped(String id, PetsSaveData saveData) {
        ItemLoadoutSaveData<String> loadout = saveData.getCurrentLoadout();
        if (loadout == null) return false;
        for (String itemId : loadout.getSlots()) {
            if (id.equals(itemId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEquipped(Pet item) {
        // Unlike the string overloads, this form asks the loadout manager instead of scanning the
        // saved slots.
        return get().loadoutManager.isEquipped(item);
    }

    public static Array<String> getCurrentLoadout() {
        // No null check is made here, unlike isEquipped, so save data must already have a current
        // loadout.
        return getSaveData().getCurrentLoadout().getSlots();
    }

    // Chest presentation
    public static int calculateChestLevel(int drawAmount) {
        // Computes a level from any draw count without touching the tracker, whereas the
        // no-argument getChestLevel returns the tracker's cached level.
        return ChestLevelTracker.calculateLevel(drawAmount, getConfig().getChestLevels());
    }

    public static int getChestLevel(int draw) {
        return calculateChestLevel(draw);
    }

    public static int getChestLevel() {
        return get().chestLevelTracker.getLevel();
    }

    public static boolean isChestMaxed() {
        return getChestLevel() >= getMaxChestLevel();
    }

    /**
     * Turns the requested level into the draw count that level requires, writes and saves it, then
     * refreshes the tracker so its cached level matches; the return value is the tracker's
     * refreshed level.
     */
    public static int setChestLevel(int level) {
        int[] reqs = getConfig().getChestLevels();
        int drawAmount = ChestLevelTracker.progressForLevel(level, reqs);
        getSaveData().setDrawAmount(drawAmount);
        API.get(SaveData.class).save();
        return get().chestLevelTracker.refresh();
    }

    public static int getMaxChestLevel() {
        // The maximum comes from the drop-rate provider, not from the length of the chest level
        // threshold array.
        return get().dropRateInfoProvider.getMaxLevel();
    }

    public static float getChestProgress() {
        // Once maxed the bar is reported as full, which also keeps the threshold lookup below from
        // running at the top level.
        if (isChestMaxed()) return 1f;

        int currentLevel = getChestLevel();
        int draws = getSaveData().getDrawAmount();
        int[] reqs = PetsManager.getConfig().getChestLevels();
        // The index is clamped to the last threshold, and the ratio uses the total draw count
        // rather than progress since the previous threshold. For example, with thresholds {0, 10,
        // 30}, level 1 and 15 draws, nextReq is 30 and the progress is 0.5.
        int nextReq = reqs[Math.min(currentLevel + 1, reqs.length - 1)];

        return (float) draws / nextReq;
    }

    public static int getDraws() {
        return getSaveData().getDrawAmount();
    }

    public static Cost<ICurrency> getBaseDrawCost() {
        return getConfig().getBaseDrawCost();
    }

    public static Cost<ICurrency> getRvDrawCost() {
        // Returns the config's rewarded-draw cost, whose SKU also serves as the ad placement id
        // checked in onAdRewardGrantedEvent.
        return getConfig().getRwDrawCost();
    }

    public static int getBaseDrawAmount() {
        return getConfig().getBaseDrawAmount();
    }

    public static PetFamilyData getFamilyData(String familyId) {
        return getConfig().getFamilyData(familyId);
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Only an ad reward whose placement equals the rewarded-draw cost's SKU grants draws;
        // rewards for any other placement are ignored.
        String rewardPlacement = getConfig().getRwDrawCost().getSku();
        if (event.getPlacement().equals(rewardPlacement)) {
            onAdDraw();
        }
    }

    /**
     * Draw size is the fixed base amount, not scaled by ad-draw level. The tinder flow starts
     * before the ad-draw progress is advanced, and the single save at the end persists that
     * progress.
     */
    public void onAdDraw() {
        int amount = getAdDrawAmount();
        tinder(amount);
        incrementAdDrawLevel();
        API.get(SaveData.class).save();
    }

    public static int getAdDrawLevel() {
        return getSaveData().getAdDrawSaveData().getAdDrawLevel();
    }

    public static int getAdDrawAmount() {
        return getConfig().getAdDrawBaseAmount();
    }

    public static int getAdDrawRequirement(int level) {
        return getConfig().getAdDrawLevelReq(level);
    }

    public static boolean isAdRewardMaxed() {
        // The ad reward counts as maxed once the saved level reaches the configured maximum.
        return getAdDrawLevel() >= PetsManager.getConfig().getMaxAdDrawLevel();
    }

    /**
     * Does not save; onAdDraw saves after calling it. At the maximum level, progress still fills
     * and resets, but the clamp keeps the level from rising.
     */
    public static void incrementAdDrawLevel() {
        // Increment the progress on the current draw level
        AdDrawSaveData adDraw = getAdDrawSaveData();
        adDraw.incrementProgress();

        // Check if the max has been attained, and level up if so
        int adDrawLevel = adDraw.getAdDrawLevel();
        int levelUpReq = PetsManager.getConfig().getAdDrawLevelReq(adDrawLevel);
        if (adDraw.getAdDrawProgress() >= levelUpReq) {
            adDraw.setAdDrawProgress(0);
            // Example: at level 2 with a requirement of 3, the third increment sets progress back
            // to 0 and the level to 3, or to the configured maximum if that is lower.
            adDraw.setAdDrawLevel(MathUtils.clamp(adDrawLevel + 1, 0, PetsManager.getConfig().getMaxAdDrawLevel()));
        }
    }

    // Enhancement / leveling
    public void enhanceAll() {
        // Unlike the neighbouring enhancement helpers, this one is an instance method, so callers
        // need a PetsManager reference.
        enhancementManager.enhanceAll();
    }

    public static void enhance(Pet item) {
        get().enhancementManager.enhanceItem(item);
    }

    public static void enhanceTillEnd(Pet item) {
        get().enhancementManager.enhanceTillEnd(item);
    }

    public static boolean canEnhance(Pet item) {
        return get().enhancementManager.canEnhance(item);
    }

    public static boolean canEnhanceAny() {
        return get().enhancementManager.canEnhanceAny();
    }

    public static boolean isItemMaxed(Pet item) {
        return get().enhancementManager.isItemMaxed(item);
    }

    public static int getEnhanceCost(Pet item) {
        return get().enhancementManager.getEnhanceCost(item);
    }

    public static int getEnhanceCost(int uid) {
        return get().enhancementManager.getEnhanceCost(uid);
    }

    // Max-level item conversion
    public static void convert(Pet item) {
        get().maxLvlConvertor.convert(item);
    }

    public static void convertAll() {
        get().maxLvlConvertor.convertAll();
    }

    public static boolean canConvertAny() {
        return get().maxLvlConvertor.canConvertAny();
    }

    public static int getConvertCost() {
        // The conversion cost reported here is the convertor's conversion amount.
        return get().maxLvlConvertor.getConvertAmount();
    }

    // Pet acquisition / synergies
    public static void addItems(PetItemData data, int amount) {
        // A zero or negative amount skips the loop, yet the method still saves, updates the remote
        // pets and fires PetsAddedEvent.
        for (int i = 0; i < amount; i++) {
            addItem(data);
        }
        // Each addItem call already saves and pushes remote data, so this final save and update
        // run once more after the batch, and PetsAddedEvent is fired only once for the whole
        // batch.
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserPets();
        API.get(EventModule.class).quickFire(PetsAddedEvent.class);
    }

    public static void addItem(PetItemData petItem) {
        PetsSaveData saveData = getSaveData();
        // Creates the inventory entry on first acquisition, so a new pet starts from quantity zero
        // and ends at one.
        Pet item = saveData.getOrCreateItemSaveData(petItem.getName());
        item.setQuantity(item.getQuantity() + 1);

        // Fires the per-pet event with a count of 1 only; the batch-level PetsAddedEvent is left
        // to addItems and grantDrawnPets.
        PetAddedEvent.fire(item, 1);

        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserPets();
    }

    public static boolean hasItem(String id) {
        return hasItem(id, getSaveData());
    }

    public static boolean hasItem(String id, PetsSaveData petsSaveData) {
        return petsSaveData.hasItem(id);
    }

    public static boolean hasItem(PetItemData petItem) {
        return hasItem(petItem.getName());
    }

    public static Pet getItem(String id) {
        return getItem(id, getSaveData());
    }

    public static Pet getItem(String id, PetsSaveData saveData) {
        return saveData.getItem(id);
    }

    public static boolean isAnyObtained() {
        return !getSaveData().getInventory().isEmpty();
    }

    public static int getOwnedAmount(String petId) {
        Pet pet = getItem(petId);
        // A pet absent from the inventory reports an owned amount of zero.
        return pet == null ? 0 : pet.getQuantity();
    }

    public static int getMaxLevel() {
        return getConfig().getMaxLevel();
    }

    public static float getOwnedStatBonus(Pet item) {
        return getOwnedStatBonus(item.getRarity(), item.getLevel());
    }

    public static float getOwnedStatBonus(DrawRarity rarity, int level) {
        // Multiplies by level + 1 so a level-0 pet still gives one full base step; a base of 0.02
        // at level 4 yields 0.1.
        return getOwnedStatBonusBase(rarity) * (level + 1);
    }

    public static float getOverallOwnedBonus() {
        return getOverallOwnedBonus(getSaveData());
    }

    public static float getOverallOwnedBonus(PetsSaveData saveData) {
        float sum = 0;
        // Null save data yields a zero bonus rather than failing.
        if (saveData == null) return sum;
        for (Pet item : saveData.getInventory()) {
            sum += getOwnedStatBonus(item);
        }
        return sum;
    }

    public static float getOwnedStatBonusBase(DrawRarity rarity) {
        float[] ownedValues = getConfig().getOwnedBoostMuls();
        // The rarity number is clamped into the array's range, so rarities beyond the configured
        // list reuse the last multiplier.
        int rarityIndex = MathUtils.clamp(rarity.getRarityNumber(), 0, ownedValues.length - 1);
        // Config values are percentages: an entry of 5 becomes a bonus of 0.05.
        return ownedValues[rarityIndex] / 100f;
    }

    /**
     * Subtracts each level's enhance cost in turn until the remaining amount runs out. With costs
     * {1, 2, 4}, an amount of 4 leaves 3, then 1, then -3, giving level 2; an amount of 3 reaches
     * exactly 0 after the second cost, also giving level 2; any amount covering all costs returns
     * the array length.
     */
    public static int getLevelFromOwnedAmount(int num) {
        int[] reqs = getConfig().getEnhanceCosts();
        for (int i = 0; i < reqs.length; i++) {
            int req = reqs[i];

            num -= req;
            int itemLevel;

            if (num < 0) {
                itemLevel = i;
                return itemLevel;
            } else if (num == 0) {
                itemLevel = i + 1;
                return itemLevel;
            }
        }
        return reqs.length;
    }

    /**
     * Inverse of getLevelFromOwnedAmount: sums the first level costs, with level clamped between 0
     * and the number of costs. With costs {1, 2, 4}, level 2 gives 3, which maps back to level 2.
     */
    public static int getOwnedAmountFromLevel(int level) {
        int[] reqs = getConfig().getEnhanceCosts();
        if (level <= 0) {
            return 0;
        } else if (level > reqs.length) {
            level = reqs.length;
        }

        int result = 0;
        for (int i = 0; i < level; i++) {
            result += reqs[i];
        }
        return result;
    }

    // Slot unlock rules
    public static int getDrawsRequiredToUnlockSlot(int slotIndex) {
        int[] slotUnlocks = getConfig().getSlotUnlocks();
        // A missing unlock table or an index outside it is treated as needing zero draws.
        if (slotUnlocks == null || slotIndex < 0 || slotIndex >= slotUnlocks.length) {
            return 0;
        }
        return slotUnlocks[slotIndex];
    }

    // Synergies / passives / fight boosts
    public static void reportAllFightBoosts(IFightData fightData, Array<FightBoostData> boosts) {
        PetsSaveData saveData = fightData.getPetsSaveData();
        Iterator<PetSynergyGroup> iterator = getAllActiveSynergyGroups(saveData).iterator();
        while (iterator.hasNext()) {
            PetSynergyGroup group = iterator.next();
            for (PetSynergy synergy : group.getSynergies()) {
                if (PetsManager.hasSynergy(synergy, saveData)) {
                    boosts.addAll(synergy.getEffect().getFightBoosters());
                }
            }

            if (hasSynergyExtraRequirement(group, fightData)) {
                boosts.addAll(group.getExtraEffect().getFightBoosters());
            }
        }
    }

    /**
     * Returns the first group that has any synergy naming this pet directly or requiring its
     * family; an id with no config data gives null. When a pet fits several groups, the result
     * depends on ObjectMap's iteration order.
     */
    public static PetSynergyGroup getAssociatedSynergy(String id) {
        PetItemData data = getItemData(id);
        if (data == null) {
            return null;
        }

        String family = data.getFamily();
        ObjectMap<String, PetSynergyGroup> map = getConfig().getSynergyMap();
        for (PetSynergyGroup group : map.values()) {
            Array<PetSynergy> synergies = group.getSynergies();
            for (PetSynergy synergy : synergies) {
                PetSynergyReq req = synergy.getRequirement();
                PetSynergyReq.ReqType reqType = req.getType();
                switch (reqType) {
                    case SPECIFIC -> {
                        Array<String> ids = req.getRequiredIds();
                        if (ids.contains(id, false)) {
                            return group;
                        }
                    }
                    case FAMILY_AMOUNT -> {
                        String socialTag = req.getFamilyId();
                        if (family.equals(socialTag)) {
                            return group;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Array<PetSynergyGroup> getAllActiveSynergyGroups(PetsSaveData saveData) {
        PetsManager manager = get();
        // The returned array is the shared groupsTemp buffer, not a new array.
        Array<PetSynergyGroup> activeSynergyGroups = manager.groupsTemp;
        activeSynergyGroups.clear();

        ObjectMap<String, PetSynergyGroup> map = getConfig().getSynergyMap();
        for (PetSynergyGroup group : map.values()) {

            if (PetsManager.hasSynergy(group, saveData)) {
                activeSynergyGroups.add(group);
            }
        }

        return activeSynergyGroups;
    }

    /**
     * A group counts as active when any one of its synergies is satisfied.
     */
    public static boolean hasSynergy(PetSynergyGroup group, PetsSaveData saveData) {
        Array<PetSynergy> synergies = group.getSynergies();
        for (PetSynergy synergy : synergies) {
            if (hasSynergy(synergy, saveData)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether a synergy requirement is satisfied by the current loadout.
     */
    public static boolean hasSynergy(PetSynergy synergy, PetsSaveData saveData) {
        PetSynergyReq req = synergy.getRequirement();
        PetSynergyReq.ReqType type = req.getType();
        // A family requirement counts the equipped pets of that family; with a requirement of 3
        // and two equipped, the synergy is inactive.
        if (type == PetSynergyReq.ReqType.FAMILY_AMOUNT) {
            int equipped = getEquippedAmountForFamily(req.getFamilyId(), saveData);
            return equipped >= req.getFamilyRequirement();
        } else if (type == PetSynergyReq.ReqType.SPECIFIC) {
            // A specific requirement needs every listed id equipped, so an empty id list is
            // satisfied; any other requirement type is never satisfied.
            for (String id : req.getRequiredIds()) {
                if (!isEquipped(id, saveData)) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A missing group or a group without an extra requirement gives false. Book requirements are
     * checked against the fight data's books save, while drone-part and herb requirements are both
     * checked against its drones save.
     */
    public static boolean hasSynergyExtraRequirement(PetSynergyGroup synergyGroup, IFightData fightData) {
        if (synergyGroup == null) {
            return false;
        }

        PetSynergyExtraEffectReq extraEffectReq = synergyGroup.getExtraEffectReq();
        if (extraEffectReq == null) {
            return false;
        }

        PetSynergyExtraEffectReq.RequirementType requirementType = extraEffectReq.getType();
        String requirementId = extraEffectReq.getId();
        return switch (requirementType) {
            case BOOK -> BooksManager.isEquipped(requirementId, fightData.getBooksSaveData());
            case DRONE_PART, HERB -> DronesManager.isEquipped(requirementId, fightData.getDronesSaveData());
            default -> false;
        };
    }

    public static PetSynergyExtraEffectReq.RequirementType getSynergyRequirementType(PetItemData petItemData) {
        String dataName = petItemData.getName();
        PetSynergyGroup group = getAssociatedSynergy(dataName);
        return getSynergyRequirementType(group);
    }

    public static PetSynergyExtraEffectReq.RequirementType getSynergyRequirementType(PetSynergyGroup group) {
        // A pet with no associated synergy group yields a null type.
        if (group == null) return null;
        return group.getExtraEffectReq().getType();
    }

    /**
     * Counts how many pets of the specified family are currently equipped.
     */
    private static int getEquippedAmountForFamily(String socialTag, PetsSaveData saveData) {
        ItemLoadoutSaveData<String> loadout = saveData.getCurrentLoadout();
        int amount = 0;
        if (loadout == null) return amount;
        for (String itemId : loadout.getSlots()) {
            // Empty slots and ids without config data are skipped rather than counted.
            if (itemId == null) continue;
            PetItemData data = getItemData(itemId);
            if (data == null) continue;
            // Count only if the pet is part of the requested family
            if (data.getFamily().equals(socialTag)) {
                amount++;
            }
        }
        return amount;
    }

    /**
     * Returns the passive boosts from config for any id, whether or not that pet is equipped.
     */
    public static Array<IMissionBooster> getEquippedEffects(String id) {
        PetItemData data = getItemData(id);
        return data.getMissionPassiveBoosts();
    }

    public static PetItemData getItemData(String id) {
        return getConfig().getItemData(id);
    }

    // Draw flow / tinder orchestration
    /**
     * Charges the specified cost and starts the draw flow for the purchased draws.
     *
     * @param cost   the price for purchase.
     * @param draws  the amount of draws given in purchase.
     * @param times  the amount of times the bundle should be purchased (1x - pays once for draws, 2x - pays twice for draws and etc).
     */
    public static void performDrawTransaction(Cost<ICurrency> cost, int draws, int times) {
        // Ensure the count of times is atleast 1.
        int timesToPurchase = Math.max(1, times);

        // Ensure that purchased draws are atleast 1.
        int max = Math.max(1, draws * timesToPurchase);
        String source = "main";
        String itemId = "";
        SaveData saveData = API.get(SaveData.class);
        // The draw flow starts only from the transaction's success callback; no second callback is
        // given.
        saveData.performTransaction(cost, "draw", itemId, source, () -> {
            get().tinder(max);
        }, null, timesToPurchase);
    }

    /**
     * Executes the draw flow for an already charged price.
     */
    public static void executePurchasedDraw(int draws, int times) {
        // Applies the same clamping as performDrawTransaction but charges nothing, for purchases
        // whose payment happened elsewhere.
        int timesToPurchase = Math.max(1, times);
        int max = Math.max(1, draws * timesToPurchase);
        get().tinder(max);
    }

    /**
     * Charges a cost without granting draw rewards.
     */
    public static void performDrawTransaction(Cost<ICurrency> cost, String reason) {
        SaveData saveData = API.get(SaveData.class);
        // Charges under the given reason and runs no callback, so no draws follow.
        saveData.performTransaction(cost, reason);
    }

    public static void recordTinderDecision(int pickedIndex, boolean success, int round, int rewindsCount) {
        get().tinderManager.recordTinderDecision(pickedIndex, success, round, rewindsCount);
    }

    public static void resumeTinderIfActive() {
        get().tinderManager.resumeTinderIfActive();
    }

    /**
     * Reopens the draw popup if needed.
     */
    public static void restoreDrawDialogIfNeeded() {
        get().tinderManager.restoreDrawDialogIfNeeded();
    }

    /**
     * Consumes the flag set when the draw dialog was closed for a tinder start.
     */
    public static boolean consumeDrawDialogClosedForTinderStart() {
        return get().tinderManager.consumeDrawDialogClosedForTinderStart();
    }

    /**
     * Shared path into the tinder flow for both ad rewards and paid draws.
     */
    private void tinder(int amount) {
        tinderManager.tinder(amount);
    }

    public static float calculateMaxValueFromBundles(Array<Bundle> bundles) {
        return get().tinderManager.calculateMaxValueFromBundles(bundles);
    }

    public static PetItemData getRandomPetOfRarity(DrawRarity rarity) {
        return get().tinderManager.getRandomPetOfRarity(rarity);
    }

    public static PetItemData drawFromRarity(DrawRarity rarity) {
        return get().tinderManager.drawFromRarity(rarity);
    }

    public static void tinderComplete(Array<Bundle> bundles, Array<Bundle> resultBundles) {
        get().tinderManager.tinderComplete(bundles, resultBundles);
    }

    /**
     * Adds granted draw rewards to the inventory.
     */
    public void grantDrawnPets(ObjectIntMap<PetItemData> grantedByItem) {
        // A null or empty map grants nothing and fires no events.
        if (grantedByItem == null || grantedByItem.size == 0) {
            return;
        }

        PetsSaveData saveData = getSaveData();
        boolean granted = false;
        // Null pets and non-positive amounts are skipped. Each remaining entry adds its whole
        // amount at once and fires one PetAddedEvent with that amount; unlike addItem, nothing is
        // saved or pushed remotely here.
        for (ObjectIntMap.Entry<PetItemData> entry : grantedByItem.entries()) {
            PetItemData data = entry.key;
            if (data == null) {
                continue;
            }
            int amount = entry.value;
            if (amount <= 0) {
                continue;
            }
            Pet item = saveData.getOrCreateItemSaveData(data.getName());
            item.setQuantity(item.getQuantity() + amount);
            PetAddedEvent.fire(item, amount);
            granted = true;
        }
        // PetsAddedEvent fires once, and only if at least one entry was actually granted.
        if (granted) {
            API.get(EventModule.class).quickFire(PetsAddedEvent.class);
        }
    }

    public static float calculateSuccessRate(Array<Bundle> bundles, Array<Bundle> resultBundles) {
        return get().tinderManager.calculateSuccessRate(bundles, resultBundles);
    }

    public static int calculateScorePoints(float successRate, int rewindsCount) {
        return get().tinderManager.calculateScorePoints(successRate, rewindsCount);
    }

    /**
     * Adds pet-chest draw progress without granting pets.
     */
    public static void addDrawProgress(int amount) {
        // Only positive amounts change the counter; after the update the tracker is refreshed so
        // getChestLevel reflects the new draw count, and the save data is written.
        if (amount <= 0) {
            return;
        }
        PetsSaveData saveData = PetsManager.getSaveData();
        saveData.setDrawAmount(saveData.getDrawAmount() + amount);
        get().chestLevelTracker.refresh();
        API.get(SaveData.class).save();
    }
}
