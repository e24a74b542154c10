/*
 * Describes an enemy for a fight: title, character, avatar, booster, equipped items and a map of
 * stat values. The XML constructor reads the title from the "name" attribute, defaulting to
 * "ENEMY", and each stat from a lowercase attribute named after its MStat constant. getSummedStats
 * hands out a copy of the stat map.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Locale;

public class ZombieHuntEnemyData extends IFightData {

    private final ObjectMap<MissionItemData.ItemSlot, MEquipItem> equippedItems = new ObjectMap<>();

    private String character;
    private String avatar;
    private String booster;

    private ObjectFloatMap<MStat> statMap = new ObjectFloatMap<>();

    private String title;

    public ZombieHuntEnemyData() {
    }

    public ZombieHuntEnemyData(XmlReader.Element prototype) {
        this.title = prototype.get("name", "ENEMY");
        for (MStat stat : MStat.values()) {
            // Locale.ENGLISH keeps the attribute name independent of the device's default locale.
            String statName = stat.name().toLowerCase(Locale.ENGLISH);
            // Stats without an attribute are left out of the map rather than stored as 0.
            if (prototype.hasAttribute(statName)) {
                float statValue = prototype.getFloatAttribute(statName, 0f);
                if (stat.isPercentageStat()) {
                    // Percentage stats are stored as fractions: an attribute value of 25 becomes
                    // 0.25.
                    statValue = statValue / 100f;
                }
                statMap.put(stat, statValue);
            }
        }
    }

    public ObjectMap<MissionItemData.ItemSlot, MEquipItem> getEquippedItems() {
        return equippedItems;
    }

    @Override
    public String getCharacter() {
        return character;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getBooster() {
        return booster;
    }

    public ObjectFloatMap<MStat> getStatMap() {
        return statMap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds a new map on each call, so callers can modify it without touching statMap; equipped
     * items add nothing here.
     */
    public ObjectFloatMap<MStat> getSummedStats() {
        ObjectFloatMap<MStat> sumMap = new ObjectFloatMap<>();
        sumMap.putAll(statMap);
        return sumMap;
    }
}
