/*
 * Holds one piece of military gear: its rarity, slot, skin, hide-skin flag, level and a value per
 * stat. Stats live in a ProtectedObjectDoubleMap and are handed out as floats through a reused
 * ObjectFloatMap. Skin data, title and icon are looked up through the GameData singleton by skin
 * name and slot. The gear is saved and loaded as JSON with short keys, and read must match the
 * keys that write produces.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.protectedint.ProtectedObjectDoubleMap;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilitaryGear implements Json.Serializable {

    private static final Logger log = LoggerFactory.getLogger(MilitaryGear.class);

    private MilitaryRarity rarity;
    private MilitarySlot slot;
    private String skin;
    private boolean hideSkin;
    private int level;
    private final ProtectedObjectDoubleMap<MStat> stats = new ProtectedObjectDoubleMap<>();
    /**
     * Shared buffer that getStats returns; it is refilled on every call, so a map from an earlier
     * call changes too.
     */
    private final ObjectFloatMap<MStat> tmpStats = new ObjectFloatMap<>();

    public MilitaryRarity getRarity() {
        return rarity;
    }

    public void setRarity(MilitaryRarity rarity) {
        this.rarity = rarity;
    }

    public MilitarySlot getSlot() {
        return slot;
    }

    public void setSlot(MilitarySlot slot) {
        this.slot = slot;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public boolean isHideSkin() {
        return hideSkin;
    }

    public void setHideSkin(boolean hideSkin) {
        this.hideSkin = hideSkin;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // dont write to this, this is readonly view
    public ObjectFloatMap<MStat> getStats() {
        // Clearing first drops stats removed since the last call, then every stored value is
        // copied in as a float.
        tmpStats.clear();
        for (ProtectedObjectDoubleMap.Entry<MStat> entry : stats) {
            tmpStats.put(entry.key, entry.value.getAsFloat());
        }
        return tmpStats;
    }

    public MilitaryGearSkinData getSkinData() {
        // Skin lookup needs a slot, so gear with no slot has no skin data, and getXmlData would
        // then fail.
        if (this.slot == null) {
            return null;
        }
        return GameData.get().getSkinDataOrDefault(skin, slot);
    }

    public String getTitle() {
        // When no skin data is found, the title falls back to the slot's own title.
        if (getSkinData() != null) {
            return getSkinData().getTitle();
        }
        return slot.getTitle();
    }

    public Drawable getIcon() {
        if (this.slot == null) {
            return null;
        }
        // Slots with skins use real skin data; other slots use dummy skin data for the icon.
        if (slot.hasSkin()) {
            return GameData.get().getSkinDataOrDefault(this.skin, getSlot()).getIcon();
        }
        return GameData.get().getSkinDummyDataSkinOrDefault(this.skin, this.slot).getIcon();
    }

    public XmlReader.Element getXmlData() {
        return getSkinData().getXmlData();
    }

    @Override
    public void write(Json json) {
        // Keys: l level, r rarity number, sl slot name, n skin, hs hide flag, st stat name to
        // float value.
        json.writeValue("l", level);
        json.writeValue("r", rarity.getRarityNumber());
        json.writeValue("sl", slot.name());
        json.writeValue("n", skin);
        json.writeValue("hs", hideSkin);
        json.writeObjectStart("st");
        for (ProtectedObjectDoubleMap.Entry<MStat> entry : stats) {
            MStat stat = entry.key;
            json.writeValue(stat.name(), entry.value.getAsFloat());
        }
        json.writeObjectEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Missing keys default to level 0, rarity number 0, a null skin and hide flag false; sl
        // has no default, so a slot is required.
        level = jsonData.getInt("l", 0);
        rarity = MilitaryRarity.fromNumber(jsonData.getInt("r", 0));
        // Names are upper-cased with Locale.US so enum lookup does not depend on the device's case
        // rules.
        slot = MilitarySlot.valueOf(jsonData.getString("sl").toUpperCase(Locale.US));
        skin = jsonData.getString("n", null);
        hideSkin = jsonData.getBoolean("hs", false);

        JsonValue stats_ = jsonData.get("st");
        // Stats already in the map are kept, and stats read here overwrite them key by key.
        if (stats_ != null) {
            for (JsonValue sd : stats_) {
                MStat mStat = MStat.valueOf(sd.name().toUpperCase(Locale.US));
                final float value = sd.asFloat();
                stats.put(mStat, value);
            }
        }
    }

    /**
     * Each entry overwrites that stat, and stats not in the given map stay unchanged.
     */
    public void injectStats(final ObjectFloatMap<MStat> stats) {
        for (ObjectFloatMap.Entry<MStat> entry : stats) {
            setStat(entry.key, entry.value);
        }
    }

    public void setStat(MStat stat, float amount) {
        stats.put(stat, amount);
    }
}
