/*
 * Keeps three running totals of idle fight progress (waves, kills and damage) and persists them
 * through libGDX Json under one-letter keys. Callers set the values directly; write and read must
 * use the same keys for a save to round-trip.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class WalkieTalkieSaveData implements Json.Serializable {

    private int afkWavesCompleted;
    private long afkKills;
    private float afkDamageDealt;


    public int getAfkWavesCompleted() {
        return afkWavesCompleted;
    }

    public void setAfkWavesCompleted(int afkWavesCompleted) {
        this.afkWavesCompleted = afkWavesCompleted;
    }

    public long getAfkKills() {
        return afkKills;
    }

    public void setAfkKills(long afkKills) {
        this.afkKills = afkKills;
    }

    public float getAfkDamageDealt() {
        return afkDamageDealt;
    }

    public void setAfkDamageDealt(float afkDamageDealt) {
        this.afkDamageDealt = afkDamageDealt;
    }

    @Override
    public void write(Json json) {
        json.writeValue("w", afkWavesCompleted);
        json.writeValue("k", afkKills);
        json.writeValue("d", afkDamageDealt);
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        // Each key falls back to zero when absent, so a save lacking a key loads that total as
        // zero.
        afkWavesCompleted = jsonValue.getInt("w", 0);
        afkKills = jsonValue.getLong("k", 0);
        afkDamageDealt = jsonValue.getFloat("d", 0f);
    }

    /**
     * Zeroes all three totals in memory only; they reach a save the next time write is called.
     */
    public void resetFightAfkStats() {
        afkWavesCompleted = 0;
        afkKills = 0;
        afkDamageDealt = 0;
    }
}
