/*
 * Holds boost amounts in four float maps: additive and multiplicative amounts per mission stat,
 * amplifiers per boost group and amplifiers keyed by String. The getters return the maps
 * themselves, so callers read and change them in place.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.logic.missions.BoostGroup;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class StatBoosts {
    private final ObjectFloatMap<MStat> additiveBoosts = new ObjectFloatMap<>();
    private final ObjectFloatMap<MStat> mulBoosts = new ObjectFloatMap<>();
    private final ObjectFloatMap<BoostGroup> groupAmplifiers = new ObjectFloatMap<>();
    private final ObjectFloatMap<String> itemAmplifiers = new ObjectFloatMap<>();

    public ObjectFloatMap<MStat> getAdditiveBoosts () {
        return additiveBoosts;
    }

    public ObjectFloatMap<MStat> getMulBoosts () {
        return mulBoosts;
    }

    public ObjectFloatMap<BoostGroup> getGroupAmplifiers () {
        return groupAmplifiers;
    }

    public ObjectFloatMap<String> getItemAmplifiers () {
        return itemAmplifiers;
    }
}
