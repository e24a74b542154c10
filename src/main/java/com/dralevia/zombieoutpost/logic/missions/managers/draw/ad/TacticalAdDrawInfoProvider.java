/*
 * Supplies tactical ad-draw figures: the level and progress come from the TacticalsManager save
 * data, while the base amount, per-level requirement and maximum level come from its config, and
 * the reward counts as maxed once the saved level reaches that maximum.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw.ad;

import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;

public class TacticalAdDrawInfoProvider implements AdDrawInfoProvider {

	@Override
	public int getAdDrawAmount() {
		// Each ad-draw level adds one draw to the configured base; for example, a base of 3 at
		// level 2 gives 5.
		return TacticalsManager.getConfig().getAdDrawBaseAmount() + getAdDrawLevel();
	}

	@Override
	public int getAdDrawLevel() {
		return TacticalsManager.getSaveData().getAdDrawSaveData().getAdDrawLevel();
	}

	@Override
	public int getAdDrawProgress() {
		return TacticalsManager.getSaveData().getAdDrawSaveData().getAdDrawProgress();
	}

	@Override
	public int getAdDrawRequirement(int drawLevel) {
		return TacticalsManager.getConfig().getAdDrawLevelReq(drawLevel);
	}

	@Override
	public boolean isAdRewardMaxed() {
		return getAdDrawLevel() >= TacticalsManager.getConfig().getMaxAdDrawLevel();
	}

	@Override
	public String getDescription() {
		return I18NKeys.WATCH_MORE_ADS_TACTICAL_INFO.getKey();
	}
}
