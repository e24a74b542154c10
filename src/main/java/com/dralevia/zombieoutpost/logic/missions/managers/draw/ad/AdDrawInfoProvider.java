/*
 * Contract for ad-draw figures: amount, level, progress, per-level requirement, maxed flag and a
 * description string; the no-argument requirement uses the current level.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw.ad;

public interface AdDrawInfoProvider {

	int getAdDrawAmount();

	int getAdDrawLevel();

	int getAdDrawProgress();

	default int getAdDrawRequirement() {
		return getAdDrawRequirement(getAdDrawLevel());
	}

	int getAdDrawRequirement(int drawLevel);

	boolean isAdRewardMaxed();

	String getDescription();
}
