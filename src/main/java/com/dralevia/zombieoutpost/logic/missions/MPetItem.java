/*
 * Stores a pet's persistent progress: a uuid, bones fed, fuse count and lock, an upgrade seed,
 * per-stat upgrade points and a list of predetermined stats. write appends these to the superclass
 * JSON under short keys, and read restores them, using a default for most keys that are missing.
 * The stat, title, level, prefab and skin methods return fixed empty or zero values, so
 * getActiveStats always yields a new empty map. Rarity is derived only from the fuse count.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;

import java.util.UUID;

@Deprecated
public class MPetItem extends MEquipItem {

    private String uuid;

    private int bonesFed;

    private int fuseAmount;
    private boolean fuseLocked = false;

    /**
     * Keyed by stat and written under the stat's enum name inside "pu". Values are serialized by
     * Json's default object writer and read back with readValue for PetUpgradePoints.
     */
    private final ObjectMap<MStat, PetUpgradePoints> attributeStatsUpgradeCounters = new ObjectMap<>();

    /**
     * Not final, because write replaces a null list with an empty one before serializing it.
     */
    private Array<MStat> preDeterminedStats = new Array<>();

    // set when the saved data has no predetermined stats
    private transient boolean invalidPet;

    /**
     * Each new instance gets a random seed in the range 0 to Long.MAX_VALUE. read keeps the saved
     * seed when one is present.
     */
    private long upgradeSeed = MathUtils.random(Long.MAX_VALUE);

    public MPetItem() {
    }

    public ObjectMap<MStat, PetUpgradePoints> getAttributeStatsUpgradeCounters() {
        return attributeStatsUpgradeCounters;
    }

    public long getUpgradeSeed() {
        return upgradeSeed;
    }

    public void setUpgradeSeed(long seed) {
        this.upgradeSeed = seed;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getBonesFed() {
        return bonesFed;
    }

    public int getFuseAmount() {
        return fuseAmount;
    }

    public void setFuseAmount(int fuseAmount) {
        this.fuseAmount = fuseAmount;
    }

    public boolean isFuseLocked() {
        return fuseLocked;
    }


    public void setFuseLocked(boolean fuseLocked) {
        this.fuseLocked = fuseLocked;
    }

    public Array<MStat> getPreDeterminedStats() {
        return preDeterminedStats;
    }

    public boolean isInvalidPet() {
        return invalidPet;
    }

    public String getPrefab() {
        return "";
    }

    public ObjectFloatMap<MStat> getTotalStats() {
        return new ObjectFloatMap<>();
    }

    @Override
    public ObjectFloatMap<MStat> getActiveStats() {
        return getTotalStats();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("uuid", uuid);
        json.writeValue("bf", bonesFed);
        json.writeValue("fa", fuseAmount);
        json.writeValue("fl", fuseLocked);
        json.writeValue("se", upgradeSeed);

        json.writeObjectStart("pu");
        for (ObjectMap.Entry<MStat, PetUpgradePoints> entry : attributeStatsUpgradeCounters) {
            // Each counter is written as a nested JSON value named after the stat, and read parses
            // it the same way.
            json.writeValue(entry.key.name(), entry.value);
        }
        json.writeObjectEnd();

        if (preDeterminedStats == null) {
            // guard against a missing list
            preDeterminedStats = new Array<>();
        }

        json.writeArrayStart("pd");
        for (MStat predeterminedPetStat : preDeterminedStats) {
            json.writeValue(predeterminedPetStat.name());
        }
        json.writeArrayEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);

        // A save without a uuid gets a fresh random UUID on each load until the item is written
        // again.
        uuid = jsonData.getString("uuid", UUID.randomUUID().toString());
        bonesFed = jsonData.getInt("bf", 0);
        fuseLocked = jsonData.getBoolean("fl", false);
        fuseAmount = jsonData.getInt("fa", 0);
        // A missing "se" falls back to a new random seed, so the pet's upgrade sequence differs
        // between loads until it is saved.
        upgradeSeed = jsonData.getLong("se", MathUtils.random(Long.MAX_VALUE));

        final JsonValue elementsData = jsonData.get("pu");
        // Counters are cleared first so that loaded data replaces earlier state instead of merging
        // with it. An unknown stat name here makes valueOf throw.
        attributeStatsUpgradeCounters.clear();
        if (elementsData != null) {
            for (JsonValue jsonValue : elementsData) {
                String name = jsonValue.name;
                PetUpgradePoints upgradeFactor = json.readValue(PetUpgradePoints.class, jsonValue);
                attributeStatsUpgradeCounters.put(MStat.valueOf(name), upgradeFactor);
            }
        }

        final JsonValue predeterminedStats = jsonData.get("pd");
        // The list is cleared before refilling. As with "pu", an unrecognized stat name throws
        // IllegalArgumentException.
        preDeterminedStats.clear();
        if (predeterminedStats != null) {
            for (JsonValue jsonValue : predeterminedStats) {
                MStat stat = MStat.valueOf(jsonValue.asString());
                preDeterminedStats.add(stat);
            }
        } else {
            // no predetermined stats saved: the pet is marked invalid
            invalidPet = true;
        }
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public boolean isMaxLevel() {
        return false;
    }

    public DrawRarity getRarity() {
        // The fuse count is capped at 9 before mapping to a rarity. For example, 12 fuses gives
        // fromNumber(9) and 3 fuses gives fromNumber(3).
        return DrawRarity.fromNumber(Math.min(fuseAmount, 9));
    }

    public String getSkinName() {
        return "";
    }

    @Override
    public MissionItemData.ItemSlot getSlot() {
        return MissionItemData.ItemSlot.PET;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }
}
