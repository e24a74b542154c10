/*
 * Stores one player's specialization progress: the chosen id, roll points, rerolls, tickets spent,
 * the pending roll buffer, build resets and per-stat boosts. It saves and loads this under short
 * JSON keys. reset returns every field to its empty state. read is built to cope with older saves:
 * a missing "rts" loads as -1, and a missing "ltr" is inferred from other fields, so it must be
 * read after them.
 */
package com.dralevia.zombieoutpost.specialization.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.protectedint.ProtectedObjectDoubleMap;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Iterator;
import java.util.Locale;

public class SpecializationSaveData implements Json.Serializable {
    /**
     * The number of lifetime rolls assumed for a save that lacks "ltr" but shows some progress.
     */
    private static final int SIMPLE_ROLL_UI_LIFETIME_ROLLS = 20;

    // Currently chosen specialization id.
    private String specName;

    private int rollPoints;
    private int rerolls;
    private int rerollTicketsSpent;
    private int lifetimeAcceptedRolls;
    private boolean tutorialGrantClaimed;

    private int ticketsSpent;

    /**
     * The buffer is final and is only cleared or refilled in place, so holders of getRollBuffer
     * keep seeing the current roll.
     */
    private final SpecRollBuffer rollBuffer = new SpecRollBuffer();
    private int totalBuildResets;
    private final ProtectedObjectDoubleMap<MStat> boosts = new ProtectedObjectDoubleMap<MStat>();

    public void setLifetimeAcceptedRolls(int lifetimeAcceptedRolls) {
        this.lifetimeAcceptedRolls = lifetimeAcceptedRolls;
    }

    public void setRerollTicketsSpent(int value) {
        rerollTicketsSpent = value;
    }

    public void setRerolls(int value) {
        rerolls = value;
    }

    public void setRollPoints(int value) {
        rollPoints = value;
    }

    public void setSpecName(String value) {
        specName = value;
    }

    public void setTicketsSpent(int value) {
        ticketsSpent = value;
    }

    public void setTotalBuildResets(int value) {
        totalBuildResets = value;
    }

    public void setTutorialGrantClaimed(boolean value) {
        tutorialGrantClaimed = value;
    }

    // -------------------------

    public String getSpecName() {
        return specName;
    }

    public int getRollPoints() {
        return rollPoints;
    }

    public int getRerolls() {
        return rerolls;
    }

    public int getRerollTicketsSpent() {
        return rerollTicketsSpent;
    }

    public int getLifetimeAcceptedRolls() {
        return lifetimeAcceptedRolls;
    }

    public boolean isTutorialGrantClaimed() {
        return tutorialGrantClaimed;
    }

    public int getTicketsSpent() {
        return ticketsSpent;
    }

    public SpecRollBuffer getRollBuffer() {
        return rollBuffer;
    }

    public int getTotalBuildResets() {
        return totalBuildResets;
    }

    public ProtectedObjectDoubleMap<MStat> getBoosts() {
        return boosts;
    }


    // ----------------------------------------------------
    // JSON
    // ----------------------------------------------------


    public void reset() {
        specName = null;
        rollPoints = 0;
        rerolls = 0;
        rerollTicketsSpent = 0;
        lifetimeAcceptedRolls = 0;
        tutorialGrantClaimed = false;
        ticketsSpent = 0;
        rollBuffer.clear();
        totalBuildResets = 0;
        boosts.clear();
    }

    @Override
    public void write(Json json) {
        json.writeValue("spec", specName);
        json.writeValue("rp", rollPoints);
        json.writeValue("rr", rerolls);
        json.writeValue("rts", rerollTicketsSpent);
        json.writeValue("ltr", lifetimeAcceptedRolls);
        json.writeValue("tgc", tutorialGrantClaimed);
        json.writeValue("ts", ticketsSpent);
        json.writeValue("buf", rollBuffer);
        json.writeValue("rs", totalBuildResets);
        // Boosts are written as a nested object keyed by the enum constant name; getAsFloat
        // narrows each stored double to a float.
        json.writeObjectStart("bst");
        Iterator<ProtectedObjectDoubleMap.Entry<MStat>> iterator = boosts.iterator();
        while (iterator.hasNext()) {
            ProtectedObjectDoubleMap.Entry<MStat> entry = iterator.next();
            json.writeValue(entry.key.name(), entry.value.getAsFloat());
        }
        json.writeObjectEnd();

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        specName = jsonData.getString("spec", null);
        rollPoints = jsonData.getInt("rp", 0);
        rerolls = jsonData.getInt("rr", 0);
        // A missing "rts" becomes -1, not 0, which tells a save without the field apart from one
        // with zero tickets spent.
        rerollTicketsSpent = (jsonData.has("rts") ? jsonData.getInt("rts", 0) : -1);
        ticketsSpent = jsonData.getInt("ts", 0);
        // Reads into the existing buffer object rather than creating a new one.
        rollBuffer.read(json, jsonData.get("buf"));
        totalBuildResets = jsonData.getInt("rs", 0);
        JsonValue boostsValue = jsonData.get("bst");
        if(boostsValue != null) {
            // Entries are added to whatever the boosts map already holds.
            for (JsonValue statValue: boostsValue) {
                // Keys are upper-cased with the US locale so that names written by write map back
                // to enum constants. Enum valueOf throws IllegalArgumentException for a name it
                // does not know.
                MStat stat = MStat.valueOf(statValue.name().toUpperCase(Locale.US));
                float value = statValue.asFloat();

                boosts.put(stat, value);
            }
        }
        // This runs after ticketsSpent, rollPoints and totalBuildResets are read, because the
        // inference uses them.
        if(jsonData.has("ltr")) {
            lifetimeAcceptedRolls = jsonData.getInt("ltr", 0);
        } else {
            // Saves without this field get a value inferred from other progress.
            lifetimeAcceptedRolls = inferLifetimeAcceptedRolls();
        }
        tutorialGrantClaimed = jsonData.getBoolean("tgc", false);
    }

    private int inferLifetimeAcceptedRolls() {
        // For example, 0 tickets, 0 roll points and 0 resets give 0; any one of them above 0 gives
        // 20.
        if(ticketsSpent <= 0 && rollPoints <= 0 && totalBuildResets <= 0) return 0;
        return SIMPLE_ROLL_UI_LIFETIME_ROLLS;
    }
}
