/*
 * Reads version 2 progression rewards, where each tier element becomes its own stage-keyed map in
 * document order; rank rewards are read as in version 1.
 */
package com.dralevia.zombieoutpost.logic.readers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

public class RReaderV2 extends RReaderV1 {

    @Override
    protected void readProgressionRewards(XmlReader.Element xmlData) {
        if (xmlData.hasChild("progressionRewards")) {
            XmlReader.Element progressionRewards = xmlData.getChildByName("progressionRewards");
            Array<OrderedMap<Integer, RewardPayload>> progressionRewardsOut = new Array<>();

            // Without tier children nothing is stored, so progression data from an earlier read
            // stays unchanged.
            if(progressionRewards.hasChild("tier")){

                Array<XmlReader.Element> tiers = progressionRewards.getChildrenByName("tier");

                for (XmlReader.Element tier : tiers) {
                    OrderedMap<Integer, RewardPayload> tierOut = new OrderedMap<>();

                    Array<XmlReader.Element> rewards = tier.getChildrenByName("reward");

                    for (int i = 0; i < rewards.size; i++) {
                        XmlReader.Element xml = rewards.get(i);
                        // Unlike version 1, the stage attribute has no default, and a repeated
                        // stage within a tier replaces the earlier reward instead of failing.
                        int stage = xml.getIntAttribute("stage") - 1;
                        tierOut.put(stage, new RewardPayload(xml));
                    }

                    progressionRewardsOut.add(tierOut);
                }

                rewardsData.setProgressionRewards(progressionRewardsOut);

            }
        }
    }

}
