/*
 * Parses the fame point reward track from XML into a list of point thresholds, each paired with a
 * reward payload, in document order.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.game.RequiredProgressPayloadData;

import java.util.Iterator;

public class FamePointRewardData {

    private final Array<RequiredProgressPayloadData> rewards = new Array<>();

    public FamePointRewardData(XmlReader.Element element) {
        // Expects a rewards child; each reward element needs an integer points attribute and a
        // payload child, so points="50" yields an entry with threshold 50.
        Iterator<XmlReader.Element> iterator = element.getChildByName("rewards").getChildrenByName("reward").iterator();
        while (iterator.hasNext()) {

            XmlReader.Element rewardEl = iterator.next();
            int points = rewardEl.getIntAttribute("points");
            RewardPayload payload = new RewardPayload(rewardEl.getChildByName("payload"));
            rewards.add(new RequiredProgressPayloadData(points, payload));
        }
    }

    public Array<RequiredProgressPayloadData> getRewards() {
        return rewards;
    }
}
