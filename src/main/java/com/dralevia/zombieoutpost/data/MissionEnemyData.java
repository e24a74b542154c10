/*
 * Builds an enemy's name, description text and stat values from an XML element. The name defaults
 * to ENEMY and missing text becomes an empty string.
 */
package com.dralevia.zombieoutpost.data;

import java.util.Locale;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class MissionEnemyData {
	private ObjectFloatMap<MStat> statMap = new ObjectFloatMap<>();
	private String name;
	private String info;

	public MissionEnemyData() {

	}

	public MissionEnemyData(XmlReader.Element child) {
		name = child.get("name", "ENEMY");
		info = child.getText();
		if (info == null) {
			info = "";
		}
		// Each MStat is looked up as a lowercase attribute, and stats with no attribute get no map
		// entry.
		for (MStat stat : MStat.values()) {
			// Locale.ROOT keeps the lowercasing the same on every device locale.
			String statName = stat.name().toLowerCase(Locale.ROOT);
			if (child.hasAttribute(statName)) {
				float value = child.getFloatAttribute(statName, 0);
				if (stat.isPercentageStat()) {
					// A percentage value of 25 is stored as 0.25.
					value /= 100f;
				}
				statMap.put(stat, value);

			}
		}
	}

	public ObjectFloatMap<MStat> getStatMap () {
		return statMap;
	}

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public String getInfo () {
		return info;
	}

	public void setInfo (String info) {
		this.info = info;
	}
}
