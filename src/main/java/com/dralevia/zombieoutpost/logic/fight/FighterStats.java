/*
 * Holds a fighter's raw stat values keyed by MStat and derives final values from them. HP, ATK and
 * DEF are scaled by their matching multiplier stats, and every other stat is read as stored.
 * Callers fill the raw map through setFrom or setValue, then read it back through getValue,
 * getFinalStats, toJson or toString, which all walk the same raw map. getFinalStats and toJson
 * reuse one scratch map and one char buffer per instance, so each call overwrites the previous
 * result.
 */
package com.dralevia.zombieoutpost.logic.fight;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Iterator;

public class FighterStats {

    /**
     * Stored values keyed by stat; getRaw reads a missing stat as 0.
     */
    private final ObjectFloatMap<MStat> rawStats = new ObjectFloatMap<>();

    /**
     * Map returned by getFinalStats and rebuilt on every call, so a caller that keeps it must copy
     * it before the next call.
     */
    private final ObjectFloatMap<MStat> tempFinalStats = new ObjectFloatMap<>();

    /**
     * Buffer that toJson reuses; its length is reset to 0 at the start of each call.
     */
    private final CharArray jsonBuilder = new CharArray(512);


    /**
     * Boost values keyed by name; this class only ever clears them, in both setFrom overloads and
     * in clear.
     */
    private final ObjectFloatMap<String> tacticalBoosts = new ObjectFloatMap<>();


    static {
        // Registers the no-argument constructor with the shared data pool once, when the class is
        // first loaded.
        Pooling.DATA_POOL.addPool(FighterStats::new, FighterStats.class);
    }

    public FighterStats() {
    }

    public FighterStats(ObjectFloatMap<MStat> rawStats) {
        setFrom(rawStats);
    }

    public ObjectFloatMap<MStat> getRawStats() {
        return rawStats;
    }

    /**
     * Values are raw, not final, and each one is written as a quoted string, so numbers come out
     * as JSON strings; an empty map gives {}.
     */
    public String toJson() {
        CharArray out = jsonBuilder;
        out.setLength(0);

        out.append('{');

        int i = 0;
        Iterator<ObjectFloatMap.Entry<MStat>> it = rawStats.iterator();
        while (it.hasNext()) {
            ObjectFloatMap.Entry<MStat> entry = it.next();

            String value = MiscUtils.simplifyFloat(entry.value, 3);

            // Puts a comma before every entry except the first.
            if (i++ > 0) out.append(',');

            appendJsonString(out, entry.key.getId());
            out.append(':');
            appendJsonString(out, value);
        }

        out.append('}');
        return out.toString();
    }

    public ObjectFloatMap<String> getTacticalBoosts() {
        return tacticalBoosts;
    }

    /**
     * A null s is written as an empty quoted string.
     */
    private static void appendJsonString(CharArray out, String s) {
        out.append('"');

        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\"':
                    case '\\':
                        out.append('\\').append(c);
                        break;
                    case '\n':
                        out.append("\\n");
                        break;
                    case '\r':
                        out.append("\\r");
                        break;
                    case '\t':
                        out.append("\\t");
                        break;
                    default:
                        out.append(c);
                }
            }
        }

        out.append('"');
    }

    /**
     * Only stats present in the raw map appear here, each mapped to its final value. For example,
     * raw HP 100 with HP_MUL 0.5 gives HP 150, and HP_MUL stays at 0.5.
     */
    public ObjectFloatMap<MStat> getFinalStats() {
        tempFinalStats.clear();
        Iterator<ObjectFloatMap.Entry<MStat>> iterator = rawStats.iterator();
        while (iterator.hasNext()) {
            ObjectFloatMap.Entry<MStat> entry = iterator.next();
            MStat stat = entry.key;
            tempFinalStats.put(stat, getValue(stat));
        }
        return tempFinalStats;
    }

    /**
     * Copies raw stat values.
     */
    public void setFrom(FighterStats other) {
        tacticalBoosts.clear();

        this.rawStats.clear();
        this.rawStats.putAll(other.rawStats);
    }

    /**
     * Copies raw stat values from a plain map.
     */
    public void setFrom(ObjectFloatMap<MStat> rawMap) {
        tacticalBoosts.clear();

        this.rawStats.clear();
        this.rawStats.putAll(rawMap);
    }


    /**
     * Returns the *final* value for a stat.
     * <p>
     * Use {@link #getRaw(MStat)} if you need the underlying raw number.
     * HP/ATK/DEF use raw base + raw multiplier:
     * final = base * (1 + mul)
     */
    public float getValue(MStat stat) {
        return switch (stat) {
            case HP -> applyMul(MStat.HP, MStat.HP_MUL);
            case ATK -> applyMul(MStat.ATK, MStat.ATK_MUL);
            case DEF -> applyMul(MStat.DEF, MStat.DEF_MUL);

            default -> getRaw(stat);
        };
    }

    /**
     * A missing base reads as 0, so the result is 0 whatever the multiplier.
     */
    private float applyMul(MStat baseStat, MStat mulStat) {
        float base = getRaw(baseStat);
        float mul = getRaw(mulStat);
        return base * (1f + mul);
    }

    private float getRaw(MStat stat) {
        return rawStats.get(stat, 0f);
    }

    /**
     * Values are clamped to at least 0, so -3 is stored as 0; the setFrom overloads copy values
     * without this clamp.
     */
    public void setValue(MStat stat, float value) {
        rawStats.put(stat, Math.max(0f, value));
    }


    public void clear() {
        tacticalBoosts.clear();
        rawStats.clear();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Stats:");

        Iterator<ObjectFloatMap.Entry<MStat>> iterator = rawStats.iterator();
        while (iterator.hasNext()) {
            ObjectFloatMap.Entry<MStat> entry = iterator.next();

            stringBuilder.append(entry.key.name());
            stringBuilder.append(": ");
            stringBuilder.append(getValue(entry.key));
            stringBuilder.append(" ");
        }

        return stringBuilder.toString();
    }


}
