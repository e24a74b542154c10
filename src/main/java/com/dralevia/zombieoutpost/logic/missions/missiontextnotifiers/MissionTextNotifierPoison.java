/*
 * Flyout notifier for poison, using the ui-missions-poisoned asset.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

public class MissionTextNotifierPoison extends MissionTextNotifierEntity {
	@Override
	protected String getAssetName() {
		return "ui-missions-poisoned";
	}
}
