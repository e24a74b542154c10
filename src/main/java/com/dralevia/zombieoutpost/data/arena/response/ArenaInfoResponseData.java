/*
 * Describes the arena's current state: whether it is active and, if so, its id and its league
 * configurations. load resets, reads "isActive", and only for an active arena descends into
 * "arenaConfig". Each entry under "leagueConfig" then "leagues" becomes a pooled LeagueConfig. The
 * instance owns those pooled objects: reset returns each one to the data pool, and setFrom obtains
 * fresh copies instead of sharing the source's.
 */
package com.dralevia.zombieoutpost.data.arena.response;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.pooling.Pooling;

public class ArenaInfoResponseData extends ADataModel {

	static {
		// Registers a factory so the shared data pool can create instances of this class on
		// demand.
		Pooling.DATA_POOL.addPool(ArenaInfoResponseData::new, ArenaInfoResponseData.class);
	}

	private String id;
	private boolean active;
	private Array<LeagueConfig> leagues = new Array<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Array<LeagueConfig> getLeagues() {
		return leagues;
	}

	public void setLeagues(Array<LeagueConfig> leagues) {
		this.leagues = leagues;
	}

	@Override
	public void load (JsonValue resultValue) {
		reset();

		active = resultValue.getBoolean("isActive");

		// An inactive arena leaves the id null and the league list empty.
		if (!active) return;
		
		JsonValue configValue = resultValue.get("arenaConfig");

		loadConfig(configValue);
	}

	private void loadConfig(JsonValue arenaConfigValue) {
		id = arenaConfigValue.getString("arenaId");

		JsonValue leagueConfigValue = arenaConfigValue.get("leagueConfig");

		// A missing "leagueConfig" or "leagues" block leaves the id set but the league list empty.
		if (leagueConfigValue == null) return;

		JsonValue leaguesValue = leagueConfigValue.get("leagues");

		if (leaguesValue == null) return;

		for (JsonValue leagueValue : leaguesValue) {
			LeagueConfig leagueConfig = Pooling.DATA_POOL.obtain(LeagueConfig.class);

			leagueConfig.load(leagueValue);

			leagues.add(leagueConfig);
		}
	}

	@Override
	public void reset () {
		id = null;
		active = false;
		for (LeagueConfig leagueConfig : leagues) {
			// Each config goes back to the pool before the array is cleared, so the pooled objects
			// can be reused instead of dropped.
			Pooling.DATA_POOL.free(leagueConfig);
		}

		leagues.clear();
	}

	public void setFrom(ArenaInfoResponseData arenaInfoResponseData) {
		reset();

		id = arenaInfoResponseData.getId();
		active = arenaInfoResponseData.isActive();

		Array<LeagueConfig> leagues = arenaInfoResponseData.getLeagues();

		for (LeagueConfig leagueConfig : leagues) {
			LeagueConfig local = Pooling.DATA_POOL.obtain(LeagueConfig.class);

			local.setFrom(leagueConfig);

			this.leagues.add(local);
		}
	}
}
