/*
 * Holds the boost settings: each is read from an XML attribute with a fixed default when absent,
 * or all take their defaults from the no-argument constructor.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.utils.XmlReader;

public class AsmBoostData {
    private static final int DEFAULT_DURATION = 15;
    /**
     * The defaults are duration 15, maximum duration 120 and multiplier 2; the int multiplier
     * default widens to float.
     */
    private static final int DEFAULT_MAX_DURATION = 60 * 2;
    private static final int DEFAULT_MULTIPLIER = 2;
    private final int duration;
    private final int maxDuration;
    private final float multiplier;

    public int getDuration () {
        return duration;
    }

    public int getMaxDuration () {
        return maxDuration;
    }

    public float getMultiplier () {
        return multiplier;
    }

    public AsmBoostData (XmlReader.Element element) {
        // Each attribute falls back on its own, so an element may override only some of them.
        duration = element.getIntAttribute("duration", DEFAULT_DURATION);
        maxDuration = element.getIntAttribute("maxDuration", DEFAULT_MAX_DURATION);
        multiplier = element.getFloatAttribute("multiplier", DEFAULT_MULTIPLIER);
    }

    public AsmBoostData () {
        duration = DEFAULT_DURATION;
        maxDuration = DEFAULT_MAX_DURATION;
        multiplier = DEFAULT_MULTIPLIER;
    }
}
