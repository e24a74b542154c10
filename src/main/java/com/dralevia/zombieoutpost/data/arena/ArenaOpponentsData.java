/*
 * Holds the current list of arena opponents, taking each entry from the libGDX pool and returning
 * it there on reset.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.network.ADataModel;

public class ArenaOpponentsData extends ADataModel {

    private final Array<ArenaPlayerData> opponents = new Array<>();

    public Array<ArenaPlayerData> getOpponents() {
        return opponents;
    }

    @Override
    public void load(JsonValue data) {
        // reset returns the previous opponents to the pool, so reloading replaces the list and
        // recycles the old entries.
        reset();
        for (JsonValue opponentJsonVal : data.get("opponents")) {
            ArenaPlayerData arenaPlayerData = Pools.obtain(ArenaPlayerData.class);
            arenaPlayerData.load(opponentJsonVal);
            opponents.add(arenaPlayerData);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Each opponent is reset before Pools.free so a later obtain hands back a cleared object;
        // references taken from getOpponents must not be kept past this.
        for (ArenaPlayerData opponent : opponents) {
            opponent.reset();
            Pools.free(opponent);
        }
        opponents.clear();
    }

    /**
     * The copy is itself pooled and holds fresh per-opponent copies, so resetting one list leaves
     * the other's entries intact.
     */
    public ArenaOpponentsData copy() {
        ArenaOpponentsData data = Pools.obtain(ArenaOpponentsData.class);
        data.reset();

        Array<ArenaPlayerData> newOpponents = data.getOpponents();
        for (ArenaPlayerData opponent : opponents) {
            newOpponents.add(opponent.copy());
        }

        return data;
    }

    public void setFrom(ArenaOpponentsData opponentsData) {
        reset();

        for (ArenaPlayerData opponent : opponentsData.getOpponents()) {
            opponents.add(opponent.copy());
        }
    }
}
