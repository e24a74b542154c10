/*
 * Combines general, military gear, peaceful gear and guild sections into one player model, and
 * each section is exposed through its getter. load passes the same JSON object to the first three
 * sections, and reset clears all four. A static block registers a factory for this class with
 * Pooling.DATA_POOL.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class PlayerInfoData extends ADataModel implements IPlayerInfoData {

    private final PlayerGeneralData generalData = new PlayerGeneralData();
    private final PlayerMilitaryData militaryGearData = new PlayerMilitaryData();
    private final PlayerPeacefulGearData peacefulGearData = new PlayerPeacefulGearData();
    private final PlayerGuildData guildData = new PlayerGuildData();

    @Override
    public PlayerGeneralData getGeneralData () {
        return generalData;
    }

    @Override
    public PlayerMilitaryData getMilitaryGearData () {
        return militaryGearData;
    }

    @Override
    public PlayerPeacefulGearData getPeacefulGearData () {
        return peacefulGearData;
    }

    public PlayerGuildData getGuildData () {
        return guildData;
    }

    @Override
    public void load (JsonValue jsonData) {
        generalData.load(jsonData);
        militaryGearData.load(jsonData);
        peacefulGearData.load(jsonData);
        // Guild data is not read from this JSON. It is only cleared, so a clan from an earlier
        // load does not survive. It has to be filled separately through getGuildData.
        guildData.reset();
    }

    @Override
    public void reset () {
        super.reset();
        generalData.reset();
        militaryGearData.reset();
        peacefulGearData.reset();
        guildData.reset();
    }

    static {
        // Registration runs once, when the class is first initialized.
        Pooling.DATA_POOL.addPool(PlayerInfoData::new, PlayerInfoData.class);
    }

}
