/*
 * Poolable holder of one role id, which load reads from JSON after clearing the old state. Unlike
 * the clan dialog data classes, this class registers no pool itself.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

/**
 * A war player's place in their clan. load always calls reset first; the role id stays null when
 * the reply sends none.
 */
public class ClanWarPlayerGuildInfoData implements Pool.Poolable {

	private String role;

	public String getRole () {
		return role;
	}

	public void load (JsonValue value) {
		reset();
		// A null value, or a JSON null, returns right after the reset above, so role is left null.
		if (value == null || value.isNull()) return;

		role = ClanWarJsonUtils.getString(value, "role");
	}

	@Override
	public void reset () {
		role = null;
	}
}
