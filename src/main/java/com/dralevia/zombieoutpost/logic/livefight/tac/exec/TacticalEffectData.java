/*
 * Holds the effect settings read from an effect json block, which ExecutorDataFactory attaches to
 * executor data, with a default for each key.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Locale;

public class TacticalEffectData implements Json.Serializable {
    private String effect;
    private FxType fxType;
    private TacticalEffectSelectType selectType;
    private float alpha;
    private boolean singular;
    private ActivationEvent activationEvent;
    private String sfxName;

    public String getEffect() {
        return effect;
    }

    public FxType getFxType() {
        return fxType;
    }

    public TacticalEffectSelectType getSelectType() {
        return selectType;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isSingular() {
        return singular;
    }

    public ActivationEvent getActivationEvent() {
        return activationEvent;
    }

    public String getSfxName() {
        return sfxName;
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        // A missing "name" leaves effect null, which ExecutorDataFactory logs; a missing "sfxName"
        // also leaves that field null.
        this.effect = jsonValue.getString("name", null);
        this.selectType = TacticalEffectSelectType.fromName(jsonValue.getString("type", null));
        this.alpha = jsonValue.getFloat("alpha", 0.0f);
        // Absent keys default to alpha 0 and singular true.
        this.singular = jsonValue.getBoolean("singular", true);
        // fxType and event are uppercased before Enum.valueOf, so "spine" or "effect" match;
        // absent keys fall back to VFX and LAYER_START, and any other unknown value throws
        // IllegalArgumentException.
        this.fxType = FxType.valueOf(jsonValue.getString("fxType", FxType.VFX.name()).toUpperCase(Locale.US));
        this.activationEvent = ActivationEvent.valueOf(jsonValue.getString("event", ActivationEvent.LAYER_START.name()).toUpperCase(Locale.US));
        this.sfxName = jsonValue.getString("sfxName", null);
    }

    public enum FxType {
        VFX,
        SPINE
    }

    public enum ActivationEvent {
        LAYER_START,
        EFFECT
    }
}
