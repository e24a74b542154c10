/*
 * Computes a fight's final stat values from save data in three passes over one reused instance.
 * countStats first runs the equipped drone, tactical and pet contributions in the two amplifier
 * phases to fill the group and per-item amplifier maps. getCountedStats then adds every owned and
 * equipped source into additive and multiplicative maps, and generateCountedStats multiplies them
 * out. Boost objects reach this counter through StatCounterManager.applyBoost together with a
 * phase, and the public add methods are the only way values enter the maps from outside.
 * setFightData must come before countStats because it clears all maps, and the results live in
 * maps owned by this instance.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.logic.fightboost.ModifyStatMode;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.stat.StatCounterManager;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetSynergy;
import com.dralevia.zombieoutpost.pets.data.PetSynergyGroup;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StatCounter {
    /**
     * Source of all save data read while counting; set by setFightData and nulled by reset.
     */
    private IFightData fightData;

    /**
     * Extra amplifier per boost group, summed from 0; getAmplifierMul adds it to 1, so 0.2 here
     * scales that group's contributions by 1.2.
     */
    private final ObjectFloatMap<BoostGroup> groupAmplifiers = new ObjectFloatMap<>();

    /**
     * Extra amplifier keyed by item id (herb, book, tactical, drone part or pet name), combined
     * with the group value in getAmplifierMul; entries whose key is a tactical id are also copied
     * to tacticalBoosts.
     */
    private final ObjectFloatMap<String> itemAmplifiers = new ObjectFloatMap<>();

    /**
     * Flat sum per stat; every contribution lands here, including the owned bonuses added to the
     * HP, ATK and DEF multiplier stats.
     */
    private final ObjectFloatMap<MStat> additiveBoosts = new ObjectFloatMap<>();
    /**
     * Multiplier per stat, starting at 1 on first add so two +0.2 boosts give 1.4; a stat absent
     * here counts as 1.
     */
    private final ObjectFloatMap<MStat> mulBoosts = new ObjectFloatMap<>();
    /**
     * Filled only by generateCountedStats with the item amplifiers whose key is a known tactical
     * item, and cleared before each fill.
     */
    @Getter
    private final ObjectFloatMap<String> tacticalBoosts = new ObjectFloatMap<>();

    /**
     * Result map returned by countStats; callers get this instance's own map, so it is cleared and
     * refilled by the next count or reset.
     */
    private final ObjectFloatMap<MStat> finalStats = new ObjectFloatMap<>();


    /**
     * The amplifier phases must run first, because stat-phase calls read groupAmplifiers and
     * itemAmplifiers through getAmplifierMul. No map is cleared here, so counting twice without
     * setFightData or reset adds every contribution a second time.
     */
    public ObjectFloatMap<MStat> countStats() {
        // Count stats preparation, finding boost amplificators

        applyGroupAmplifiers(fightData);
        // Runs after the group phase, so the multipliers handed to boosters here already include
        // any amplifiers collected there.
        applyMiscAmplifiers(fightData);


        // And here goes real applying.

        return getCountedStats(fightData);
    }

    /**
     * Every step here only adds into the maps; generateCountedStats must run after all of them
     * because it reads the finished totals.
     */
    private ObjectFloatMap<MStat> getCountedStats(IFightData fightData2) {
        applyMilitaryGearContribution(fightData2);
        applyEquippedSetContribution(fightData2);
        applyCharactersOwnedContribution(fightData2);
        applySkinOwnedContribution(fightData2);

        // And its passives
        applySetOwnedPassiveContribution(fightData2);
        applyDroneOwnedContribution(fightData2);
        // The same equipped-item methods already ran with the amplifier phases in countStats; the
        // phase passed on to applyBoost is what tells these calls apart.
        applyDroneEquippedContribution(fightData2, StatCounterManager.CounterPhase.STAT_COUNT);
        applyTacticalOwnedContribution(fightData2);
        applyTacticalEquippedContribution(fightData2, StatCounterManager.CounterPhase.STAT_COUNT);
        applyHerbEquippedContribution(fightData2, StatCounterManager.CounterPhase.STAT_COUNT);

        applyBookEquippedContribution(fightData2, StatCounterManager.CounterPhase.STAT_COUNT);

        applyPetsOwnedContribution(fightData2);
        applyPetsEquippedContribution(fightData2, StatCounterManager.CounterPhase.STAT_COUNT);
        // Pet synergies run after the pet loadout so that every pet source is in before the
        // specialization and default stats.
        applyPetSynergyContribution(fightData2);

        applySpecializationContribution(fightData2);

        // Default stats
        addDefaultStats(fightData2);

        // Generate result

        generateCountedStats();

        // The returned map is reused, so its contents change on the next countStats or reset.
        return finalStats;
    }

    /**
     * Builds finalStats as additive total times multiplier per stat. Example: additive ATK 50 with
     * addMulBoost(ATK, 0.2) twice gives 50 × 1.4 = 70. Only stats present in additiveBoosts are
     * produced, so a stat that has only a multiplier yields nothing.
     */
    private void generateCountedStats() {

        finalStats.clear();
        for (ObjectFloatMap.Entry<MStat> entry : additiveBoosts) {
            MStat mStat = entry.key;

            float val = entry.value;

            // Multiplier entries start from 1 when first added, and a stat with no multiplier
            // boost at all also uses 1.
            float mul = mulBoosts.get(mStat, 1f);
            // mul
            val *= mul;

            // Zero and negative totals are dropped, so a missing key in the result means no
            // positive value.
            if (val > 0) {
                finalStats.put(mStat, val);
            }

        }

        // Generate tacticals
        tacticalBoosts.clear();
        // Keeps only the item amplifiers whose key names a tactical item, so herb, book, drone and
        // pet amplifiers do not appear in tacticalBoosts.
        for (ObjectFloatMap.Entry<String> entry : itemAmplifiers) {
            if (TacticalsManager.getItemData(entry.key) != null) {
                // Its a tactical
                tacticalBoosts.put(entry.key, entry.value);
            }
        }



    }

    private void applyMilitaryGearContribution(IFightData fightData) {
        MilitaryGearSaveData military2SaveData = fightData.getMilitaryGearSaveData();
        if (military2SaveData == null) {
            return;
        }

        // Null slots are empty loadout places; each equipped gear piece adds its own stat map with
        // no amplifier.
        for (MilitaryGear slot : military2SaveData.getCurrentLoadout().getSlots()) {
            if (slot == null) {
                continue;
            }

            ObjectFloatMap<MStat> militaryGearStats = slot.getStats();

            addAll(additiveBoosts, militaryGearStats);
        }

    }

    private void applyCharactersOwnedContribution(IFightData fightData) {
        ObjectSet<String> characterInventory = fightData.getCharacterInventory();

        if (characterInventory == null) {
            return;
        }

        // Each owned character id is looked up in the global character map and its owned stats are
        // scaled by the CHARACTERS_OWNED amplifier; for example 10 ATK with a 0.5 group amplifier
        // adds 15.
        for (String owned : characterInventory) {
            CharacterData character = GameData.get().getCharacterMap().get(owned);

            ObjectFloatMap<MStat> characterStats = character.getOwnedStatsMap();

            // Amplifiers
            float amplifier = getAmplifierMul(BoostGroup.CHARACTERS_OWNED);

            addAll(additiveBoosts, characterStats, amplifier);
        }
    }

    private void applySkinOwnedContribution(IFightData fightData) {
        ObjectSet<String> skinInventory = fightData.getSkinventory();

        if (skinInventory == null) {
            return;
        }

        // All owned skins give one combined bonus, added equally to the HP, ATK and DEF multiplier
        // stats.
        float generalBonus = SkinManager.getOverallOwnedBonus(skinInventory);

        // boost all
        boostMainStats(generalBonus);
    }


    private void applySetOwnedPassiveContribution(IFightData fightData) {
        ObjectSet<String> skinInventory = fightData.getSkinventory();

        if (skinInventory == null) {
            return;
        }

        // Every skin set in the game data is checked, and each one SkinManager reports as owned
        // adds its passive stats unamplified.
        for (MilitaryGearSkinGroupData skinSetData : GameData.get().getMilitaryGearSkinsGroupMap().values()) {

            if (SkinManager.ownsSkinSet(skinInventory, skinSetData)) {
                ObjectFloatMap<MStat> passiveStats = skinSetData.getPassiveStats();

                addAll(additiveBoosts, passiveStats);
            }
        }
    }


    private void applyEquippedSetContribution(IFightData fightData) {
        MilitaryGearSaveData military2SaveData = fightData.getMilitaryGearSaveData();

        if (military2SaveData == null) {
            return;
        }

        // Only one set counts here: the set SkinManager finds for the current loadout, whose
        // active stats are added; null means no set applies.
        MilitaryGearSkinGroupData militaryGearSkinGroupData = SkinManager.getEquippedSkinSet(military2SaveData.getCurrentLoadout());


        if (militaryGearSkinGroupData == null) {
            return;
        }

        ObjectFloatMap<MStat> militaryGearSetStats = militaryGearSkinGroupData.getActiveStats();

        addAll(additiveBoosts, militaryGearSetStats);
    }

    private void applyTacticalOwnedContribution(IFightData fightData) {
        TacticalSaveData saveData = fightData.getTacticalSaveData();

        if (saveData == null) {
            return;
        }

        // One group amplifier scales every owned tactical's bonus; owned tacticals get no per-item
        // amplifier.
        float amplifier = getAmplifierMul(BoostGroup.TACTICALS_OWNED);

        Array<TacticalItem> inventory = saveData.getInventory();
        for (TacticalItem tactical : inventory) {
            float tacticalBonus = TacticalsManager.getOwnedBonus(tactical);
            boostMainStats(tacticalBonus * amplifier);
        }

    }

    /**
     * Equipped herb boosts go to StatCounterManager with this counter, the phase, the herb level
     * and 1 plus the HERBS_EQUIPPED group amplifier plus the herb id's own item amplifier.
     */
    private void applyHerbEquippedContribution(IFightData fightData, StatCounterManager.CounterPhase phase) {
        FarmSaveData farmSaveData = fightData.getFarmSaveData();
        ItemLoadoutSaveData<String> currentLoadout = farmSaveData.getCurrentLoadout();

        StatCounterManager counterManager = API.get(StatCounterManager.class);

        // Null slots, herbs not found in the farm save and herbs without item data are skipped.
        for (String herbId : currentLoadout.getSlots()) {
            if (herbId == null) {
                continue;
            }

            Herb herb = FarmManager.getItem(herbId, farmSaveData);

            if (herb == null) {
                continue;
            }

            HerbItemData itemData = FarmManager.getItemData(herb.getName());

            if (itemData == null) {
                continue;
            }

            int level = herb.getLevel();

            Array<IMissionBooster> equippedMissionBoosts = itemData.getEquippedMissionBoosts();
            for (IMissionBooster booster : equippedMissionBoosts) {
                counterManager.applyBoost(this, phase, booster, level, getAmplifierMul(BoostGroup.HERBS_EQUIPPED, herbId));
            }
        }


    }

    /**
     * Works like the herb method but for books, with BOOKS_EQUIPPED and the book id as amplifier
     * keys.
     */
    private void applyBookEquippedContribution(IFightData fightData, StatCounterManager.CounterPhase phase) {
        BooksSaveData farmSaveData = fightData.getBooksSaveData();
        ItemLoadoutSaveData<String> currentLoadout = farmSaveData.getCurrentLoadout();

        StatCounterManager counterManager = API.get(StatCounterManager.class);

        for (String bookId : currentLoadout.getSlots()) {
            if (bookId == null) {
                continue;
            }

            Book herb = BooksManager.getItem(bookId, farmSaveData);

            if (herb == null) {
                continue;
            }

            BookItemData itemData = BooksManager.getItemData(herb.getName());

            if (itemData == null) {
                continue;
            }

            int level = herb.getLevel();

            Array<IMissionBooster> equippedMissionBoosts = itemData.getEquippedMissionBoosts();
            for (IMissionBooster booster : equippedMissionBoosts) {
                counterManager.applyBoost(this, phase, booster, level, getAmplifierMul(BoostGroup.BOOKS_EQUIPPED, bookId));
            }
        }


    }

    /**
     * Runs in all three phases; an item must be found in the save to supply its level, while its
     * equipped effects are looked up by id alone.
     */
    private void applyTacticalEquippedContribution(IFightData fightData, StatCounterManager.CounterPhase phase) {
        TacticalSaveData saveData = fightData.getTacticalSaveData();
        if (saveData == null) {
            return;
        }

        StatCounterManager statCounterManager = API.get(StatCounterManager.class);

        for (String itemId : saveData.getCurrentLoadout().getSlots()) {
            if (itemId == null) {
                continue;
            }

            TacticalItem item = TacticalsManager.getItem(itemId, saveData);
            if (item == null) {
                continue;
            }

            Array<IMissionBooster> equippedEffects = TacticalsManager.getEquippedEffects(itemId);

            int level = item.getLevel();

            for (IMissionBooster booster : equippedEffects) {
                statCounterManager.applyBoost(this, phase, booster, level, getAmplifierMul(BoostGroup.TACTICALS_EQUIPPED, itemId));
            }

        }


    }

    /**
     * Each owned drone part adds its owned bonus times the DRONES_OWNED amplifier to the three
     * main multiplier stats.
     */
    private void applyDroneOwnedContribution(IFightData fightData) {
        DronesSaveData droneSaveData = fightData.getDronesSaveData();

        if (droneSaveData == null) {
            return;
        }

        float amplifier = getAmplifierMul(BoostGroup.DRONES_OWNED);

        Array<DronePart> ownedParts = droneSaveData.getOwnedParts();

        for (DronePart part : ownedParts) {
            float droneBonus = DronesManager.getOwnedBonus(part);

            boostMainStats(droneBonus * amplifier);
        }
    }

    private void applyDroneEquippedContribution(IFightData fightData, StatCounterManager.CounterPhase phase) {

        DronesSaveData droneSaveData = fightData.getDronesSaveData();

        if (droneSaveData == null) {
            return;
        }

        StatCounterManager statCounterManager = API.get(StatCounterManager.class);

        // Equip entries are part names; each one is resolved to both part data and a saved part,
        // because the boosters come from the data and the level from the save.
        for (String dronePartName : droneSaveData.getCurrentEquip()) {
            if (dronePartName == null) {
                continue;
            }

            DronePartData partData = DronesManager.getPartData(dronePartName);
            DronePart part = DronesManager.getDroneSaveData(dronePartName, droneSaveData);

            Array<IMissionBooster> boosters = partData.getGlobalBoosts();

            int level = part.getLevel();

            // amplifier thing
            for (IMissionBooster booster : boosters) {
                statCounterManager.applyBoost(this, phase, booster, level, getAmplifierMul(BoostGroup.DRONES_EQUIPPED, dronePartName));
            }
        }

    }

    private void applyPetsOwnedContribution(IFightData fightData) {
        PetsSaveData petsSaveData = fightData.getPetsSaveData();

        if (petsSaveData == null) {
            return;
        }

        // Owned pets are amplified per pet: 1 plus the PETS_OWNED group amplifier plus the pet
        // name's item amplifier, so a bonus of 0.1 with 0.2 and 0.3 gives 0.15.
        for (Pet pet : petsSaveData.getInventory()) {

            float ownedBonus = PetsManager.getOwnedStatBonus(pet);

            // additionally thing
            ownedBonus *= getAmplifierMul(BoostGroup.PETS_OWNED, pet.getName());

            // boost
            boostMainStats(ownedBonus);
        }
    }

    private void applyPetsEquippedContribution(IFightData fightData, StatCounterManager.CounterPhase phase) {
        PetsSaveData petsSaveData = fightData.getPetsSaveData();

        if (petsSaveData == null) {
            return;
        }

        StatCounterManager statCounterManager = API.get(StatCounterManager.class);

        // Slots hold pet names, used for the item data, the saved pet's level and the item
        // amplifier key.
        for (String petName : petsSaveData.getCurrentLoadout().getSlots()) {
            if (petName == null) {
                continue;
            }

            Array<IMissionBooster> missionPassiveBoosts = PetsManager.getItemData(petName).getMissionPassiveBoosts();

            Pet item = PetsManager.getItem(petName, petsSaveData);

            int level = item.getLevel();

            for (IMissionBooster booster : missionPassiveBoosts) {
                statCounterManager.applyBoost(this, phase, booster, level, getAmplifierMul(BoostGroup.PETS_EQUIPPED, petName));
            }

        }

    }

    /**
     * Synergy boosts run only in the stat phase and use the applyBoost overload with no level or
     * amplifier. For each active group, every synergy that PetsManager confirms adds its effect's
     * global boosters, and the group's extra effect is added when its extra requirement is met
     * against the whole fight data.
     */
    private void applyPetSynergyContribution(IFightData fightData) {
        PetsSaveData petsSaveData = fightData.getPetsSaveData();

        if (petsSaveData == null) {
            return;
        }

        StatCounterManager statCounterManager = API.get(StatCounterManager.class);


        Array<PetSynergyGroup> allActiveSynergyGroups = PetsManager.getAllActiveSynergyGroups(petsSaveData);

        for (PetSynergyGroup group : allActiveSynergyGroups) {
            for (PetSynergy synergy : group.getSynergies()) {
                if (PetsManager.hasSynergy(synergy, petsSaveData)) {
                    // then its active

                    // apply values
                    for (IMissionBooster booster : synergy.getEffect().getGlobalBoosters()) {

                        statCounterManager.applyBoost(this, StatCounterManager.CounterPhase.STAT_COUNT, booster);
                    }
                }
            }

            if (PetsManager.hasSynergyExtraRequirement(group, fightData)) {
                // Apply values from that synergy
                for (IMissionBooster booster : group.getExtraEffect().getGlobalBoosters()) {
                    statCounterManager.applyBoost(this, StatCounterManager.CounterPhase.STAT_COUNT, booster);
                }
            }

        }

    }

    /**
     * Specialization supplies a stat map, scaled as a whole by one SPECIALIZATION amplifier.
     */
    private void applySpecializationContribution(IFightData fightData) {
        SpecializationSaveData specsSaveData = fightData.getSpecsSaveData();

        if (specsSaveData == null) {
            return;
        }

        float amplifier = getAmplifierMul(BoostGroup.SPECIALIZATION);

        ObjectFloatMap<MStat> contribution = SpecializationManager.getContribution(specsSaveData);

        addAll(additiveBoosts, contribution, amplifier);
    }


    /**
     * Adds the same value to the additive entries of HP_MUL, ATK_MUL and DEF_MUL; these are
     * ordinary stat keys, so generateCountedStats still multiplies them by any mulBoosts for those
     * keys.
     */
    private void boostMainStats(float boost) {
        addAdditiveBoost(MStat.HP_MUL, boost);
        addAdditiveBoost(MStat.ATK_MUL, boost);
        addAdditiveBoost(MStat.DEF_MUL, boost);
    }

    private float getAmplifierMul(BoostGroup group) {
        return getAmplifierMul(group, null);
    }

    /**
     * Returns 1 plus the summed extras; a null group or id adds nothing. Example: group 0.1 and
     * item 0.25 give 1.35, and with no amplifiers the result is 1, so values pass unchanged.
     */
    private float getAmplifierMul(BoostGroup group, String itemId) {
        float amplifier = 0;

        if (group != null) {
            amplifier += groupAmplifiers.get(group, 0);
        }

        if (itemId != null) {
            amplifier += itemAmplifiers.get(itemId, 0);
        }

        return 1 + amplifier;
    }


    /**
     * Public so code outside this class can add into the flat sum; an absent stat starts at 0.
     */
    public void addAdditiveBoost(MStat mStat, float boost) {
        additiveBoosts.getAndIncrement(mStat, 0, boost);
    }

    public void addMulBoost(MStat mStat, float boost) {
        // The default of 1 makes the first boost 1 + boost, so boosts stack additively on the
        // multiplier instead of compounding: 0.2 and 0.3 give 1.5, not 1.56.
        mulBoosts.getAndIncrement(mStat, 1, boost);
    }

    /**
     * A mode not listed here adds nothing.
     */
    public void addBoost(MStat mStat, float boost, ModifyStatMode mode) {
        switch (mode) {
            case ADD -> addAdditiveBoost(mStat, boost);
            case MUL -> addMulBoost(mStat, boost);
        }
    }


    /**
     * Amplifiers accumulate; 0.1 added twice for one group becomes a 1.2 multiplier in
     * getAmplifierMul.
     */
    public void addGroupBoostAmplifier(BoostGroup group, float amplifier) {
        groupAmplifiers.getAndIncrement(group, 0, amplifier);
    }

    public void addItemBoostAmplifier(String itemName, float amplifier) {
        itemAmplifiers.getAndIncrement(itemName, 0, amplifier);
    }

    private void addAll(ObjectFloatMap<MStat> targetMap, ObjectFloatMap<MStat> addingMap) {
        addAll(targetMap, addingMap, 1);
    }

    /**
     * Each value is scaled before it is added, so the amplifier applies per entry; absent target
     * keys start at 0.
     */
    private void addAll(ObjectFloatMap<MStat> targetMap, ObjectFloatMap<MStat> addingMap, float amplifier) {
        for (ObjectFloatMap.Entry<MStat> entry : addingMap) {
            MStat mStat = entry.key;
            float value = entry.value;

            targetMap.getAndIncrement(mStat, 0, value * amplifier);
        }
    }

    /**
     * Fetching drones, tacticals and other to get their potential buffs to groups and items
     *
     * @param fightData
     */
    private void applyGroupAmplifiers(IFightData fightData) {
        // Only equipped drones, tacticals and pets are asked for amplifiers; herbs and books are
        // counted only in the stat phase.
        applyDroneEquippedContribution(fightData, StatCounterManager.CounterPhase.GROUP_AMPLIFIERS);
        applyTacticalEquippedContribution(fightData, StatCounterManager.CounterPhase.GROUP_AMPLIFIERS);
        applyPetsEquippedContribution(fightData, StatCounterManager.CounterPhase.GROUP_AMPLIFIERS);

    }

    private void applyMiscAmplifiers(IFightData fightData) {
        applyDroneEquippedContribution(fightData, StatCounterManager.CounterPhase.MISC_AMPLIFIERS);
        applyTacticalEquippedContribution(fightData, StatCounterManager.CounterPhase.MISC_AMPLIFIERS);
        applyPetsEquippedContribution(fightData, StatCounterManager.CounterPhase.MISC_AMPLIFIERS);
    }

    /**
     * The fight's base stats join the same additive sums, so mulBoosts also multiply them.
     */
    private void addDefaultStats(IFightData fightData) {

        ObjectFloatMap<MStat> defaultStats = fightData.getDefaultStats();

        if (defaultStats == null) {
            return;
        }

        for (ObjectFloatMap.Entry<MStat> entry : defaultStats.entries()) {
            MStat mStat = entry.key;
            float val = entry.value;

            additiveBoosts.getAndIncrement(mStat, 0, val);
        }
    }

    /**
     * reset must run before the assignment, since it also nulls fightData.
     */
    public void setFightData(IFightData fightData) {
        reset();

        this.fightData = fightData;
    }

    public IFightData getFightData() {
        return fightData;
    }

    /**
     * Clears every accumulated map so the instance can be reused for another fight; a finalStats
     * map returned earlier is emptied too.
     */
    public void reset() {
        groupAmplifiers.clear();
        itemAmplifiers.clear();
        additiveBoosts.clear();
        mulBoosts.clear();
        tacticalBoosts.clear();
        finalStats.clear();
        fightData = null;
    }
}
