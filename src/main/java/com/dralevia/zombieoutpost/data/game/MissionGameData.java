/*
 * Loads the shovel-for-skins balance tables by fetching their file handles from LocationResources
 * through API and passing each one to a static MissionBalance reader.
 */
package com.dralevia.zombieoutpost.data.game;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.resources.main.LocationResources;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

@Deprecated
public class MissionGameData {

	public void loadMissionsCSVData() {
		LocationResources locationResources = API.get(LocationResources.class);

		// Shovel for skins
		MissionBalance.readShovelForSkinsProbabilityData(locationResources.getShovelForSkinsLevelsHandle());
		MissionBalance.readShovelForSkinsLevelUpCostsData(locationResources.getShovelForSkinsLevelUpCostsHandle());
	}
}
