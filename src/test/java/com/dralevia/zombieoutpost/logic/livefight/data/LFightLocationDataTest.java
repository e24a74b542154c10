/*
 * Parses an inline fight file with libGDX Json into LFightLocationData and checks level, encounter
 * and wave counts, enemy amounts, boss waves and index clamping. No downloaded content or test
 * runner is used.
 */
package com.dralevia.zombieoutpost.logic.livefight.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Json;

import org.junit.Test;

/**
 * A location's fight file read the way GameData reads it: levels of encounters of waves, the last
 * wave of each encounter being its boss wave, and out-of-range indices clamped.
 */
public class LFightLocationDataTest {

    /**
     * Two levels: the first has one encounter of three waves, the second two encounters of one and
     * two waves. Each c value sets a wave's enemy amount, and unknownField is there to be skipped.
     */
    private static final String FILE = "{levels:["
            + "{encounters:[{waves:[{type:melee,c:3},{type:ranged,c:2},{type:mixed}]}]},"
            + "{encounters:[{waves:[{type:melee}]},{waves:[{type:ranged,c:5},{type:melee}]}]}"
            + "],unknownField:1}";

    @Test
    public void fightFileReadsIntoLevelsEncountersAndBossWaves() {
        Json json = new Json();
        // Without this, fromJson would throw on unknownField, which LFightLocationData has no
        // field for.
        json.setIgnoreUnknownFields(true);
        LFightLocationData location = json.fromJson(LFightLocationData.class, FILE);

        assertEquals(2, location.getLevelCount());
        LFightEncounterData first = location.getLevel(0).getEncounter(0);
        assertEquals(3, first.getWaveCount());
        assertEquals(3, first.getWave(0).getEnemiesAmount());
        assertFalse(first.getWave(1).isBossWave());
        // The boss wave is the last one, index 2, and must be the very same object that getWave(2)
        // returns.
        assertSame(first.getWave(2), first.getBossWave());

        // A level or encounter past the end resolves to the last one.
        LFightLevelData lastLevel = location.getLevel(7);
        assertSame(location.getLevel(1), lastLevel);
        // Level 7 clamps to level 1 and encounter 9 to its encounter 1, whose two waves make index
        // 1 the boss wave.
        assertEquals(2, lastLevel.getEncounter(9).getWaveCount());
        assertTrue(lastLevel.getEncounter(9).getWave(1).isBossWave());
    }
}
