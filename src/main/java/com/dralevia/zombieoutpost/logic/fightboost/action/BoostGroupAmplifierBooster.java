/*
 * Holds a boost that amplifies one boost group by a value for a target type, set only through read
 * from JSON; getDescription fills a localized template with the group's translated name and the
 * value formatted as a percent.
 */
package com.dralevia.zombieoutpost.logic.fightboost.action;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostTargetType;
import com.dralevia.zombieoutpost.logic.missions.BoostGroup;

import java.util.Locale;

public class BoostGroupAmplifierBooster implements IMissionBooster {
    private BoostGroup boostGroup;
    private FightBoostTargetType targetType;
    private float value;


    public BoostGroup getBoostGroup () {
        return boostGroup;
    }

    public FightBoostTargetType getTargetType () {
        return targetType;
    }

    public float getValue () {
        return value;
    }

    @Override
    public void read (Json json, JsonValue jsonData) {
        // The group name is uppercased with Locale.US before valueOf, so any letter case matches a
        // constant and the default locale cannot change the result; an unknown name makes valueOf
        // throw IllegalArgumentException.
        boostGroup = BoostGroup.valueOf(jsonData.getString("group").toUpperCase(Locale.US));
        // Required: JsonValue.getFloat(name) throws when "value" is absent.
        value = jsonData.getFloat("value");
        // The "target" key is optional and falls back to the SELF constant's name.
        targetType = FightBoostTargetType.fromId(jsonData.getString("target", FightBoostTargetType.SELF.name()));
    }

    @Override
    public CharSequence getDescription () {
        Localization localization = API.get(Localization.class);
        CharSequence boostGroupName = localization.getTranslatedKey(boostGroup.getKey());
        return localization.format(I18NKeys.BOOST_THE_EFFECTS_OF_X_BY_N_PERCENT.getKey(), boostGroupName, MiscUtils.formatPercent(value));
    }

    @Override
    public void write (Json json) {

    }
}
