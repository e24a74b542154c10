/*
 * A request body describing a finished arena fight, written to JSON by hand through the
 * Json.Serializable interface. The five fields before fightSnapshot are always written, including
 * any null strings.
 */
package com.dralevia.zombieoutpost.data.arena.request;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class ArenaFightRequestModel implements Json.Serializable {
    public float fightResult;
    public String opponentGameAccountId;
    public String myPower;
    public String opponentPower;
    public boolean botFight;

    public String fightSnapshot;

    @Override
    public void write(Json json) {
        json.writeValue("fightResult", fightResult);
        json.writeValue("opponentGameAccountId", opponentGameAccountId);
        json.writeValue("myPower", myPower);
        json.writeValue("opponentPower", opponentPower);
        json.writeValue("botFight", botFight);
        // The snapshot key is left out completely when the value is null or empty, instead of
        // being written as null or "".
        if (fightSnapshot != null && !fightSnapshot.isEmpty()) {
            json.writeValue("fightSnapshot", fightSnapshot);
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {

    }
}
