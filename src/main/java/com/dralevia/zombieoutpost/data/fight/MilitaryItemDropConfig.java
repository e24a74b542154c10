/*
 * Parses item-drop tuning from one JSON object in the constructor and exposes it through getters.
 * The parsed data covers a probability table with one row per rarity and item-level jitter ranges:
 * a base range plus ranges keyed by rarity and by level. It also covers per-MStat offset bases,
 * offset jitters and stat bases, two stat formulas, a secondary stat count per rarity and a jitter
 * percent. Each parse helper reads its own keys and assigns only its own fields, so their order in
 * the constructor does not change the result. A missing node leads to a null dereference or an
 * IllegalArgumentException.
 */
package com.dralevia.zombieoutpost.data.fight;

import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.utils.Range;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Iterator;
import java.util.Locale;

public class MilitaryItemDropConfig {
    private float[][] rarityMatrix; // rarity -> (level -> probability)
    private IntMap<Range> rarityItemLevelJitters;
    private IntMap<Range> levelItemLevelJitters;
    private ObjectIntMap<MStat> offsetBases;
    private ObjectIntMap<MStat> offsetJitters;
    private Range baseItemLevelJitter;
    private Formula mainStatGenFormula;
    private Formula secondaryStatBudgetFormula;
    private ObjectFloatMap<MStat> statBases;
    private IntArray secondaryStatAmountPerRarity;
    private float secondaryStatValueJitterPercent;

    public float[][] getRarityMatrix() {
        return rarityMatrix;
    }

    public IntMap<Range> getRarityItemLevelJitters() {
        return rarityItemLevelJitters;
    }

    public IntMap<Range> getLevelItemLevelJitters() {
        return levelItemLevelJitters;
    }

    public ObjectIntMap<MStat> getOffsetBases() {
        return offsetBases;
    }

    public ObjectIntMap<MStat> getOffsetJitters() {
        return offsetJitters;
    }

    public Range getBaseItemLevelJitter() {
        return baseItemLevelJitter;
    }

    public Formula getMainStatGenFormula() {
        return mainStatGenFormula;
    }

    public Formula getSecondaryStatBudgetFormula() {
        return secondaryStatBudgetFormula;
    }

    public ObjectFloatMap<MStat> getStatBases() {
        return statBases;
    }

    public IntArray getSecondaryStatAmountPerRarity() {
        return secondaryStatAmountPerRarity;
    }

    public float getSecondaryStatValueJitterPercent() {
        return secondaryStatValueJitterPercent;
    }

    public MilitaryItemDropConfig(JsonValue jsonValue) {
        parseDropRarityMatrix(jsonValue.get("rarityMatrix"));
        parseItemDropLevelJitters(jsonValue.get("levelJitters"));
        parseStatBases(jsonValue.get("statBases"));
        parseOffsets(jsonValue);
        parseStatFormulas(jsonValue);
        parseRaritySecondaryStatAmounts(jsonValue.get("secondaryStatAmountByRarity"));
        // getFloat without a default throws IllegalArgumentException when
        // "secondaryStatValueJitterPercent" is absent.
        secondaryStatValueJitterPercent = jsonValue.getFloat("secondaryStatValueJitterPercent");
    }

    /**
     * Both maps take their JSON keys upper-cased with Locale.US as MStat names; an unknown stat
     * name makes valueOf throw, and a missing "offsetBases" or "offsetJitters" node fails on
     * iterator().
     */
    private void parseOffsets(JsonValue jsonValue) {
        JsonValue basesJson = jsonValue.get("offsetBases");
        offsetBases = new ObjectIntMap<>();
        Iterator<JsonValue> iterator = basesJson.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            MStat stat = MStat.valueOf(next.name.toUpperCase(Locale.US));
            offsetBases.put(stat, next.asInt());
        }
        JsonValue offsetJittersJson = jsonValue.get("offsetJitters");
        offsetJitters = new ObjectIntMap<>();
        iterator = offsetJittersJson.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            MStat stat = MStat.valueOf(next.name.toUpperCase(Locale.US));
            offsetJitters.put(stat, next.asInt());
        }
    }

    /**
     * Builds one row per JSON child array, each row sized to its own child count, so rows can
     * differ in length; for [[0.5, 0.3], [0.1]], row 0 has two entries and row 1 has one.
     */
    private void parseDropRarityMatrix(JsonValue oddsJsonValue) {
        float[][] matrix = new float[oddsJsonValue.size][];
        Iterator<JsonValue> iterator = oddsJsonValue.iterator();
        int r = 0;
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            matrix[r] = new float[next.size];
            Iterator<JsonValue> iterator1 = next.iterator();
            int s = 0;
            while (iterator1.hasNext()) {
                JsonValue nx = iterator1.next();
                matrix[r][s] = nx.asFloat();
                s++;
            }
            r++;
        }
        rarityMatrix = matrix;
    }

    private void parseStatBases(JsonValue statBasesJson) {
        statBases = new ObjectFloatMap<>();
        Iterator<JsonValue> iterator = statBasesJson.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            MStat stat = MStat.valueOf(next.name.toUpperCase(Locale.US));
            statBases.put(stat, next.asFloat());
        }
    }

    private void parseRaritySecondaryStatAmounts(JsonValue secondaryStatAmountPerRarityJson) {
        // 12 is only the starting capacity: the array grows to fit every JSON entry, and position
        // i in the JSON array becomes index i.
        secondaryStatAmountPerRarity = new IntArray(12);
        Iterator<JsonValue> iterator = secondaryStatAmountPerRarityJson.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            secondaryStatAmountPerRarity.add(next.asInt());
        }
    }

    private void parseStatFormulas(JsonValue jsonValue) {
        // get returns null for a missing key, so a missing "mainStatGen" or "secondaryStatBudget"
        // fails on asString.
        String mainStatGen = jsonValue.get("mainStatGen").asString();
        mainStatGenFormula = new Formula(mainStatGen);
        String secondaryStatBudget = jsonValue.get("secondaryStatBudget").asString();
        secondaryStatBudgetFormula = new Formula(secondaryStatBudget);
    }

    private void parseItemDropLevelJitters(JsonValue jsonValue) {
        JsonValue main = jsonValue.get("main");
        // "main" is read as an array, and its first and second elements form the base Range.
        baseItemLevelJitter = new Range(main.get(0).asFloat(), main.get(1).asFloat());
        rarityItemLevelJitters = new IntMap<>();
        JsonValue rarityJitters = jsonValue.get("rarityBased");
        Iterator<JsonValue> iterator = rarityJitters.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            // Object keys must be integer strings such as "3"; any other key makes parseInt throw
            // NumberFormatException.
            int rarity = Integer.parseInt(next.name);
            Range range = new Range(next.get(0).asFloat(), next.get(1).asFloat());
            rarityItemLevelJitters.put(rarity, range);
        }
        levelItemLevelJitters = new IntMap<>();
        JsonValue levelJitters = jsonValue.get("levelBased");
        iterator = levelJitters.iterator();
        while (iterator.hasNext()) {
            JsonValue next = iterator.next();
            int level = Integer.parseInt(next.name);
            Range range = new Range(next.get(0).asFloat(), next.get(1).asFloat());
            levelItemLevelJitters.put(level, range);
        }
    }

    /**
     * Highest column index of the first rarity row, so a row of 6 entries gives 5; only row 0 is
     * consulted, and the table needs at least one row.
     */
    public int getMaxShovelLevel() {
        return rarityMatrix[0].length-1;
    }
}
