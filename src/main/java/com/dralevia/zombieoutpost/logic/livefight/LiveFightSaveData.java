/*
 * Holds the saved live-fight state: current adventure progress (location, level, encounter, wave),
 * an all-time-high tuple of the same four values, and the active quest and campaign state. Each
 * progress setter, and read after loading, reruns a high-water check that replaces the whole high
 * tuple when current progress ranks above it, comparing location first and wave last.
 * Serialization uses libGDX Json with short keys, and read falls back to defaults for missing keys
 * so a save lacking them still loads. The nested class stores one active quest's ids, state,
 * counter and string runtime data.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.protectedint.ProtectedLong;

/**
 * Adventure progress and quest campaign state for live fights.
 */
public class LiveFightSaveData implements Json.Serializable {

	/**
	 * The setters for these four refresh the all-time high, while read assigns them directly and
	 * then refreshes once.
	 */
	private int location;
	private int level;
	private int encounter;
	private int wave;

	private int allTimeHighLocation;
	private int allTimeHighLevel;
	private int allTimeHighEncounter;
	private int allTimeHighWave;

	private boolean looping;

	/**
	 * Set to -1 by reset and when the key is missing from a save.
	 */
	private int maxWaveSeenInCurrentEncounter;
	private int retryShovelsGrantedSinceChallenge;

	private LFQuestRuntimeSaveData activeQuestData;
	private final Array<String> recentQuestTypeIds = new Array<>();
	private String activeCampaignId;
	private String activeCampaignCursor;
	private final ObjectSet<String> claimedQuestIds = new ObjectSet<>();

	private final ProtectedLong lastCollectedTime = new ProtectedLong();

	public void setActiveCampaignCursor (String activeCampaignCursor) {
		this.activeCampaignCursor = activeCampaignCursor;
	}

	public void setActiveCampaignId (String activeCampaignId) {
		this.activeCampaignId = activeCampaignId;
	}

	public void setActiveQuestData (LFQuestRuntimeSaveData activeQuestData) {
		this.activeQuestData = activeQuestData;
	}

	public void setAllTimeHighEncounter (int allTimeHighEncounter) {
		this.allTimeHighEncounter = allTimeHighEncounter;
	}

	public void setAllTimeHighLevel (int allTimeHighLevel) {
		this.allTimeHighLevel = allTimeHighLevel;
	}

	public void setAllTimeHighLocation (int allTimeHighLocation) {
		this.allTimeHighLocation = allTimeHighLocation;
	}

	public void setAllTimeHighWave (int allTimeHighWave) {
		this.allTimeHighWave = allTimeHighWave;
	}

	public void setLooping (boolean looping) {
		this.looping = looping;
	}

	public void setMaxWaveSeenInCurrentEncounter (int maxWaveSeenInCurrentEncounter) {
		this.maxWaveSeenInCurrentEncounter = maxWaveSeenInCurrentEncounter;
	}

	public void setRetryShovelsGrantedSinceChallenge (int retryShovelsGrantedSinceChallenge) {
		this.retryShovelsGrantedSinceChallenge = retryShovelsGrantedSinceChallenge;
	}

	public int getLocation () {
		return location;
	}

	public int getLevel () {
		return level;
	}

	public int getEncounter () {
		return encounter;
	}

	public int getWave () {
		return wave;
	}

	public int getAllTimeHighLocation () {
		return allTimeHighLocation;
	}

	public int getAllTimeHighLevel () {
		return allTimeHighLevel;
	}

	public int getAllTimeHighEncounter () {
		return allTimeHighEncounter;
	}

	public int getAllTimeHighWave () {
		return allTimeHighWave;
	}

	public boolean isLooping () {
		return looping;
	}

	public int getMaxWaveSeenInCurrentEncounter () {
		return maxWaveSeenInCurrentEncounter;
	}

	public int getRetryShovelsGrantedSinceChallenge () {
		return retryShovelsGrantedSinceChallenge;
	}

	public LFQuestRuntimeSaveData getActiveQuestData () {
		return activeQuestData;
	}

	public Array<String> getRecentQuestTypeIds () {
		return recentQuestTypeIds;
	}

	public String getActiveCampaignId () {
		return activeCampaignId;
	}

	public String getActiveCampaignCursor () {
		return activeCampaignCursor;
	}

	public ObjectSet<String> getClaimedQuestIds () {
		return claimedQuestIds;
	}

	@Override
	public void write (Json json) {
		// Read looks up these same strings, so changing a key on one side only drops that value to
		// its default on load. The nested class also uses st, but it is written as its own object,
		// so the two keys do not clash.
		json.writeValue("loc", location);
		json.writeValue("lvl", level);
		json.writeValue("st", encounter);
		json.writeValue("w", wave);
		json.writeValue("hloc", allTimeHighLocation);
		json.writeValue("hlvl", allTimeHighLevel);
		json.writeValue("hst", allTimeHighEncounter);
		json.writeValue("hw", allTimeHighWave);
		json.writeValue("l", looping);
		json.writeValue("maxw", maxWaveSeenInCurrentEncounter);
		json.writeValue("rsg", retryShovelsGrantedSinceChallenge);
		json.writeValue("lct", lastCollectedTime.get());
		// Written with its class so read can restore it through readValue; a null active quest is
		// written as a null value.
		json.writeValue("lfq2q", activeQuestData, LFQuestRuntimeSaveData.class);
		json.writeArrayStart("lfq2r");
		for (String questTypeId: recentQuestTypeIds) {
			json.writeValue(questTypeId);
		}
		json.writeArrayEnd();
		json.writeValue("lfq2c", activeCampaignId);
		json.writeValue("lfq2cc", activeCampaignCursor);
		json.writeArrayStart("lfq2claimed");
		for (String questId: claimedQuestIds) {
			json.writeValue(questId);
		}
		json.writeArrayEnd();
	}

	@Override
	public void read (Json json, JsonValue jsonData) {
		location = jsonData.getInt("loc", 0);
		level = jsonData.getInt("lvl", 0);
		encounter = jsonData.getInt("st", 0);
		wave = jsonData.getInt("w", 0);

		// Each missing high key defaults to the current value just read. The refresh below then
		// lifts the high if the loaded current progress ranks above the loaded high.
		allTimeHighLocation = jsonData.getInt("hloc", location);
		allTimeHighLevel = jsonData.getInt("hlvl", level);
		allTimeHighEncounter = jsonData.getInt("hst", encounter);
		allTimeHighWave = jsonData.getInt("hw", wave);
		updateAllTimeHighAdventureProgressIfNeeded();

		looping = jsonData.getBoolean("l", false);
		maxWaveSeenInCurrentEncounter = jsonData.getInt("maxw", -1);
		retryShovelsGrantedSinceChallenge = jsonData.getInt("rsg", 0);
		lastCollectedTime.set(jsonData.getLong("lct", 0L));
		// jsonData.get returns null when lfq2q is absent, and libGDX readValue returns null for
		// null data, which leaves no active quest.
		activeQuestData = json.readValue(LFQuestRuntimeSaveData.class, jsonData.get("lfq2q"));

		// Cleared first so that reading into a reused instance keeps no old entries. A missing or
		// non-array value leaves the list empty, and null entries are skipped.
		recentQuestTypeIds.clear();
		JsonValue recentQuestsJson = jsonData.get("lfq2r");
		if (recentQuestsJson != null && recentQuestsJson.isArray()) {
			for (JsonValue childJson = recentQuestsJson.child; childJson != null; childJson = childJson.next) {
				String questTypeId = childJson.asString();
				if (questTypeId != null) {
					recentQuestTypeIds.add(questTypeId);
				}
			}
		}

		activeCampaignId = jsonData.getString("lfq2c", null);
		activeCampaignCursor = jsonData.getString("lfq2cc", null);
		// Handled like the recent list, but into a set, so a repeated id is kept once.
		claimedQuestIds.clear();
		JsonValue claimedQuestJson = jsonData.get("lfq2claimed");
		if (claimedQuestJson != null && claimedQuestJson.isArray()) {
			for (JsonValue childJson = claimedQuestJson.child; childJson != null; childJson = childJson.next) {
				String questId = childJson.asString();
				if (questId != null) {
					claimedQuestIds.add(questId);
				}
			}
		}
	}

	public long getLastCollectedTime () {
		return lastCollectedTime.get();
	}

	public void setLastCollectedTime (long lastCollectedTime) {
		this.lastCollectedTime.set(lastCollectedTime);
	}

	/**
	 * Returns progress, highs and quest state to their defaults, with the max-wave marker at -1;
	 * lastCollectedTime is left as it is.
	 */
	public void reset () {
		location = 0;
		level = 0;
		encounter = 0;
		maxWaveSeenInCurrentEncounter = -1;
		retryShovelsGrantedSinceChallenge = 0;
		wave = 0;
		allTimeHighLocation = 0;
		allTimeHighLevel = 0;
		allTimeHighEncounter = 0;
		allTimeHighWave = 0;
		looping = false;
		activeQuestData = null;
		recentQuestTypeIds.clear();
		activeCampaignId = null;
		activeCampaignCursor = null;
		claimedQuestIds.clear();
	}

	/**
	 * Each progress setter stores its value and then refreshes the all-time high.
	 */
	public void setLocation (int location) {
		this.location = location;
		updateAllTimeHighAdventureProgressIfNeeded();
	}

	public void setLevel (int level) {
		this.level = level;
		updateAllTimeHighAdventureProgressIfNeeded();
	}

	public void setEncounter (int encounter) {
		this.encounter = encounter;
		updateAllTimeHighAdventureProgressIfNeeded();
	}

	public void setWave (int wave) {
		this.wave = wave;
		updateAllTimeHighAdventureProgressIfNeeded();
	}

	/**
	 * Copies all four current values only when current progress ranks strictly above the high. The
	 * tuple moves as a whole: with high (2,3,4,5) and current (2,4,0,0), level 4 beats 3, so the
	 * high becomes (2,4,0,0) even though encounter and wave drop. Equal progress leaves it
	 * unchanged.
	 */
	private void updateAllTimeHighAdventureProgressIfNeeded () {
		if (compareAdventureProgress(
				location,
				level,
				encounter,
				wave,
				allTimeHighLocation,
				allTimeHighLevel,
				allTimeHighEncounter,
				allTimeHighWave
		) > 0) {
			allTimeHighLocation = location;
			allTimeHighLevel = level;
			allTimeHighEncounter = encounter;
			allTimeHighWave = wave;
		}
	}

	/**
	 * Compares Adventure progress, where the wave is the 4th priority,
	 * the encounter is the 3rd, then the level, then the location being the highest priority.
	 * @return positive number if left side is bigger
	 */
	private static int compareAdventureProgress (
			int leftLocation,
			int leftLevel,
			int leftEncounter,
			int leftWave,
			int rightLocation,
			int rightLevel,
			int rightEncounter,
			int rightWave
	) {
		// For example, (1,0,0,0) against (0,9,9,9) returns a positive value at the location check,
		// before the later fields are compared.
		if (leftLocation != rightLocation) {
			return Integer.compare(leftLocation, rightLocation);
		}
		if (leftLevel != rightLevel) {
			return Integer.compare(leftLevel, rightLevel);
		}
		if (leftEncounter != rightEncounter) {
			return Integer.compare(leftEncounter, rightEncounter);
		}
		return Integer.compare(leftWave, rightWave);
	}

	/**
	 * Saved runtime state of one active quest. Its string fields may be null, and runtimeData
	 * holds string pairs; write and read both skip entries with a null key or value.
	 */
	public static class LFQuestRuntimeSaveData implements Json.Serializable {
		private String instanceId;
		private String questId;
		private String campaignId;
		private String campaignTemplateId;
		private String typeId;
		private String templateJson;
		private String state;
		/**
		 * Starts as BigNumber.make(), and read restores that default when ctr is missing;
		 * setCounter stores the reference it is given.
		 */
		private BigNumber counter = BigNumber.make();
		private final ObjectMap<String, String> runtimeData = new ObjectMap<>();

		public void setCampaignId (String campaignId) {
			this.campaignId = campaignId;
		}

		public void setCampaignTemplateId (String campaignTemplateId) {
			this.campaignTemplateId = campaignTemplateId;
		}

		public void setCounter (BigNumber counter) {
			this.counter = counter;
		}

		public void setInstanceId (String instanceId) {
			this.instanceId = instanceId;
		}

		public void setQuestId (String questId) {
			this.questId = questId;
		}

		public void setState (String state) {
			this.state = state;
		}

		public void setTemplateJson (String templateJson) {
			this.templateJson = templateJson;
		}

		public void setTypeId (String typeId) {
			this.typeId = typeId;
		}

		public String getInstanceId () {
			return instanceId;
		}

		public String getQuestId () {
			return questId;
		}

		public String getCampaignId () {
			return campaignId;
		}

		public String getCampaignTemplateId () {
			return campaignTemplateId;
		}

		public String getTypeId () {
			return typeId;
		}

		public String getTemplateJson () {
			return templateJson;
		}

		public String getState () {
			return state;
		}

		public BigNumber getCounter () {
			return counter;
		}

		public ObjectMap<String, String> getRuntimeData () {
			return runtimeData;
		}

		@Override
		public void write (Json json) {
			json.writeValue("iid", instanceId);
			json.writeValue("qid", questId);
			json.writeValue("cid", campaignId);
			json.writeValue("tid", campaignTemplateId);
			json.writeValue("type", typeId);
			json.writeValue("json", templateJson);
			json.writeValue("st", state);
			json.writeValue("ctr", counter);
			// Written as a nested object whose field names are the map keys.
			json.writeObjectStart("rd");
			for (ObjectMap.Entry<String, String> entry: runtimeData) {
				if (entry.key == null || entry.value == null) {
					continue;
				}
				json.writeValue(entry.key, entry.value);
			}
			json.writeObjectEnd();
		}

		@Override
		public void read (Json json, JsonValue jsonData) {
			instanceId = jsonData.getString("iid", null);
			questId = jsonData.getString("qid", null);
			campaignId = jsonData.getString("cid", null);
			campaignTemplateId = jsonData.getString("tid", null);
			typeId = jsonData.getString("type", null);
			templateJson = jsonData.getString("json", null);
			state = jsonData.getString("st", null);
			// A missing ctr makes readValue return null, so the counter falls back to a fresh
			// BigNumber.
			BigNumber parsedCounter = json.readValue(BigNumber.class, jsonData.get("ctr"));
			counter = parsedCounter == null ? BigNumber.make() : parsedCounter;
			runtimeData.clear();
			JsonValue runtimeDataJson = jsonData.get("rd");
			// A missing or non-object rd leaves the map empty after the clear above.
			if (runtimeDataJson != null && runtimeDataJson.isObject()) {
				for (JsonValue childJson = runtimeDataJson.child; childJson != null; childJson = childJson.next) {
					String key = childJson.name;
					String value = childJson.asString();
					if (key == null || value == null) {
						continue;
					}
					runtimeData.put(key, value);
				}
			}
		}
	}
}
