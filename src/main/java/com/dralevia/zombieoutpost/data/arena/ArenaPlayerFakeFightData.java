/*
 * Adapts an ArenaFakePlayerData to the fight data type by passing over its peaceful gear, general
 * data and military gear.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.PlayerPeacefulGearData;

public class ArenaPlayerFakeFightData extends PlayerFightData implements IPlayerInfoData {

    private PlayerPeacefulGearData peacefulGearData;

    @Override
    public PlayerPeacefulGearData getPeacefulGearData() {
        return peacefulGearData;
    }

    public void setPeacefulGearData(PlayerPeacefulGearData peacefulGearData) {
        this.peacefulGearData = peacefulGearData;
    }

    /**
     * The peaceful gear object is stored as the same instance, so later changes to the fake
     * player's peaceful gear show here too.
     */
    public void setArenaFakePlayerData(ArenaFakePlayerData arenaFakePlayerData) {
        setPeacefulGearData(arenaFakePlayerData.getPeacefulGearData());
        setGeneralData(arenaFakePlayerData.getGeneralData());
        setMilitaryGearData(arenaFakePlayerData.getMilitaryGearData());
    }
}
