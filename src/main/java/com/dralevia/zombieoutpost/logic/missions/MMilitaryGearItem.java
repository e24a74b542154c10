/*
 * Holds one piece of military gear as a set of stats kept in a protected double map, along with
 * its rarity, skin name, skin-hiding flag and level. makeFromXML builds an item from XML
 * attributes and scales percentage stats to fractions. write and read persist the item as JSON
 * under short keys, with the stats nested under "s" and keyed by enum name. getActiveStats copies
 * the protected values into a reusable float map, and that map is what callers see. The slot value
 * that write saves comes from getSlot, which returns WEAPON.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.protectedint.ProtectedObjectDoubleMap;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData.ItemSlot;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;

import java.util.Locale;

@Deprecated
public class MMilitaryGearItem extends MEquipItem {

    private final ProtectedObjectDoubleMap<MStat> activeStats = new ProtectedObjectDoubleMap<>();
    /**
     * Shared output buffer for getActiveStats. Each call clears and refills this same map, so a
     * caller that needs to keep the values must copy them before the next call.
     */
    private final ObjectFloatMap<MStat> tmpStats = new ObjectFloatMap<>();
    private MissionItemData.ItemSlot slot;
    private String skin;
    private boolean hideSkin;
    private MilitaryRarity militaryRarity;

    public MMilitaryGearItem() {

    }

    public void setHideSkin(boolean hideSkin) {
        this.hideSkin = hideSkin;
    }

    public void setMilitaryRarity(MilitaryRarity militaryRarity) {
        this.militaryRarity = militaryRarity;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public void setSlot(MissionItemData.ItemSlot slot) {
        this.slot = slot;
    }

    public ObjectFloatMap<MStat> getTmpStats() {
        return tmpStats;
    }

    @Override
    public ObjectFloatMap<MStat> getActiveStats() {
        // The buffer is cleared first so that stats no longer in activeStats do not carry over
        // from an earlier call.
        tmpStats.clear();

        for (ProtectedObjectDoubleMap.Entry<MStat> entry : activeStats) {
            MStat key = entry.key;
            float value = entry.value.getAsFloat();

            tmpStats.put(key, value);
        }

        return tmpStats;
    }

    public ProtectedObjectDoubleMap<MStat> getMutableActiveStats() {
        return activeStats;
    }

    public MilitaryRarity getMilitaryRarity() {
        return militaryRarity;
    }

    public String getSkin() {
        return skin;
    }

    public boolean isHideSkin() {
        return hideSkin;
    }

    public static MMilitaryGearItem makeFromXML(XmlReader.Element element) {
        MMilitaryGearItem gearItem = new MMilitaryGearItem();
        // A missing slot attribute defaults to WEAPON. The value is upper-cased with the English
        // locale, so "weapon" resolves to WEAPON. An unknown name makes valueOf throw
        // IllegalArgumentException.
        String slotString = element.getAttribute("slot", ItemSlot.WEAPON.name());
        gearItem.slot = ItemSlot.valueOf(slotString.toUpperCase(Locale.ENGLISH));

        // Unlike slot, the skin, level and rarity attributes have no default. XmlReader throws
        // GdxRuntimeException when any of them is missing.
        gearItem.skin = element.getAttribute("skin");
        gearItem.level = element.getIntAttribute("level");

        int rarity = element.getIntAttribute("rarity");
        gearItem.militaryRarity = MilitaryRarity.fromNumber(rarity);

        // Each stat is looked up by its lower-cased enum name, for example LIFE_STEAL reads the
        // attribute "life_steal". Stats without an attribute are left out of the map.
        for (MStat cacheValue : MStat.cache) {
            String name = cacheValue.name().toLowerCase(Locale.ENGLISH);
            if (element.hasAttribute(name)) {
                float attribute = element.getFloatAttribute(name);
                // Percentage stats are written in XML as whole percents, so crit="15" is stored as
                // 0.15. Non-percentage stats such as hp are stored unchanged.
                if (cacheValue.isPercentageStat()) {
                    attribute /= 100f;
                }

                gearItem.activeStats.put(cacheValue, attribute);
            }
        }

        return gearItem;
    }

    public MilitaryRarity getRarity() {
        return militaryRarity;
    }

    @Override
    public void write(Json json) {
        json.writeValue("l", level);
        // militaryRarity must be set before writing, because its rarity number is read here.
        json.writeValue("r", militaryRarity.getRarityNumber());
        json.writeValue("n", skin);
        json.writeValue("hs", hideSkin);
        json.writeValue("sl", getSlot().name());
        // Stats go under the enum name (for example "CRIT": 0.15), not the lower-case id. read
        // resolves them with valueOf, so the two methods must keep using the same naming.
        json.writeObjectStart("s");
        for (ProtectedObjectDoubleMap.Entry<MStat> activeStat : activeStats) {
            MStat key = activeStat.key;
            float value = activeStat.value.getAsFloat();
            json.writeValue(key.name(), value);
        }
        json.writeObjectEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);
        level = jsonData.getInt("l");
        skin = jsonData.getString("n");
        if (jsonData.hasChild("sl")) {
            // A missing "sl" key leaves the current slot field unchanged.
            slot = ItemSlot.valueOf(jsonData.getString("sl"));
        }
        hideSkin = jsonData.getBoolean("hs", false);
        militaryRarity = MilitaryRarity.fromNumber(jsonData.getInt("r"));
        final JsonValue stats = jsonData.get("s");
        // Stats are cleared before reloading so that values from earlier state are not merged with
        // the saved ones. The "s" object must be present for the loop to run.
        activeStats.clear();
        for (JsonValue jsonValue : stats) {
            String name = jsonValue.name;
            float value = jsonValue.asFloat();
            // Names that no longer match an MStat constant are skipped, so older saves still load,
            // minus those stats.
            try {
                MStat mStat = MStat.valueOf(name);
                activeStats.put(mStat, value);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public ItemSlot getSlot() {
        return ItemSlot.WEAPON;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }

    public MilitaryGearSkinTier getTier() {
        return MilitaryGearSkinTier.TIER_E;
    }

    /**
     * Writes straight into the same map that getActiveStats, write and getMutableActiveStats use.
     */
    public void put(MStat stat, float value) {
        activeStats.put(stat, value);
    }
}
