/*
 * Holds a player's id together with a short-info record and a guild-info record, all filled from
 * one JSON object by load.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

public class ClanWarPlayerData implements Pool.Poolable {
	private final ClanWarShortInfoData shortInfo = new ClanWarShortInfoData();
	private final ClanWarPlayerGuildInfoData guildInfo = new ClanWarPlayerGuildInfoData();

	private String id;

	public void setId (String id) {
		this.id = id;
	}

	public String getId () {
		return id;
	}

	public ClanWarShortInfoData getShortInfo () {
		return shortInfo;
	}

	public ClanWarPlayerGuildInfoData getGuildInfo () {
		return guildInfo;
	}

	/**
	 * Reset runs first, so a null value leaves the id null and both nested records reset. The
	 * nested records are final and reused rather than replaced, so references from getShortInfo
	 * and getGuildInfo stay valid across loads.
	 */
	public void load (JsonValue value) {
		reset();
		if (value == null) {
			return;
		}

		id = ClanWarJsonUtils.getString(value, "id");
		shortInfo.load(value.get("shortInfo"));
		guildInfo.load(value.get("guildInfo"));
	}

	@Override
	public void reset () {
		id = null;
		shortInfo.reset();
		guildInfo.reset();
	}
}
