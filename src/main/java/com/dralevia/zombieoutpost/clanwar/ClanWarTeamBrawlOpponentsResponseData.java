/*
 * Parses the team brawl opponents response: it unwraps the payload, then reads a state string and
 * an ordered list of opponent entries into a container that is reused across loads.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarTeamBrawlOpponentsResponseData extends ADataModel {

    private final Array<ClanWarTeamBrawlOpponentData> opponents = new Array<>();
    private String state;

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public Array<ClanWarTeamBrawlOpponentData> getOpponents() {
        return opponents;
    }

    @Override
    public void load(JsonValue json) {
        reset();
        // Reset runs before unwrapping, so a null payload leaves an empty list and a null state,
        // not entries from an earlier load.
        JsonValue data = ClanWarJsonUtils.unwrapData(json);
        if(data == null) {
            return;
        }

        state = ClanWarJsonUtils.getString(data, "state");
        JsonValue opponentsJson = data.get("opponents");
        if(opponentsJson != null) {
            // Walks the array's linked children in order and loads a new opponent object for each
            // child, so list order matches the response.
            for(JsonValue opponentJson = opponentsJson.child; opponentJson != null; opponentJson = opponentJson.next) {
                ClanWarTeamBrawlOpponentData opponentData = new ClanWarTeamBrawlOpponentData();
                opponentData.load(opponentJson);
                opponents.add(opponentData);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        state = null;
        // clear only drops the references; the removed opponents are not returned to any pool
        // here.
        opponents.clear();
    }
}
