/*
 * Resolves, per level, the lowest DrawRarity a special drop treatment allows, either from a JSON
 * array of rarity numbers or from a built-in fifteen-entry default. readMinRarityByLevel builds
 * the per-level array, parseMinRarityNumber validates each entry, and getMinRarity picks the entry
 * for a level, clamping the index into range.
 */
package com.dralevia.zombieoutpost.data.rarity;

import com.badlogic.gdx.utils.JsonValue;

public final class SpecialDropTreatmentLevelConfig {

    /**
     * Indexed by level: levels 0-4 need LEGENDARY, 5-7 EXOTIC, 8-10 OBLIVION and 11-14 IMMORTAL.
     */
    private static final DrawRarity[] DEFAULT_MIN_RARITY_BY_LEVEL = {
        DrawRarity.LEGENDARY,
        DrawRarity.LEGENDARY,
        DrawRarity.LEGENDARY,
        DrawRarity.LEGENDARY,
        DrawRarity.LEGENDARY,
        DrawRarity.EXOTIC,
        DrawRarity.EXOTIC,
        DrawRarity.EXOTIC,
        DrawRarity.OBLIVION,
        DrawRarity.OBLIVION,
        DrawRarity.OBLIVION,
        DrawRarity.IMMORTAL,
        DrawRarity.IMMORTAL,
        DrawRarity.IMMORTAL,
        DrawRarity.IMMORTAL,
    };

    private SpecialDropTreatmentLevelConfig() {
    }

    public static DrawRarity[] copyDefaultMinRarityByLevel() {
        // Returns a clone, so callers that modify the result leave the shared default untouched.
        return DEFAULT_MIN_RARITY_BY_LEVEL.clone();
    }

    public static DrawRarity getMinRarity(DrawRarity[] minRarityByLevel, int levelIndex) {
        if (minRarityByLevel == null || minRarityByLevel.length == 0) {
            return null;
        }
        // With 15 entries, level 20 reads index 14 and level -3 reads index 0. Entries that came
        // from a JSON null are returned as null.
        int clampedLevelIndex = Math.max(0, Math.min(levelIndex, minRarityByLevel.length - 1));
        return minRarityByLevel[clampedLevelIndex];
    }

    public static DrawRarity[] readMinRarityByLevel(JsonValue treatment, String fieldName, String treatmentName) {
        if (treatment == null || fieldName == null || treatmentName == null) {
            return copyDefaultMinRarityByLevel();
        }

        JsonValue perLevelConfig = treatment.get(fieldName);
        if (perLevelConfig == null) {
            return copyDefaultMinRarityByLevel();
        }
        // A present but non-array field throws, while a missing field or an empty array falls back
        // to the default.
        if (!perLevelConfig.isArray()) {
            throw new IllegalArgumentException("Invalid config field: " + treatmentName + "." + fieldName);
        }
        if (perLevelConfig.size <= 0) {
            return copyDefaultMinRarityByLevel();
        }

        DrawRarity[] minRarityByLevel = new DrawRarity[perLevelConfig.size];
        JsonValue entry = perLevelConfig.child;
        int index = 0;
        while (entry != null) {
            // Children are walked through child/next with a parallel index, so errors name the
            // entry, for example "treatment.minRarity[2]".
            minRarityByLevel[index] = parseMinRarityNumber(entry, treatmentName + "." + fieldName + "[" + index + "]");
            entry = entry.next;
            index++;
        }
        return minRarityByLevel;
    }

    public static DrawRarity parseMinRarityNumber(JsonValue entry, String field) {
        if (entry == null) {
            return null;
        }
        if (entry.isNull()) {
            return null;
        }
        int minRarityNumber = entry.asInt();
        if (minRarityNumber < 0) {
            throw new IllegalArgumentException("Invalid config field: " + field + "=" + minRarityNumber);
        }
        // Only 0 to 7 pass, so the COMMON fallback in fromNumber is never reached from here.
        if (minRarityNumber >= DrawRarity.CACHE.length) {
            throw new IllegalArgumentException("Invalid config field: " + field + "=" + minRarityNumber);
        }
        return DrawRarity.fromNumber(minRarityNumber);
    }
}
