/*
 * Keeps version 2 progression reading but hands rank and barrier reading to an internal
 * UnifiedRewardReader.
 */
package com.dralevia.zombieoutpost.logic.readers;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;

public class RReaderV3 extends RReaderV2{
    private final UnifiedRewardReader unifiedRReader = new UnifiedRewardReader();


    @Override
    public void setRewardsData(UnifiedRewardsData rewardsData) {
        // The delegate must target the same data object, or its rank and barrier results would
        // land in its own default instance.
        super.setRewardsData(rewardsData);
        unifiedRReader.setRewardsData(rewardsData);
    }

    @Override
    protected void readRankRewards(XmlReader.Element xmlData) {
        unifiedRReader.readRankRewards(xmlData);
    }

    @Override
    protected void readBarrierRewards(XmlReader.Element xmlData) {
        unifiedRReader.readBarrierRewards(xmlData);
    }
}
