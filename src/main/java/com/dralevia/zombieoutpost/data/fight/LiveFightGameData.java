/*
 * Holds the live-fight tuning that read loads from one JSON object. That covers the ordered fight
 * locations with a lookup by id, skin names to exclude and base values per MStat. It also covers
 * the combat, poison, crit, pet and AFK settings, the tac budget table, the per-encounter roll
 * tables, and the bc and coin formulas. write emits nothing, so values only come in through read.
 * Callers then use the getters, which return the live collections, arrays and Formula objects, so
 * any change a caller makes is seen by every other reader. The location and roll lookups clamp
 * their index, so input out of range picks the nearest valid entry.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Iterator;
import java.util.Locale;

public class LiveFightGameData implements Json.Serializable {

    /**
     * Keyed by each location's JSON "id" and holding the same objects as locationsArray; the array
     * keeps JSON order so that an index identifies a location.
     */
    private final ObjectMap<String, FightLocationMetaData> locationMetaMap = new ObjectMap<>();
    private final Array<FightLocationMetaData> locationsArray = new Array<>();
    private final OrderedSet<String> excludeSkinsList = new OrderedSet<>();
    private final ObjectFloatMap<MStat> defaultStats = new ObjectFloatMap<>();

    public ObjectMap<String, FightLocationMetaData> getLocationMetaMap() {
        return locationMetaMap;
    }

    public Array<FightLocationMetaData> getLocationsArray() {
        return locationsArray;
    }

    public OrderedSet<String> getExcludeSkinsList() {
        return excludeSkinsList;
    }

    public ObjectFloatMap<MStat> getDefaultStats() {
        return defaultStats;
    }

    private int totalEncounters;

    /**
     * Read by MiscUtils.readInt2D from the "tac_budget" node and returned directly, so callers
     * share this array.
     */
    private int [][] budgetMatrix;
    private float spawnDistance, rangedStopDistance, opponentRangedMul, unitIntensity,
            playerIntensity, budgetMul, stunDuration, regenMul, stealMul;
    private float poisonDuration;
    private float poisonInterval;
    private float poisonAtkMul;
    private float poisonStackDmgIncrease;

    private float defaultCritMul;
    private int maxCritStack;
    private float critComboMul;

    /**
     * Tables indexed by encounter number, read from "book_rolls", "herb_rolls" and
     * "pet_tac_rolls"; the clamped getters at the end of the class read them.
     */
    private int[] bookRolls, herbRolls, petTacRolls;

    //pet formulas
    private float petHitSpd;
    private float petAtkMul;

    private Formula antiStatGenFormula;
    private int afkCapHoursMax;
    private int afkRvIncreaseHours;
    private Cost afkRvClaimCost;

    //bc generation
    private Formula bcPerEncounterFormula;
    private Formula bcAfkFormula, bcRegularKillFormula, bcBossKillFormula;

    //coins generation
    private Formula coinsPerZombieFormula, coinsPerBossFormula, coinsPerHourFormula;
    private int afkRewardsButtonDelay;
    private float lfBoostShovelAfkShare;

    public int[][] getBudgetMatrix() {
        return budgetMatrix;
    }

    public int[] getBookRolls() {
        return bookRolls;
    }

    public int[] getHerbRolls() {
        return herbRolls;
    }

    public int[] getPetTacRolls() {
        return petTacRolls;
    }

    public float getSpawnDistance() {
        return spawnDistance;
    }

    public float getRangedStopDistance() {
        return rangedStopDistance;
    }

    public float getOpponentRangedMul() {
        return opponentRangedMul;
    }

    public float getUnitIntensity() {
        return unitIntensity;
    }

    public float getPlayerIntensity() {
        return playerIntensity;
    }

    public float getBudgetMul() {
        return budgetMul;
    }

    public float getStunDuration() {
        return stunDuration;
    }

    public float getRegenMul() {
        return regenMul;
    }

    public float getStealMul() {
        return stealMul;
    }

    public float getPoisonDuration() {
        return poisonDuration;
    }

    public float getPoisonInterval() {
        return poisonInterval;
    }

    public float getPoisonAtkMul() {
        return poisonAtkMul;
    }

    public float getPoisonStackDmgIncrease() {
        return poisonStackDmgIncrease;
    }

    public float getDefaultCritMul() {
        return defaultCritMul;
    }

    public int getMaxCritStack() {
        return maxCritStack;
    }

    public float getCritComboMul() {
        return critComboMul;
    }

    public float getPetHitSpd() {
        return petHitSpd;
    }

    public float getPetAtkMul() {
        return petAtkMul;
    }

    public int getAfkCapHoursMax() {
        return afkCapHoursMax;
    }

    public int getAfkRvIncreaseHours() {
        return afkRvIncreaseHours;
    }

    public float getLfBoostShovelAfkShare() {
        return lfBoostShovelAfkShare;
    }

    public Formula getBcAfkFormula() {
        return bcAfkFormula;
    }

    public Formula getBcBossKillFormula() {
        return bcBossKillFormula;
    }

    public Formula getBcRegularKillFormula() {
        return bcRegularKillFormula;
    }

    public Formula getBcPerEncounterFormula() {
        return bcPerEncounterFormula;
    }

    public Formula getAntiStatGenFormula() {
        return antiStatGenFormula;
    }

    public Formula getCoinsPerZombieFormula() {
        return coinsPerZombieFormula;
    }

    public Formula getCoinsPerBossFormula() {
        return coinsPerBossFormula;
    }

    public Formula getCoinsPerHourFormula() {
        return coinsPerHourFormula;
    }

    public int getTotalEncounters() {
        return totalEncounters;
    }

    public Cost getAfkRvClaimCost() {
        return afkRvClaimCost;
    }

    public int getAfkRewardsButtonDelay() {
        return afkRewardsButtonDelay;
    }

    /**
     * Clamps the index into 0..size-1, so -3 returns the first location and 99 with 5 locations
     * returns the one at index 4; this expects at least one loaded location.
     */
    public FightLocationMetaData getLocationMeta(int locationIndex) {
        return locationsArray.get(MathUtils.clamp(locationIndex, 0, locationsArray.size-1));
    }

    public int getLocationsAmount() {
        return locationsArray.size;
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Locations and default stats are cleared first so a second read replaces them instead of
        // appending; "locations" must exist, since get returns null for a missing key and
        // iterator() would then throw.
        locationsArray.clear();
        locationMetaMap.clear();
        Iterator<JsonValue> locationsIt = jsonData.get("locations").iterator();
        while (locationsIt.hasNext()) {
            JsonValue next = locationsIt.next();
            // The JSON "id" becomes both the name and the map key; a repeated id overwrites the
            // map entry but still adds a second entry to the array.
            String name = next.getString("id");
            FightLocationMetaData meta = new FightLocationMetaData();
            meta.name = name;
            meta.title = next.getString("title");
            locationMetaMap.put(name, meta);
            locationsArray.add(meta);
        }

        {
            // Optional key: when it is absent, the set is left unchanged.
            JsonValue jsonValue = jsonData.get("excludeSkinList");
            if (jsonValue != null) {
                String[] strings = jsonValue.asStringArray();
                for (String str : strings) {
                    excludeSkinsList.add(str);
                }
            }
        }

        defaultStats.clear();
        Iterator<JsonValue> defStatsIt = jsonData.get("default_stats").iterator();
        while (defStatsIt.hasNext()) {
            JsonValue statVal = defStatsIt.next();
            // JSON keys are upper-cased with Locale.US so the match against MStat constant names
            // does not depend on the device locale; an unknown name makes valueOf throw
            // IllegalArgumentException.
            MStat stat = MStat.valueOf(statVal.name.toUpperCase(Locale.US));
            defaultStats.put(stat, statVal.asFloat());
        }

        // getFloat and getInt without a default throw IllegalArgumentException when the key is
        // missing, so every scalar here is required except budget_mul (default 1),
        // afk_cap_hours_max (0), afk_rv_increase_hours (0) and lf_boost_shovel_afk_share (0).
        spawnDistance = jsonData.getFloat("spawn_distance");
        rangedStopDistance = jsonData.getFloat("ranged_stop_distance");
        poisonDuration = jsonData.getFloat("poison_duration");
        poisonInterval = jsonData.getFloat("poison_interval");
        poisonAtkMul = jsonData.getFloat("poison_atk_mul");
        poisonStackDmgIncrease = jsonData.getFloat("poison_stack_dmg_increase");
        defaultCritMul = jsonData.getFloat("default_crit_mul");
        maxCritStack = jsonData.getInt("max_crit_stack");
        critComboMul = jsonData.getFloat("crit_combo_mul");
        petHitSpd = jsonData.getFloat("pet_hit_spd");
        petAtkMul = jsonData.getFloat("pet_atk_mul");
        budgetMul = jsonData.getFloat("budget_mul", 1f);
        opponentRangedMul = jsonData.getFloat("opponent_ranged_mul");
        stunDuration = jsonData.getFloat("stun_duration");
        regenMul = jsonData.getFloat("regen_mul");
        stealMul = jsonData.getFloat("steal_mul");
        unitIntensity = jsonData.getFloat("unit_intensity");
        playerIntensity = jsonData.getFloat("player_intensity");
        totalEncounters = jsonData.getInt("total_encounters");
        afkCapHoursMax = jsonData.getInt("afk_cap_hours_max", 0);
        afkRvIncreaseHours = jsonData.getInt("afk_rv_increase_hours", 0);
        lfBoostShovelAfkShare = jsonData.getFloat("lf_boost_shovel_afk_share", 0f);

        afkRvClaimCost = Cost.make(jsonData.get("afk_rv_cost"));

        budgetMatrix = MiscUtils.readInt2D(jsonData.get("tac_budget"));
        // Each formula string is required, since getString without a default throws for a missing
        // key; the Formula objects are kept and returned as they are.
        antiStatGenFormula = new Formula(jsonData.getString("anti_stat_gen"));
        bcPerEncounterFormula = new Formula(jsonData.getString("bc_per_encounter"));
        bcAfkFormula = new Formula(jsonData.getString("bc_rolls_afk"));
        bcBossKillFormula = new Formula(jsonData.getString("bc_rolls_boss"));
        bcRegularKillFormula = new Formula(jsonData.getString("bc_rolls_enemy"));
        coinsPerZombieFormula = new Formula(jsonData.getString("coins_per_zombie"));
        coinsPerBossFormula = new Formula(jsonData.getString("coins_per_boss"));
        coinsPerHourFormula = new Formula(jsonData.getString("coins_per_hour"));
        // get returns null for a missing key, so the three roll arrays are required here even
        // though the roll getters accept a null table.
        bookRolls = jsonData.get("book_rolls").asIntArray();
        herbRolls = jsonData.get("herb_rolls").asIntArray();
        petTacRolls = jsonData.get("pet_tac_rolls").asIntArray();
        afkRewardsButtonDelay = jsonData.getInt("afk_rewards_button_delay");
    }

    /**
     * Clamps encounterNumber into the table: with rolls {1, 2, 3}, encounter 0 gives 1, encounter
     * 7 gives 3 and encounter -2 gives 1. A null or empty table yields 0, and the same rule holds
     * for the herb and pet tac tables.
     */
    public int getBookRoll(int encounterNumber) {
        if(bookRolls == null || bookRolls.length == 0) return 0;
        return bookRolls[MathUtils.clamp(encounterNumber, 0, bookRolls.length-1)];
    }

    public int getHerbRoll(int encounterNumber) {
        if(herbRolls == null || herbRolls.length == 0) return 0;
        return herbRolls[MathUtils.clamp(encounterNumber, 0, herbRolls.length-1)];
    }

    public int getPetTacRoll(int encounterNumber) {
        if(petTacRolls == null || petTacRolls.length == 0) return 0;
        return petTacRolls[MathUtils.clamp(encounterNumber, 0, petTacRolls.length-1)];
    }

    /**
     * Filled only by read, which sets the private fields directly: name is the JSON "id" used as
     * the map key, and title is the "title" string.
     */
    public static class FightLocationMetaData {
        private String name;
        private String title;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }
    }
}
