/*
 * Defines a mission stat boost whose size depends on a level: read builds a LevelScaledValue from
 * the "value" child and resolves the stat and modify mode, and every per-level and maximum query
 * is delegated to that scaled value. Descriptions join the stat's translated title with the
 * level's value formatted as a percent.
 */
package com.dralevia.zombieoutpost.logic.fightboost.action;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.IScalableBoostInfoProvider;
import com.dralevia.zombieoutpost.logic.fightboost.LevelScaledValue;
import com.dralevia.zombieoutpost.logic.fightboost.ModifyStatMode;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class GlobalMissionStatBooster implements IMissionBooster, IScalableBoostInfoProvider {
    private LevelScaledValue scaledValues;
    private MStat stat;
    private ModifyStatMode modifyStatMode;


    public LevelScaledValue getScaledValues () {
        return scaledValues;
    }

    public MStat getStat () {
        return stat;
    }

    public ModifyStatMode getModifyStatMode () {
        return modifyStatMode;
    }

    @Override
    public void read (Json json, JsonValue jsonData) {
        // read has to run before any getter or description call, since scaledValues and stat are
        // null until then.
        scaledValues = new LevelScaledValue(jsonData.get("value"));
        stat = MStat.fromId(jsonData.getString("stat"));
        // Mode defaults to "add", which fromId maps to ADD; an id matching neither the lower nor
        // the upper case form gives null.
        modifyStatMode = ModifyStatMode.fromId(jsonData.getString("mode", ModifyStatMode.ADD.getId()));
    }

    @Override
    public float getMaxValue () {
        return scaledValues.getMax();
    }

    /**
     * True once the value for this level reaches the maximum; because of >=, being equal already
     * counts as maxed.
     */
    public boolean isMaxed (int scaledPoints) {
        return getValueForLevel(scaledPoints) >= getMaxValue();
    }

    @Override
    public float getValueForLevel (int level) {
        return scaledValues.getValueForLevel(level);
    }

    @Override
    public CharSequence getDescription (int level) {
        Localization localization = API.get(Localization.class);
        return MiscUtils.append(localization.getTranslatedKey(stat.getTitle()), ": ", MiscUtils.formatPercent(getValueForLevel(level)));
    }

    @Override
    public CharSequence getDescription () {
        // Without a level the description shows the value for level 0.
        return getDescription(0);
    }

    @Override
    public void write (Json json) {

    }

    @Override
    public String toString () {
        return "GlobalMissionBooster{" +
                "value=" + scaledValues +
                ", stat=" + stat +
                ", modifyStatMode=" + modifyStatMode +
                '}';
    }
}
