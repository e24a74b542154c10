/*
 * Flyout notifier for stuns, using the ui-missions-stun asset.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

public class MissionTextNotifierStun extends MissionTextNotifierEntity {
	@Override
	protected String getAssetName() {
		return "ui-missions-stun";
	}
}
