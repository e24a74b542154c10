/*
 * Represents a game position as location, level, encounter and wave, parses it from
 * hyphen-separated text, and compares it field by field against live progress for the offer
 * requirement checks.
 */
package com.dralevia.zombieoutpost.shop.and.offers.requirements.adventurelevel;

import com.badlogic.gdx.utils.Null;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdventureLevel {
    private static final Logger log = LoggerFactory.getLogger(AdventureLevel.class);

    private int location;
    private int level;
    private int encounter;
    private int wave;

    public int getLocation() {
        return location;
    }

    public int getLevel() {
        return level;
    }

    public int getEncounter() {
        return encounter;
    }

    public int getWave() {
        return wave;
    }

    public AdventureLevel(int location, int level, int encounter, int wave) {
        setFrom(location, level, encounter, wave);
    }

    /**
     * Copies all four fields of other in place and returns this for chaining; other must not be
     * null.
     */
    public AdventureLevel setFrom(AdventureLevel other) {
        return setFrom(other.location, other.level, other.encounter, other.wave);
    }

    public AdventureLevel setFrom(int location, int level, int encounter, int wave) {
        this.location = location;
        this.level = level;
        this.encounter = encounter;
        this.wave = wave;
        return this;
    }

    @Null
    public static AdventureLevel parse(@Null String raw) {
        if (raw == null) return null;

        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return null;

        String[] parts = trimmed.split("\\s*-\\s*");
        if (parts.length != 4) return null;

        try {
            int location = Integer.parseInt(parts[0]);
            int level = Integer.parseInt(parts[1]);
            int encounter = Integer.parseInt(parts[2]);
            int wave = Integer.parseInt(parts[3]);

            return new AdventureLevel(location, level, encounter, wave);
        } catch (NumberFormatException e) {
            log.error("Failed to parse adventure level: {}", raw);
            return null;
        }
    }

    /**
     * Orders positions lexicographically by location, level, encounter, then wave, and returns the
     * sign from the first field that differs: 2-5-1-3 against 2-6-0-0 ties on location and returns
     * a negative value because 5 < 6.
     */
    public int compareTo(int otherLocation, int otherLevel, int otherEncounter, int otherWave) {
        if (location != otherLocation) {
            return Integer.compare(location, otherLocation);
        }

        if (level != otherLevel) {
            return Integer.compare(level, otherLevel);
        }

        if (encounter != otherEncounter) {
            return Integer.compare(encounter, otherEncounter);
        }

        return Integer.compare(wave, otherWave);
    }
}
