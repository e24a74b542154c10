/*
 * Reads one quest's tracker key, requirement and reward from an XML element into this object and
 * returns it, so load can be chained after construction.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class QuestRushQuestData {
    private final BigNumber requirement = new BigNumber();
    private RewardPayload payload;
    private String trackerKey;

    public QuestRushQuestData load(XmlReader.Element element) {

        trackerKey = element.getAttribute("tracker");
        // The requirement text is trimmed and set in place on the final BigNumber. The payload
        // comes from the element's first child, whatever that child is named.
        requirement.set(element.getAttribute("requirement").trim());
        payload = new RewardPayload(element.getChild(0));

        return this;
    }
}
