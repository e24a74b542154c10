/*
 * Base for reward readers that fill a UnifiedRewardsData from an XML element. read calls the
 * progression, rank, barrier and spinner hooks in that fixed order; subclasses supply the first
 * three, and spinner reading does nothing unless overridden.
 */
package com.dralevia.zombieoutpost.logic.readers;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;

public abstract class AUnifiedRReader {

    protected UnifiedRewardsData rewardsData;

    public AUnifiedRReader() {
        rewardsData = new UnifiedRewardsData();
    }

    /**
     * Redirects later reads into another data object, so one reader instance can fill several.
     */
    public void setRewardsData(UnifiedRewardsData rewardsData) {
        this.rewardsData = rewardsData;
    }

    public void read(XmlReader.Element xmlData) {
        readProgressionRewards(xmlData);
        readRankRewards(xmlData);
        readBarrierRewards(xmlData);
        readSpinnerRewards(xmlData);
    }

    protected void readSpinnerRewards(XmlReader.Element xmlData) {}

    protected abstract void readProgressionRewards(XmlReader.Element xmlData);

    protected abstract void readRankRewards(XmlReader.Element xmlData);

    protected abstract void readBarrierRewards(XmlReader.Element xmlData);
}
