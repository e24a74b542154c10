/*
 * Holds the input for one clan fight: a wave layout for each team and a random seed, filled either
 * by the Builder or by reading JSON. The JSON form may be wrapped in an "inputJson" object.
 * Writing to JSON is a no-op.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import lombok.Getter;

public class ClanFightInput implements Json.Serializable {

    @Getter
    private ClanFightTeamLayout leftLayout;
    @Getter
    private ClanFightTeamLayout rightLayout;
    @Getter
    private String seed;

    /**
     * Requires that a left layout was set, either by read or by the builder.
     */
    public Array<ClanFightWave> getLeftTeam() {
        return leftLayout.getWaves();
    }

    public Array<ClanFightWave> getRightTeam() {
        return rightLayout.getWaves();
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void write(Json json) {
        // No writing needed, this class is used for deserialzation only
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // When the payload is wrapped, the "inputJson" child replaces it and the remaining keys
        // are read from that child.
        if (jsonData.has("inputJson")) {
            JsonValue inputJson = jsonData.get("inputJson");
            jsonData = inputJson;
        }

        seed = jsonData.getString("seed");

        leftLayout = new ClanFightTeamLayout();
        // Fresh layouts are created on each read, because a layout appends waves and would
        // otherwise mix in data from a previous read.
        leftLayout.read(json, jsonData.get("left"));

        rightLayout = new ClanFightTeamLayout();
        rightLayout.read(json, jsonData.get("right"));
    }

    /**
     * Assigns fields directly with no validation, so any part left unset stays null in the built
     * input.
     */
    public static class Builder {

        private ClanFightTeamLayout leftLayout;
        private ClanFightTeamLayout rightLayout;
        private String seed;

        public Builder leftLayout(ClanFightTeamLayout leftLayout) {
            this.leftLayout = leftLayout;
            return this;
        }

        public Builder rightLayout(ClanFightTeamLayout rightLayout) {
            this.rightLayout = rightLayout;
            return this;
        }

        public Builder seed(String seed) {
            this.seed = seed;
            return this;
        }

        public ClanFightInput build() {
            ClanFightInput input = new ClanFightInput();
            input.leftLayout = leftLayout;
            input.rightLayout = rightLayout;
            input.seed = seed;
            return input;
        }

    }

}
