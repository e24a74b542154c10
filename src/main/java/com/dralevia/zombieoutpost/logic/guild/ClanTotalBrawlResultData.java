/*
 * Carries a finished clan brawl as a network data model: the fight input and the id of the winning
 * guild.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.utils.MiscUtils;

public class ClanTotalBrawlResultData extends ADataModel {

    private ClanFightInput input;
    private String winnerGuildId;

    public void setInput(ClanFightInput input) {
        this.input = input;
    }

    public ClanFightInput getInput() {
        return input;
    }

    public void setWinnerGuildId(String winnerGuildId) {
        this.winnerGuildId = winnerGuildId;
    }
    public String getWinnerGuildId() {
        return winnerGuildId;
    }

    @Override
    public void load(JsonValue json) {
        input = new ClanFightInput();

        JsonValue inputNode = json.get("data");
        input.read(MiscUtils.json, inputNode.get("inputJson"));

        winnerGuildId = inputNode.getString("winnerGuildId");

    }
}
