/*
 * Holds one encounter's waves, read in order from the JSON waves array. The last wave read is
 * flagged as the boss wave, so getBossWave returns it unless the flags are changed later.
 */
package com.dralevia.zombieoutpost.logic.livefight.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class LFightEncounterData implements Json.Serializable{

	private Array<LFightWaveData> waves = new Array<>();

	public LFightEncounterData() {

	}


	public Array<LFightWaveData> getWaves () {
		return waves;
	}

	public LFightWaveData getBossWave () {
		for (LFightWaveData wave : waves) {
			if (wave.isBossWave()) {
				return wave;
			}
		}
		return null;
	}

	public LFightWaveData getWave (int waveId) {
		// Clamps into range: with 3 waves, id 7 gives wave 2 and -1 gives wave 0; with no waves
		// the index is 0 and Array.get throws.
		int clamp = Math.max(0, Math.min(waveId, waves.size -1));
		return waves.get(clamp);
	}

	public int getWaveCount () {
		return waves.size;
	}

	@Override
	public void write (Json json) {
		// Not used
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {

		// Clearing first makes a repeated read replace the waves instead of appending to them.
		waves.clear();

		// A missing waves key makes get return null and this line throw; an empty array leaves
		// waves empty, and the closing peek then throws.
		JsonValue wavesArrayValues = jsonValue.get("waves").child;
		while (wavesArrayValues != null) {
			LFightWaveData waveData = json.readValue(LFightWaveData.class, wavesArrayValues);
			waves.add(waveData);
			wavesArrayValues = wavesArrayValues.next;
		}

		// we mark the last wave as the boss wave
		waves.peek().setBossWave(true);
	}
}
