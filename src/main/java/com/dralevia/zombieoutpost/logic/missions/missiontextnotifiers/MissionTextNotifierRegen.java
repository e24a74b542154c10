/*
 * Flyout notifier for regeneration, using the ui-missions-regen asset.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

public class MissionTextNotifierRegen extends MissionTextNotifierEntity {
	@Override
	protected String getAssetName() {
		return "ui-missions-regen";
	}
}
