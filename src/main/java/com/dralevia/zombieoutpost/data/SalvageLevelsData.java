/*
 * Loads data/salvage-levels.csv into a map for each rarity, from the row index, used as the level,
 * to a points value. Columns follow the declaration order of Rarity.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.data.Rarity;

public class SalvageLevelsData {

	private ObjectMap<Rarity, IntIntMap> data = new ObjectMap<>();

	public SalvageLevelsData() {
		FileHandle fileHandle = Gdx.files.internal("data/salvage-levels.csv");
		String text = fileHandle.readString();

		String[] lines = text.split("\n|\r\n");

		Rarity[] rarities = Rarity.values();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String[] parts = line.split(",");

			for (int j = 0; j < parts.length; j++) {
				// The jth column belongs to the jth rarity, so a row with more columns than
				// rarities throws.
				Rarity rarity = rarities[j];

				// A blank or non-numeric cell makes parseInt throw.
				int value = Integer.parseInt(parts[j].trim());

				if (!data.containsKey(rarity)) {
					data.put(rarity, new IntIntMap());
				}

				data.get(rarity).put(i, value);
			}
		}
	}

	public int getPointsForRarityAndLevel (Rarity rarity, int level) {
		int max = 48;
		// Levels above 48 are clamped, so level 60 reads row 48, and a level with no row returns
		// 0.
		if (level >= max) {
			level = max;
		}
		return data.get(rarity).get(level, 0);
	}
}
