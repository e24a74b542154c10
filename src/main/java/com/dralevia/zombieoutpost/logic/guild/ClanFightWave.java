/*
 * Holds the fighters of one wave in a mutable list that callers fill through the getter.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.arena.IFightData;

public class ClanFightWave {

    private final Array<IFightData> waveFighters = new Array<>(8);

    public ClanFightWave() {
    }

    public Array<IFightData> getWaveFighters() {
        return waveFighters;
    }
}
