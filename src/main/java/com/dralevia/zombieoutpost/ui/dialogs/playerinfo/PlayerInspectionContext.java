/*
 * Holds one player's fight data, fixed at construction and possibly null, so callers can check
 * hasFightData before using it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.dralevia.zombieoutpost.data.arena.IFightData;

public class PlayerInspectionContext {

    private final IFightData fightData;

    public IFightData getFightData() {
        return fightData;
    }

    public PlayerInspectionContext(IFightData fightData) {
        this.fightData = fightData;
    }

    /**
     * @return true if fight data is present
     */
    public boolean hasFightData() {
        return fightData != null;
    }
}
