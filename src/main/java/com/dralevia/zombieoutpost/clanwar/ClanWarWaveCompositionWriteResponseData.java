/*
 * Parses the reply to a wave composition write down to a single accepted flag. The raw JSON goes
 * through ClanWarJsonUtils.unwrapData first; a null result or a missing accepted key leaves the
 * flag false, the same as after reset.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarWaveCompositionWriteResponseData extends ADataModel {
    private boolean accepted;

    public void setAccepted(boolean accepted) { this.accepted = accepted; }

    public boolean isAccepted() { return accepted; }

    @Override
    public void load(JsonValue jsonValue) {
        reset();
        JsonValue data = ClanWarJsonUtils.unwrapData(jsonValue);
        if (data == null) return;
        accepted = data.getBoolean("accepted", false);
    }

    @Override
    public void reset() {
        super.reset();
        accepted = false;
    }
}
