/*
 * Turns a JSON migration payload into player progress values and a per-slot map of military gear.
 * load is the only writer: it copies each top-level number, clamped to at least 0, then reads
 * three balances from a nested "herbs" object, then rebuilds the gear map. Each gear child is
 * parsed by the nested class first and only then keyed by its JSON member name through the fixed
 * slot table. Entries that fail to parse, have no name or use an unknown slot name are logged and
 * skipped rather than aborting the whole load.
 */
package com.dralevia.zombieoutpost.data.migrators.data;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigratorV23Response extends ADataModel {

    private static final Logger log = LoggerFactory.getLogger(MigratorV23Response.class);

    /**
     * Exact-match table from the JSON member names under "militaryGears" to slots; lookup is
     * case-sensitive, so "weapon" in lower case finds nothing and that gear is skipped.
     */
    private static final ObjectMap<String, MilitarySlot> SLOT_MAPPING = new ObjectMap<>();

    static {
        SLOT_MAPPING.put("WEAPON", MilitarySlot.WEAPON);
        SLOT_MAPPING.put("MELEE", MilitarySlot.MELEE);
        SLOT_MAPPING.put("HEAD", MilitarySlot.HEAD);
        SLOT_MAPPING.put("BODY", MilitarySlot.BODY);
        SLOT_MAPPING.put("GLOVES", MilitarySlot.GLOVES);
        SLOT_MAPPING.put("SHOES", MilitarySlot.SHOES);
        SLOT_MAPPING.put("BELT", MilitarySlot.BELT);
        SLOT_MAPPING.put("NECK", MilitarySlot.NECK);
        SLOT_MAPPING.put("WRIST", MilitarySlot.WRIST);
        SLOT_MAPPING.put("PANTS", MilitarySlot.PANTS);
    }

    public int getPlayerLevel () {
        return playerLevel;
    }

    public float getXp () {
        return xp;
    }

    public int getShovelLevel () {
        return shovelLevel;
    }

    public int getHcAdded () {
        return hcAdded;
    }

    public int getHcBalance () {
        return hcBalance;
    }

    public int getShovelsAdded () {
        return shovelsAdded;
    }

    public int getShovelsBalance () {
        return shovelsBalance;
    }

    public int getTacticalTicketsAdded () {
        return tacticalTicketsAdded;
    }

    public int getTacticalTicketsBalance () {
        return tacticalTicketsBalance;
    }

    public int getPetTicketsAdded () {
        return petTicketsAdded;
    }

    public int getPetTicketsBalance () {
        return petTicketsBalance;
    }

    public int getLibraryTicketsBalance () {
        return libraryTicketsBalance;
    }

    public int getBcBalance () {
        return bcBalance;
    }

    public int getIdleFightLocation () {
        return idleFightLocation;
    }

    public int getIdleFightLevel () {
        return idleFightLevel;
    }

    public int getIdleFightEncounter () {
        return idleFightEncounter;
    }

    public int getIdleFightWave () {
        return idleFightWave;
    }

    public int getWheelGearsBalance () {
        return wheelGearsBalance;
    }

    /**
     * Returns the live map held by this object, which the next load clears and refills.
     */
    public ObjectMap<MilitarySlot, MilitaryGearMigrationData> getMilitaryGears () {
        return militaryGears;
    }

    public int getZombieHuntLevel () {
        return zombieHuntLevel;
    }

    public int getPetRunLevel () {
        return petRunLevel;
    }

    public int getLibraryRunLevel () {
        return libraryRunLevel;
    }

    public int getEndlessGraveyardLevel () {
        return endlessGraveyardLevel;
    }

    public int getSeedsBalance () {
        return seedsBalance;
    }

    public int getTimeSkipTicketBalance () {
        return timeSkipTicketBalance;
    }

    public int getTimeRewindTicketBalance () {
        return timeRewindTicketBalance;
    }

    public int getDiamondsAdded () {
        return diamondsAdded;
    }

    public int getPetRunKey () {
        return petRunKey;
    }

    public int getEndlessGraveyardKey () {
        return endlessGraveyardKey;
    }

    public int getLibraryHuntKey () {
        return libraryHuntKey;
    }

    public String getOldRealm () {
        return oldRealm;
    }

    private int playerLevel;

    private float xp;

    private int shovelLevel;

    private int hcAdded;

    private int hcBalance;

    private int shovelsAdded;

    private int shovelsBalance;

    private int tacticalTicketsAdded;

    private int tacticalTicketsBalance;

    private int petTicketsAdded;

    private int petTicketsBalance;

    private int libraryTicketsBalance;

    private int bcBalance;

    private int idleFightLocation;

    private int idleFightLevel;

    private int idleFightEncounter;

    private int idleFightWave;

    private int wheelGearsBalance;

    private int zombieHuntLevel;

    private int petRunLevel;

    private int libraryRunLevel;

    private int endlessGraveyardLevel;

    private int seedsBalance;

    private int timeSkipTicketBalance;

    private int timeRewindTicketBalance;

    private int diamondsAdded;

    private int petRunKey;

    private int endlessGraveyardKey;

    private int libraryHuntKey;

    /**
     * Final and reused: load empties it instead of replacing it, so anyone holding the returned
     * map sees each reload.
     */
    private final ObjectMap<MilitarySlot, MilitaryGearMigrationData> militaryGears = new ObjectMap<>();

    /**
     * Null until load runs; load sets it to the "oldRealm" string or to an empty string when that
     * member is absent.
     */
    private String oldRealm;

    @Override
    public void load (JsonValue value) {
        // A null payload returns before anything is touched, so every field and the gear map keep
        // their previous contents.
        if (value == null) return;
        // Each numeric read defaults to 0 when the member is missing and is then clamped, so -5
        // becomes 0 and 7 stays 7; the same pattern holds for every counter below.
        playerLevel = Math.max(0, value.getInt("playerLevel", 0));

        xp = Math.max(0, value.getFloat("xp", 0f));

        shovelLevel = Math.max(0, value.getInt("shovelLevel", 0));

        hcAdded = Math.max(0, value.getInt("hcAdded", 0));
        hcBalance = Math.max(0, value.getInt("hcBalance", 0));

        shovelsAdded = Math.max(0, value.getInt("shovelsAdded", 0));
        shovelsBalance = Math.max(0, value.getInt("shovelsBalance", 0));

        tacticalTicketsAdded = Math.max(0, value.getInt("tacticalTicketsAdded", 0));
        tacticalTicketsBalance = Math.max(0, value.getInt("tacticalTicketsBalance", 0));

        petTicketsAdded = Math.max(0, value.getInt("petTicketsAdded", 0));
        petTicketsBalance = Math.max(0, value.getInt("petTicketsBalance", 0));

        libraryTicketsBalance = Math.max(0, value.getInt("libraryTicketsBalance", 0));

        bcBalance = Math.max(0, value.getInt("bcBalance", 0));

        idleFightLocation = Math.max(0, value.getInt("idleFightLocation", 0));
        idleFightLevel = Math.max(0, value.getInt("idleFightLevel", 0));
        idleFightEncounter = Math.max(0, value.getInt("idleFightEncounter", 0));
        idleFightWave = Math.max(0, value.getInt("idleFightWave", 0));

        wheelGearsBalance = Math.max(0, value.getInt("wheelGearsBalance", 0));

        zombieHuntLevel = Math.max(0, value.getInt("zombieHuntLevel", 0));
        libraryRunLevel = Math.max(0, value.getInt("libraryRunLevel", 0));
        petRunLevel = Math.max(0, value.getInt("petRunLevel", 0));
        petRunKey = Math.max(0, value.getInt("petRunKey", 0));
        endlessGraveyardKey = Math.max(0, value.getInt("endlessGraveyardKey", 0));
        libraryHuntKey = Math.max(0, value.getInt("libraryHuntKey", 0));
        endlessGraveyardLevel = Math.max(0, value.getInt("endlessGraveyardLevel", 0));

        diamondsAdded = Math.max(0, value.getInt("diamondsAdded", 0));

        oldRealm = value.getString("oldRealm", "");

        // The three herb balances live in a nested object; when "herbs" is absent they are not
        // reset and keep whatever they held before (0 on a fresh instance).
        final JsonValue herbsValue = value.get("herbs");
        if (herbsValue != null) {
            seedsBalance = Math.max(0, herbsValue.getInt("seedsBalance", 0));
            timeSkipTicketBalance = Math.max(0, herbsValue.getInt("timeSkipTicketBalance", 0));
            timeRewindTicketBalance = Math.max(0, herbsValue.getInt("timeRewindTicketBalance", 0));
        }

        // Cleared before refilling so gear from an earlier load cannot survive when a slot is
        // missing from this payload.
        militaryGears.clear();
        final JsonValue militaryGearsValue = value.get("militaryGears");
        if (militaryGearsValue != null) {
            // Iterates the children of "militaryGears"; each child's member name is expected to be
            // the slot and its body the gear data.
            for (JsonValue jsonValue : militaryGearsValue) {
                final MilitaryGearMigrationData militaryGearMigrationData = new MilitaryGearMigrationData();
                try {
                    // Parsing runs before the slot check, so a malformed entry is logged with its
                    // whole JSON and dropped even when its slot name is valid.
                    militaryGearMigrationData.load(jsonValue);
                } catch (Exception e) {
                    log.warn("Migration: Failed to parse military gear: {}", jsonValue, e);
                    continue;
                }

                // Children of a JSON array carry no name in libGDX, so an array-shaped
                // "militaryGears" yields nulls here and every entry is skipped without a log line.
                final String slotName = jsonValue.name;
                if (slotName == null) continue;

                final MilitarySlot militarySlot = SLOT_MAPPING.get(slotName);
                if (militarySlot == null) {
                    log.warn("Migration: Unknown military slot: {}", slotName);
                    continue;
                }

                // If two children map to the same slot, the later one overwrites the earlier one.
                militaryGears.put(militarySlot, militaryGearMigrationData);
            }
        }
    }

    /**
     * Gear values for one slot, filled only through the private load called from the outer class's
     * loop.
     */
    public static class MilitaryGearMigrationData {

        private int rarity;

        private String skin;

        private int level;

        private final ObjectFloatMap<MStat> stats = new ObjectFloatMap<>();

        public int getRarity () {
            return rarity;
        }

        public String getSkin () {
            return skin;
        }

        public int getLevel () {
            return level;
        }

        public ObjectFloatMap<MStat> getStats () {
            return stats;
        }

        /**
         * A null value resets rarity, level and stats but leaves skin unchanged.
         */
        private void load (JsonValue value) {
            if (value == null) {
                rarity = 0;
                level = 0;
                stats.clear();
                return;
            }
            // Without a default, libGDX throws when "skin" is missing; the outer catch then logs
            // and drops this gear entry.
            skin = value.getString("skin");
            // The long key wins and the short key is the fallback: {"r":3} gives 3,
            // {"rarity":5,"r":3} gives 5, and neither gives 0. Unlike the outer fields, these
            // values are not clamped.
            rarity = value.getInt("rarity", value.getInt("r", 0));
            level = value.getInt("level", value.getInt("l", 0));
            stats.clear();
            // Stats are read from "stats", falling back to the short key "st" only when "stats" is
            // absent.
            JsonValue statsValue = value.get("stats");
            if (statsValue == null) {
                statsValue = value.get("st");
            }
            if (statsValue != null) {
                for (JsonValue statValue : statsValue) {
                    // Each stat child's member name is its id; an id that fromId returns null for
                    // is logged and skipped, and the other stats are still kept.
                    final MStat stat = MStat.fromId(statValue.name);
                    if (stat == null) {
                        log.warn("Migration: Unknown stat: {}", statValue.name);
                        continue;
                    }
                    final boolean percentageStat = stat.isPercentageStat();
                    // A value that cannot be read as a number throws here, and the exception
                    // escapes to the outer catch, which drops the whole gear entry.
                    float value1 = statValue.asFloat();
                    if (percentageStat) {
                        // Percentage stats arrive as whole percents and are stored as fractions,
                        // so 15 becomes 0.15; other stats keep their value.
                        value1 /= 100f;
                    }
                    // Negative values are stored as 0, and a repeated stat id overwrites the
                    // earlier value.
                    stats.put(stat, Math.max(0, value1));
                }
            }
        }
    }
}
