/*
 * One stat change read from XML: the stat name, a mode defaulting to ADD's id, and a delta percent
 * taken from the element text. apply reads the stat's current value from the map, using 0 when it
 * is absent, and writes back the modified value.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.fightboost.ModifyStatMode;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class FighterStatModifier {

    private final MStat stat;
    private final float deltaPercent;
    private ModifyStatMode modifyStatMode;

    public MStat getStat () {
        return stat;
    }

    public float getDeltaPercent () {
        return deltaPercent;
    }

    public ModifyStatMode getModifyStatMode () {
        return modifyStatMode;
    }

    public FighterStatModifier (XmlReader.Element element) {
        // MStat.valueOf throws IllegalArgumentException when the attribute names no constant.
        stat = MStat.valueOf(element.getAttribute("stat"));
        modifyStatMode = ModifyStatMode.fromId(element.getAttribute("mode", ModifyStatMode.ADD.getId()));
        // The element text must parse as a float, or NumberFormatException is thrown.
        deltaPercent = Float.parseFloat(element.getText());
    }

    public void apply (ObjectFloatMap<MStat> iFightData) {
        float valueAfterModification = getValueAfterModification(iFightData);
        iFightData.put(stat, valueAfterModification);
    }

    private float getValueAfterModification (ObjectFloatMap<MStat> iFightData) {
        float currentValue = iFightData.get(stat, 0f);
        // Percentage stats add the delta as a fraction and clamp at zero; for example, 0.10 with
        // delta -20 gives max(0, 0.10 - 0.20) = 0.
        if (stat.isPercentageStat()) {
            return Math.max(0f, currentValue + deltaPercent / 100f);
        }
        // Other stats are scaled; for example, 200 with delta 15 gives 200 * 1.15 = 230.
        return currentValue * (1f + deltaPercent / 100f);
    }
}
