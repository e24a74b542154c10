/*
 * Holds a player's military progress (levels, rank, booster, owned characters and skins, and seven
 * save-data sections) and derives combat stats and power from it. load reads each value from a
 * JSON save. It then bundles the owned ids and save sections into fresh fight data through
 * generateFightData, runs the fight balance formulas on it, and caches the final stats, raw stats
 * and power. reset returns the fields to their defaults. The stat maps and power change only in
 * load (and the maps are also cleared in reset), so edits made through the getters do not show in
 * them until the next load.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;

public class PlayerMilitaryData extends ADataModel {
	/**
	 * Single Json instance shared by every PlayerMilitaryData and passed to each save section's
	 * read; the static block below makes it skip fields it has no match for.
	 */
	private static final Json json = new Json();
	static {
		json.setIgnoreUnknownFields(true);
	}

	private float missionLevel;
	/**
	 * Defaults to -1 rather than 0, both when the key is missing in load and after reset.
	 */
	private float adventureLevel;
	private int rank;
	private int rankPoints;
	private String booster;
	private final ObjectSet<String> ownedCharacters = new ObjectSet<>();
	private final ObjectSet<String> ownedSkins = new ObjectSet<>();

	//save data
	private final MilitaryGearSaveData militaryGearSaveData = new MilitaryGearSaveData();
	private final BooksSaveData booksSaveData = new BooksSaveData();
	private final FarmSaveData farmSaveData = new FarmSaveData();
	private final TacticalSaveData tacticalSaveData = new TacticalSaveData();
	private final PetsSaveData petsSaveData = new PetsSaveData();
	private final SpecializationSaveData specializationSaveData = new SpecializationSaveData();
	private final DronesSaveData dronesSaveData = new DronesSaveData();

	/**
	 * Final per-stat values from the last load, copied out of the computed fighter stats; rawStats
	 * holds the matching raw values.
	 */
	private final ObjectFloatMap<MStat> stats = new ObjectFloatMap<>();
	private final ObjectFloatMap<MStat> rawStats = new ObjectFloatMap<>();

	/**
	 * Combat power from the last load; it has no setter and is assigned only in load.
	 */
	private long power;
	public float getMissionLevel() {
		return missionLevel;
	}
	public void setMissionLevel(float level) {
		this.missionLevel = level;
	}

	public float getAdventureLevel() {
		return adventureLevel;
	}

	public void setAdventureLevel(float adventureLevel) {
		this.adventureLevel = adventureLevel;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRankPoints() {
		return rankPoints;
	}

	public void setRankPoints(int rankPoints) {
		this.rankPoints = rankPoints;
	}

	public String getBooster() {
		return booster;
	}

	public void setBooster(String booster) {
		this.booster = booster;
	}

	public ObjectSet<String> getOwnedCharacters() {
		return ownedCharacters;
	}

	public ObjectSet<String> getOwnedSkins() {
		return ownedSkins;
	}

	public MilitaryGearSaveData getMilitaryGearSaveData() {
		return militaryGearSaveData;
	}

	public BooksSaveData getBooksSaveData() {
		return booksSaveData;
	}

	public FarmSaveData getFarmSaveData() {
		return farmSaveData;
	}

	public TacticalSaveData getTacticalSaveData() {
		return tacticalSaveData;
	}

	public PetsSaveData getPetsSaveData() {
		return petsSaveData;
	}

	public SpecializationSaveData getSpecializationSaveData() {
		return specializationSaveData;
	}

	public DronesSaveData getDronesSaveData() {
		return dronesSaveData;
	}

	public ObjectFloatMap<MStat> getStats() {
		return stats;
	}

	public ObjectFloatMap<MStat> getRawStats() {
		return rawStats;
	}

	public long getPower() {
		return power;
	}

	/**
	 * A missing key falls back to a default: 0, except -1 for adventureLevel and null for booster.
	 * A save section whose key is absent is left as it was rather than reset. Stats are derived
	 * last, so they reflect the data just read.
	 */
	@Override
	public void load(JsonValue data) {
		rankPoints = data.getInt("rankPoints", 0);
		rank = data.getInt("rank", 0);
		missionLevel = data.getFloat("missionLevel", 0);
		adventureLevel = data.getFloat("adventureLevel", -1);
		booster = data.getString("booster", null);

		// JSON keys do not all match field names: herbsData feeds farmSaveData, specsData feeds
		// specializationSaveData, and characterData below feeds ownedCharacters.
		if (data.has("militaryGearData")) {
			militaryGearSaveData.read(json, data.get("militaryGearData"));
		}
		if (data.has("tacticalData")) {
			tacticalSaveData.read(json, data.get("tacticalData"));
		}
		if (data.has("booksData")) {
			booksSaveData.read(json, data.get("booksData"));
		}

		if (data.has("petsData")) {
			petsSaveData.read(json, data.get("petsData"));
		}

		if (data.has("herbsData")) {
			farmSaveData.read(json, data.get("herbsData"));
		}

		if (data.has("specsData")) {
			specializationSaveData.read(json, data.get("specsData"));
		}

		if (data.has("dronesData")) {
			dronesSaveData.read(json, data.get("dronesData"));
		}

		if (data.has("ownedSkins")) {
			JsonValue skins = data.get("ownedSkins");
			// A present key holding a non-array value is skipped; each array element is read as a
			// string id.
			if (skins != null && skins.isArray()) {
				for (JsonValue child = skins.child; child != null; child = child.next) {
					String id = child.asString();
					ownedSkins.add(id);
				}
			}
		}

		// Cleared first, so character ids from an earlier load do not survive a save that lacks
		// characterData.
		ownedCharacters.clear();
		if (data.has("characterData")) {
			JsonValue chars = data.get("characterData");
			if (chars != null && chars.isArray()) {
				for (JsonValue child = chars.child; child != null; child = child.next) {
					String id = child.asString();
					ownedCharacters.add(id);
				}
			}
		}

		// Built only after every section is read, because the fight data takes the current sets
		// and save sections.
		IFightData fightData = generateFightData();

		// Cleared so that stats absent from the new result do not linger from the previous load.
		this.stats.clear();
		this.rawStats.clear();

		FighterStats obtainStatsFromFightData = FightBalanceFormulas.obtainStatsFromFightData(fightData);
		// Power is computed from the same stats object before free is called on it below.
		power = FightBalanceFormulas.calculatePower(obtainStatsFromFightData);

		// Entries are copied into this object's own maps before free, and the fighter stats object
		// is not used after that call.
		this.stats.putAll(obtainStatsFromFightData.getFinalStats());
		this.rawStats.putAll(obtainStatsFromFightData.getRawStats());
		FightBalanceFormulas.free(obtainStatsFromFightData);
	}


	/**
	 * Restores the same defaults load uses for missing keys. It also resets all seven save
	 * sections in place, since those fields are final and cannot be replaced.
	 */
	@Override
	public void reset() {
		super.reset();

		missionLevel = 0;
		adventureLevel = -1;

		rank = 0;
		rankPoints = 0;
		booster = null;

		ownedCharacters.clear();
		ownedSkins.clear();

		militaryGearSaveData.reset();
		dronesSaveData.reset();
		tacticalSaveData.reset();
		petsSaveData.reset();
		booksSaveData.reset();
		farmSaveData.reset();
		specializationSaveData.reset();

		this.stats.clear();
		this.rawStats.clear();
	}

	/**
	 * Creates a new fight data on each call. It adds the owned character and skin ids to its
	 * inventories and hands it the seven save sections through setters.
	 */
	public IFightData generateFightData() {
		IFightData fightData = new IFightData();
		fightData.getCharacterInventory().addAll(ownedCharacters);
		fightData.getSkinventory().addAll(ownedSkins);
		fightData.setMilitaryGearSaveData(militaryGearSaveData);
		fightData.setBooksSaveData(booksSaveData);
		fightData.setDronesSaveData(dronesSaveData);
		fightData.setFarmSaveData(farmSaveData);
		fightData.setSpecsSaveData(specializationSaveData);
		fightData.setPetsSaveData(petsSaveData);
		fightData.setTacticalSaveData(tacticalSaveData);
		return fightData;
	}
}
