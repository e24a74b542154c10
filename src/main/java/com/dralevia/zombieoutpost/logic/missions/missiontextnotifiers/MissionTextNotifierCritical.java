/*
 * Flyout notifier for critical hits, using the ui-missions-critical asset.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

public class MissionTextNotifierCritical extends MissionTextNotifierEntity {

	@Override
	protected String getAssetName() {
		return "ui-missions-critical";
	}
}
