/*
 * Describes one live-fight wave as read from compact JSON keys: its type, enemy count, optional
 * cinematics and conversations, visual settings, per-stat values and nested minion waves, each of
 * which is parsed recursively as its own LFightWaveData. Only read fills the fields, apart from
 * type and bossWave, which have setters; LFightEncounterData sets bossWave on its last wave.
 * equals and getWaveHash each cover a different subset of the fields.
 */
package com.dralevia.zombieoutpost.logic.livefight.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.WaveType;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Locale;
import java.util.Objects;

public class LFightWaveData implements Json.Serializable {

	/**
	 * visId used when the JSON gives none.
	 */
	public static final String CHARACTER_NAME_FALLBACK = "zombie";

	private WaveType type;

	private int enemiesAmount;

	private Array<LFightWaveData> minionWaves;

	private String defeatAnim;

	private String startCinematic;

	private String endCinematic;

	private String startConvo;

	private String endConvo;

	private boolean endConvoInterrupting;

	private boolean startConvoInterrupting;

	private boolean bossWave;

	private float visualScale;

	private String visId;

	private boolean randomiseSkins;

	/**
	 * Always REGULAR; it is not read from JSON.
	 */
	private final LiveFighter.FighterType fighterType = LiveFighter.FighterType.REGULAR;

	private final ObjectFloatMap<MStat> stats = new ObjectFloatMap<>();

	/**
	 * Stats absent from the JSON read as 0.
	 */
	public float getStat (MStat stat) {
		return stats.get(stat, 0);
	}

	public ObjectFloatMap.Entries<MStat> getStats () {
		return stats.entries();
	}

	public WaveType getType() {
		return type;
	}

	public void setType(WaveType type) {
		this.type = type;
	}

	public int getEnemiesAmount() {
		return enemiesAmount;
	}

	public Array<LFightWaveData> getMinionWaves() {
		return minionWaves;
	}

	public String getDefeatAnim() {
		return defeatAnim;
	}

	public String getStartCinematic() {
		return startCinematic;
	}

	public String getEndCinematic() {
		return endCinematic;
	}

	public String getStartConvo() {
		return startConvo;
	}

	public String getEndConvo() {
		return endConvo;
	}

	public boolean isEndConvoInterrupting() {
		return endConvoInterrupting;
	}

	public boolean isStartConvoInterrupting() {
		return startConvoInterrupting;
	}

	public boolean isBossWave() {
		return bossWave;
	}

	public void setBossWave(boolean bossWave) {
		this.bossWave = bossWave;
	}

	public float getVisualScale() {
		return visualScale;
	}
	public String getVisId() {
		return visId;
	}

	public boolean isRandomiseSkins() {
		return randomiseSkins;
	}

	public LiveFighter.FighterType getFighterType() {
		return fighterType;
	}

	@Override
	public void write(Json json) {
		//Don't need
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// type is required: a missing key leaves null and toUpperCase throws, and an unknown name
		// makes valueOf throw. Locale.US keeps the upper-casing independent of the device locale,
		// so "melee" maps to MELEE everywhere.
		type = WaveType.valueOf(jsonData.getString("type", null).toUpperCase(Locale.US));
		// "c" holds the enemy count, which is 1 when absent.
		enemiesAmount = jsonData.getInt("c", 1);

		startCinematic = jsonData.getString("cinStart", null);
		endCinematic = jsonData.getString("cinEnd", null);
		startConvo = jsonData.getString("convStart", null);
		endConvo = jsonData.getString("convEnd", null);
		defeatAnim = jsonData.getString("bossDefeatAnim", null);

		// Always replaced with a fresh array, so after read it is never null, only possibly empty.
		minionWaves = new Array<>();
		// minionWave may hold either one wave object or an array of them; any other value kind is
		// ignored.
		JsonValue minions = jsonData.get("minionWave");
		if(minions != null) {
			if(minions.isArray()) {
				JsonValue value = minions.child;
				while (value != null) {
					LFightWaveData data = json.readValue(LFightWaveData.class, value);
					minionWaves.add(data);
					value = value.next;
				}
			} else if (minions.isObject()) {
				LFightWaveData data = json.readValue(LFightWaveData.class, minions);
				minionWaves.add(data);
			}
		}

		// Absent keys fall back to scale 1, to interrupting conversations and to randomised skins.
		visualScale = jsonData.getFloat("scl", 1f);
		endConvoInterrupting = jsonData.getBoolean("convEndInterrupt", true);
		startConvoInterrupting = jsonData.getBoolean("convStartInterrupt", true);

		randomiseSkins = jsonData.getBoolean("rsk", true);
		visId = jsonData.getString("visId", CHARACTER_NAME_FALLBACK);

		// Each child of s is a stat name and its value; the name is upper-cased with
		// Locale.ENGLISH before lookup, so "atk" is looked up as ATK, and an unknown name throws.
		if (jsonData.has("s")) {
			JsonValue statsData = jsonData.get("s").child;
			while (statsData != null) {
				MStat key = MStat.valueOf(statsData.name.toUpperCase(Locale.ENGLISH));
				float val = statsData.asFloat();

				stats.put(key, val);

				statsData = statsData.next;
			}
		}
	}

	/**
	 * Only cinematics and conversations count here; defeatAnim, scale and stats do not.
	 */
	public boolean hasAnyVisuals() {
		return startCinematic != null || endCinematic != null || startConvo != null || endConvo != null;
	}

	/**
	 * Compares counts, flags, type, defeat animation, cinematics, conversations and visId; stats,
	 * scale, minion waves and interrupt flags play no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) return false;
		LFightWaveData that = (LFightWaveData) o;
		return enemiesAmount == that.enemiesAmount
				&& bossWave == that.bossWave
				&& randomiseSkins == that.randomiseSkins
				&& type == that.type
				&& Objects.equals(defeatAnim, that.defeatAnim)
				&& Objects.equals(startCinematic, that.startCinematic)
				&& Objects.equals(endCinematic, that.endCinematic)
				&& Objects.equals(startConvo, that.startConvo)
				&& Objects.equals(endConvo, that.endConvo)
				&& Objects.equals(visId, that.visId);
	}

	/**
	 * Mixes enemiesAmount, bossWave, randomiseSkins, visId and stat values; type, cinematics and
	 * conversations play no part. Example before visId: 5 enemies, a boss wave and no skin
	 * randomising give 36, then 1117, then 34627.
	 */
	public long getWaveHash () {
		long result = 1;
		result = 31 * result + enemiesAmount;
		result = 31 * result + (bossWave ? 1 : 0);
		result = 31 * result + (randomiseSkins ? 1 : 0);

		result = (result * 31 + (visId != null ? visId.hashCode() : 0));

		// stat values are summed so the hash does not depend on map iteration order
		long statsHash = 0;
		// Only each value's float bits enter the sum; the stat keys are not hashed.
		for (ObjectFloatMap.Entry<MStat> stat : stats) {
			statsHash += Float.floatToIntBits(stat.value);
		}

		return result * 31 + statsHash;
	}

	/**
	 * type is null until read or setType has run, and then both checks return false.
	 */
	public boolean isMelee () {
		return type == WaveType.MELEE;
	}

	public boolean isRanged () {
		return type == WaveType.RANGED;
	}
}
