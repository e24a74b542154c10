/*
 * Parses a network response carrying a wave composition. load resets, passes the raw JSON through
 * ClanWarJsonUtils.unwrapData and keeps the waveComposition child node as it is; a null unwrap
 * result or an absent key leaves the field null.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarWaveCompositionResponseData extends ADataModel {
    private JsonValue waveComposition;

    public void setWaveComposition(JsonValue waveComposition) { this.waveComposition = waveComposition; }

    public JsonValue getWaveComposition() { return waveComposition; }

    @Override
    public void load(JsonValue jsonValue) {
        reset();
        JsonValue data = ClanWarJsonUtils.unwrapData(jsonValue);
        if (data == null) return;
        waveComposition = data.get("waveComposition");
    }

    @Override
    public void reset() {
        super.reset();
        waveComposition = null;
    }
}
