/*
 * Flyout notifier for life steal, using the ui-missions-lifesteal asset.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

public class MissionTextNotifierLifeSteal extends MissionTextNotifierEntity {
	@Override
	protected String getAssetName() {
		return "ui-missions-lifesteal";
	}
}
