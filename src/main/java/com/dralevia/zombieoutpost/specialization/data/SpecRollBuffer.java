/*
 * Holds one pending specialization roll: a stat, its value and a quality index. These are saved
 * under the short keys "s", "v" and "q". getQuality looks the index up in the configured list of
 * roll qualities.
 */
package com.dralevia.zombieoutpost.specialization.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;

public class SpecRollBuffer implements Json.Serializable {

    private MStat stat;
    private float value;
    private int qualityIndex;

    public void setQualityIndex(int value) {
        qualityIndex = value;
    }

    public void setStat(MStat value) {
        stat = value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    // -------------------------

    public MStat getStat() {
        return stat;
    }

    public float getValue() {
        return value;
    }

    public int getQualityIndex() {
        return qualityIndex;
    }


    // ----------------------------------------------------
    // JSON
    // ----------------------------------------------------

    @Override
    public void write(Json json) {
        json.writeValue("s", stat);
        json.writeValue("v", value);
        json.writeValue("q", qualityIndex);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // A missing "s" key leaves the stat as it was, while "v" and "q" fall back to 0. Reading
        // into a reused buffer can therefore keep an earlier stat.
        String statStr = jsonData.getString("s", null);
        if(statStr != null) {
            stat = MStat.fromId(statStr);
        }
        value = jsonData.getFloat("v", 0f);
        qualityIndex = jsonData.getInt("q", 0);
    }

    // ----------------------------------------------------

    public boolean isEmpty() {
        // A value of exactly 0 counts as empty even when a stat is set.
        return stat == null || value == 0;
    }

    public void clear() {
        stat = null;
        value = 0;
        qualityIndex = 0;
    }

    public SpecRollQuality getQuality() {
        // qualityIndex must be a valid position in the loaded quality list; the libGDX Array get
        // throws for an index past its size.
        return SpecializationManager.getConfig().getRollQualities().get(qualityIndex);
    }
}
