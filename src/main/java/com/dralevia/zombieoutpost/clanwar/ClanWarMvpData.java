/*
 * Pairs the MVP of the player's own side with the opponent's MVP. load creates a new
 * ClanWarMvpEntryData for "self" and for "opponent" only when that key holds a non-null value, so
 * either getter can return null.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarMvpData implements Pool.Poolable {

    private ClanWarMvpEntryData self;
    private ClanWarMvpEntryData opponent;

    public void setOpponent(ClanWarMvpEntryData opponent) {
        this.opponent = opponent;
    }

    public void setSelf(ClanWarMvpEntryData self) {
        this.self = self;
    }

    public ClanWarMvpEntryData getSelf() {
        return self;
    }

    public ClanWarMvpEntryData getOpponent() {
        return opponent;
    }

    public void load(JsonValue jsonValue) {
        reset();

        if (jsonValue == null) return;

        JsonValue selfValue = jsonValue.get("self");
        if (selfValue != null && !selfValue.isNull()) {
            self = new ClanWarMvpEntryData();
            self.load(selfValue);
        }

        JsonValue opponentValue = jsonValue.get("opponent");
        if (opponentValue != null && !opponentValue.isNull()) {
            opponent = new ClanWarMvpEntryData();
            opponent.load(opponentValue);
        }
    }

    @Override
    public void reset() {
        // Both entries are set to null rather than reset because each is optional and is rebuilt
        // by load.
        self = null;
        opponent = null;
    }

}
