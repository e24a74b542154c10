/*
 * Flyout notifier for dodges, using the ui-missions-dodge asset.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

public class MissionTextNotifierDodge extends MissionTextNotifierEntity {
	@Override
	protected String getAssetName() {
		return "ui-missions-dodge";
	}
}
