/*
 * Defines every stat as an enum constant carrying a category, a lower-case id and an optional icon
 * name. A static lookup table maps each id, and its hyphenated form, to its constant, and fromId
 * resolves names through that table without regard to case. The per-category lists are built on
 * the first call to their getter and cached in static fields after that. Titles and descriptions
 * are localization keys, except for multiplier stats, whose description is formatted from the
 * translated title.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum MStat {

    HP(StatType.MAIN_STAT, "hp", "ui-stat-icon-hp"),
    ATK(StatType.MAIN_STAT, "atk", "ui-stat-icon-atk"),
    DEF(StatType.MAIN_STAT, "def", "ui-stat-icon-def"),

    STUN(StatType.MISC_STAT, "stun"),
    DODGE(StatType.MISC_STAT, "dodge"),
    COMBO(StatType.MISC_STAT, "combo"),
    REGEN(StatType.MISC_STAT, "regen"),
    CRIT(StatType.MISC_STAT, "crit"),
    POISON(StatType.MISC_STAT, "poison"),
    LIFE_STEAL(StatType.MISC_STAT, "life_steal"),

    HP_MUL(StatType.MAIN_STAT_MUL, "hp_mul", "ui-stat-icon-hp"),
    ATK_MUL(StatType.MAIN_STAT_MUL, "atk_mul", "ui-stat-icon-atk"),
    DEF_MUL(StatType.MAIN_STAT_MUL, "def_mul", "ui-stat-icon-def"),

    INTENSITY(StatType.LF_STAT, "intensity"),
    TACTICAL_DMG_MUL(StatType.LF_STAT, "tactical_dmg_mul"),
    MOVE_SPEED(StatType.LF_STAT, "move_speed"),
    COMBO_MUL(StatType.LF_STAT, "combo_mul"),


    REGEN_MUL(StatType.SECONDARY_STAT_MUL, "regen_mul"),
    POISON_MUL(StatType.SECONDARY_STAT_MUL, "poison_mul"),
    LIFE_STEAL_MUL(StatType.SECONDARY_STAT_MUL, "life_steal_mul"),
    CRIT_MUL(StatType.SECONDARY_STAT_MUL, "crit_mul"),

    ANTI_CRIT(StatType.ANTI_STAT, "anti_crit"),
    ANTI_COMBO(StatType.ANTI_STAT, "anti_combo"),
    ANTI_STUN(StatType.ANTI_STAT, "anti_stun"),
    ANTI_DODGE(StatType.ANTI_STAT, "anti_dodge"),
    ANTI_POISON(StatType.ANTI_STAT, "anti_poison"),
    ANTI_REGEN(StatType.ANTI_STAT, "anti_regen"),
    ANTI_LIFE_STEAL(StatType.ANTI_STAT, "anti_life_steal"),;


    /**
     * Category caches that stay null until their getter runs. The same mutable Array is returned
     * on every call, so changing it changes what later callers receive.
     */
    private static Array<MStat> antiStats;
    private static Array<MStat> mainStats;
    private static Array<MStat> mulStats;
    private static Array<MStat> secondaryMulStats;
    private static Array<MStat> secondaryStats;

    public StatType getStatType() {
        return statType;
    }

    public String getId() {
        return id;
    }

    public Drawable getDrawable() {
        // Only the main stats and their multipliers carry an icon name. Every other stat returns
        // null here.
        if (iconPath == null) {
            return null;
        }
        return Resources.getDrawable(iconPath);
    }

    public enum StatType {
        MAIN_STAT, // hp, atk, def
        ANTI_STAT, // anti dodge, anti stun...
        MISC_STAT, // stun, dodge, combo, crit
        MAIN_STAT_MUL, // hp mul, atk mul, def mul
        SECONDARY_STAT_MUL,
        LF_STAT
    }

    private static final Logger log = LoggerFactory.getLogger(MStat.class);

    private static final ObjectMap<String, MStat> BY_ID = new ObjectMap<>();

    static {
        // Each id is stored twice, as "life_steal" and as "life-steal". Ids without underscores
        // just put the same key twice. This runs after all constants are built, so values() is
        // complete.
        for (MStat value : values()) {
            BY_ID.put(value.id, value);
            BY_ID.put(value.id.replace("_", "-"), value);
        }
    }

    /**
     * Public copy of values(). Loops such as the one in makeFromXML use it to avoid the array
     * clone that each values() call makes.
     */
    public static final MStat[] cache = values();

    private final StatType statType;
    private final String id;
    private final String iconPath;

    MStat(StatType statType, String id) {
        this(statType, id, null);
    }

    MStat(StatType statType, String id, String icon) {
        this.statType = statType;
        this.id = id;
        this.iconPath = icon;
    }

    public String getTitle() {
        // The key is built from the enum name, for example "@STAT_HP" or "@STAT_ATK_MUL".
        return "@STAT_" + this.name();
    }

    public String getDesc() {
        // Multiplier stats wrap their translated title in the BASE_MULTIPLIER format. Every other
        // stat returns a raw key such as "@STAT_CRIT_DESC".
        if (statType == StatType.MAIN_STAT_MUL || statType == StatType.SECONDARY_STAT_MUL) {
            Localization localization = API.get(Localization.class);
            String translatedTitle = localization.getTranslatedKey(getTitle()).toString();
            return localization.format(I18NKeys.BASE_MULTIPLIER.getKey(), translatedTitle).toString();
        } else {
            return MiscUtils.append("@STAT_", this.name(), "_DESC").toString();
        }
    }

    public boolean isAntiStat() {
        return statType == StatType.ANTI_STAT;
    }

    /**
     * MAIN_STAT and LF_STAT are the only categories not treated as percentages. MMilitaryGearItem
     * divides values in the other categories by 100 when loading from XML.
     */
    public boolean isPercentageStat() {
        return statType == StatType.MISC_STAT
            || statType == StatType.ANTI_STAT
            || statType == StatType.MAIN_STAT_MUL
            || statType == StatType.SECONDARY_STAT_MUL;
    }

    public static MStat fromId(String name) {
        // Lower-casing with the English locale lets "LIFE-STEAL" match the stored "life-steal". An
        // unknown name is logged and throws GdxRuntimeException in debug mode. Otherwise it
        // returns null, which callers must handle.
        String key = name.toLowerCase(Locale.ENGLISH);
        if (!BY_ID.containsKey(key)) {
            log.error("Unknown MStat id: {}", name);
            if (EngineGlobal.isDebugMode()) {
                throw new GdxRuntimeException("bad stat name: " + name);
            }
            return null;
        } else {
            return BY_ID.get(key);
        }
    }

    public static Array<MStat> getMainStats() {
        if (mainStats == null) {
            mainStats = new Array<>();
            // The lists follow declaration order, so getMainStats yields HP, ATK, DEF.
            for (MStat stat : values()) {
                if (stat.statType == StatType.MAIN_STAT) {
                    mainStats.add(stat);
                }
            }
        }

        return mainStats;
    }

    /**
     * Despite the name, this collects the MISC_STAT category (STUN through LIFE_STEAL).
     */
    public static Array<MStat> getSecondaryStats() {
        if (secondaryStats == null) {
            secondaryStats = new Array<>();
            for (MStat stat : values()) {
                if (stat.statType == StatType.MISC_STAT) {
                    secondaryStats.add(stat);
                }
            }
        }

        return secondaryStats;
    }

    /**
     * Only MAIN_STAT_MUL stats are collected here. The secondary multipliers have their own list.
     */
    public static Array<MStat> getMulStats() {
        if (mulStats == null) {
            mulStats = new Array<>();
            for (MStat stat : values()) {
                if (stat.statType == StatType.MAIN_STAT_MUL) {
                    mulStats.add(stat);
                }
            }
        }

        return mulStats;
    }

    public static Array<MStat> getSecondaryMulStats() {
        if (secondaryMulStats == null) {
            secondaryMulStats = new Array<>();
            for (MStat stat : values()) {
                if (stat.statType == StatType.SECONDARY_STAT_MUL) {
                    secondaryMulStats.add(stat);
                }
            }
        }

        return secondaryMulStats;
    }

    public static Array<MStat> getAntiStats() {
        if (antiStats == null) {
            antiStats = new Array<>();
            for (MStat stat : values()) {
                if (stat.statType == StatType.ANTI_STAT) {
                    antiStats.add(stat);
                }
            }
        }

        return antiStats;
    }
}
