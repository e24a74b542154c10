/*
 * Stores an ad-draw level and progress counter as "lvl" and "progress". read treats missing keys
 * as 0, the same state reset produces. incrementProgress changes only progress; the level moves
 * only through its setter.
 */
package com.dralevia.zombieoutpost.data.missions.save;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class AdDrawSaveData implements Json.Serializable {

	private int adDrawLevel;
	private int adDrawProgress;



	public void setAdDrawLevel(int adDrawLevel) {
		this.adDrawLevel = adDrawLevel;
	}

	public void setAdDrawProgress(int adDrawProgress) {
		this.adDrawProgress = adDrawProgress;
	}

	public int getAdDrawLevel() {
		return adDrawLevel;
	}

	public int getAdDrawProgress() {
		return adDrawProgress;
	}

	public void incrementProgress() {
		this.adDrawProgress += 1;
	}

	@Override
	public void write(Json json) {
		json.writeValue("lvl", adDrawLevel);
		json.writeValue("progress", adDrawProgress);
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		adDrawLevel = jsonData.getInt("lvl", 0);
		adDrawProgress = jsonData.getInt("progress", 0);
	}

	public void reset() {
		adDrawLevel = 0;
		adDrawProgress = 0;
	}
}
