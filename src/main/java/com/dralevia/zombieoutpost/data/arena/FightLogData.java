/*
 * Parses one arena battle record from JSON into flat fields and a nested opponent model. The same
 * opponent JSON feeds both the enemy name fields and that model. reset clears every field so the
 * instance can be refilled by a later load.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import lombok.Data;

@Data
public class FightLogData extends ADataModel {

    private String battleID;
    private float result;
    private long time;
    private int rankPointChange;
    private String enemyName;
    private String enemyCharName;
    /**
     * Final and created once, so load and reset refill this same instance rather than replacing
     * it.
     */
    private final ArenaPlayerData opponentData = new ArenaPlayerData();

    @Override
    public void load (JsonValue jsonData) {
        battleID = jsonData.getString("battleId");
        result = jsonData.getFloat("result");
        time = jsonData.getLong("time");
        rankPointChange = jsonData.getInt("rankPointChange");
        // This local shadows the field of the same name, which is why the nested model below is
        // reached through this.opponentData.
        final JsonValue opponentData = jsonData.get("opponentData");
        enemyName = opponentData.getString("username");
        // characterString is optional and falls back to "mason", while username has no default.
        enemyCharName = opponentData.getString("characterString", "mason");
        this.opponentData.load(opponentData);
    }

    @Override
    public void reset () {
        super.reset();
        battleID = null;
        result = 0;
        time = 0;
        rankPointChange = 0;
        enemyName = null;
        enemyCharName = null;
        opponentData.reset();
    }
}
