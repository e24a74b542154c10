/*
 * Holds a list of prebuilt fake arena fights, each a seed string with gear, tactical items and
 * pets, and hands them out by index.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.pets.data.Pet;

public class ArenaFakeFightsData {

    private final Array<FakeFightData> fights = new Array<>();

    public int getFightsAmount() {
        return fights.size;
    }

    /**
     * Clamps the index into range instead of failing: with three fights, 7 returns the fight at
     * index 2 and -1 the fight at index 0.
     */
    public FakeFightData get(int i) {
        return fights.get(MathUtils.clamp(i, 0, fights.size - 1));
    }

    public static class FakeFightData {
        private String seed;

        private Array<MilitaryGear> gears;

        private Array<TacticalItem> tacs;

        private Array<Pet> pets;

        public String getSeed() {
            return seed;
        }

        public Array<MilitaryGear> getGears() {
            return gears;
        }

        public Array<TacticalItem> getTacs() {
            return tacs;
        }

        public Array<Pet> getPets() {
            return pets;
        }
    }

}
