/*
 * A condition that passes at random, with a probability read from JSON and rolled on the fight
 * simulation's own random source.
 */
package com.dralevia.zombieoutpost.logic.fightboost.condition;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;

public class RandomRollCondition implements IFightCondition {

    private float chance;

    public float getChance() {
        return chance;
    }

    @Override
    public void write(Json json) {
        // no implementation
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // The "chance" field must be present, because JsonValue.getFloat(name) throws when the
        // child is missing; the value is passed unchanged to MiscUtils.randomBoolean.
        chance = jsonData.getFloat("chance");
    }

    @Override
    public String toString() {
        return "RandomRollCondition{" +
                "chance=" + chance +
                "}";
    }

    @Override
    public boolean check(LFBoostContext context) {
        // The roll uses the sim's generator rather than a global one, so results follow that
        // simulation's random sequence.
        return MiscUtils.randomBoolean(context.getSim().getRandom(), chance);
    }
}
