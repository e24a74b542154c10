/*
 * Holds a location's name and its levels in order, and returns a level by an index clamped into
 * range.
 */
package com.dralevia.zombieoutpost.logic.livefight.data;

import com.badlogic.gdx.utils.Array;

/**
 * Live fight data of one location, read from its fight file: the location name and its levels.
 */
public class LFightLocationData {

	private String name;

	private Array<LFightLevelData> levels;

	public String getName () {
		return name;
	}

	/**
	 * Clamps to the valid range, like the level's own encounter lookup. At least one level is
	 * required.
	 */
	public LFightLevelData getLevel (int level) {
		// With 5 levels a request for 7 gives index 4 and -2 gives 0. An empty list clamps to -1,
		// which the array rejects.
		level = Math.max(0, Math.min(level, levels.size - 1));
		return levels.get(level);
	}

	public int getLevelCount () {
		return levels.size;
	}
}
