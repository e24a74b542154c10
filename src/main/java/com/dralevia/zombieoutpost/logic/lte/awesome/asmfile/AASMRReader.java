/*
 * Template for versioned reward readers: read loads progression rewards before leaderboard
 * rewards, and each subclass writes its results into the shared ASMRewardsData through its
 * setters.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.asmfile;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMRewardsData;

public abstract class AASMRReader {
	protected final ASMRewardsData rewardsData;

	public AASMRReader (ASMRewardsData rewardsData) {
		this.rewardsData = rewardsData;
	}

	public void read (XmlReader.Element element) {
		readProgressionRewards(element);
		readLeaderboardRewards(element);
	}

	protected abstract void readProgressionRewards (XmlReader.Element element);

	protected abstract void readLeaderboardRewards (XmlReader.Element element);
}
