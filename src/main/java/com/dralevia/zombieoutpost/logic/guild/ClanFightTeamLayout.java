/*
 * Parses one team's waves from JSON, building fight data for each fighter entry. The input is
 * either an object with a "waves" array or the bare array itself.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.arena.PlayerFightData;

import lombok.Getter;

public class ClanFightTeamLayout implements Json.Serializable{

    @Getter
    private final Array<ClanFightWave> waves = new Array<>();

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Each read appends to the existing waves list without clearing it.
        JsonValue wavesArray = jsonData.has("waves") ? jsonData.get("waves") : jsonData;

        for (JsonValue waveData : wavesArray) {
            ClanFightWave wave = parseWave(waveData);
            waves.add(wave);
        }
    }

    private ClanFightWave parseWave(JsonValue jsonData) {
        ClanFightWave wave = new ClanFightWave();

        // Each entry in a wave loads both general and military gear data before the fight data is
        // generated, and fighters keep their JSON order.
        for (JsonValue value : jsonData) {
            PlayerFightData fightData = new PlayerFightData();
            fightData.getGeneralData().load(value);
            fightData.getMilitaryGearData().load(value);

            IFightData iFightData = fightData.generateFightData();
            wave.getWaveFighters().add(iFightData);
        }

        return wave;
    }
}
