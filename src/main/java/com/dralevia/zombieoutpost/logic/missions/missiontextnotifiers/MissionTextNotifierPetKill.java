/*
 * Flyout notifier for pet kills, using the ui-missions-petkill asset.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

public class MissionTextNotifierPetKill extends MissionTextNotifierEntity {
	@Override
	protected String getAssetName() {
		return "ui-missions-petkill";
	}
}
