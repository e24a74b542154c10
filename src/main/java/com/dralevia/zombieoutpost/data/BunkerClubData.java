/*
 * Deprecated holder of two reward payloads, built from the "first" and "repeat" children of the
 * given config element.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;

@Deprecated
public class BunkerClubData {

    private final RewardPayload firstPayload;
    private final RewardPayload repeatPayload;

    public RewardPayload getFirstPayload() {
        return firstPayload;
    }

    public RewardPayload getRepeatPayload() {
        return repeatPayload;
    }

    public BunkerClubData(XmlReader.Element gameConfigsRootElement) {
        // getChildByName gives null for an absent child, and that result is passed straight to
        // RewardPayload.
        XmlReader.Element itemRoot = gameConfigsRootElement.getChildByName("first");
        XmlReader.Element repeatItemRoot = gameConfigsRootElement.getChildByName("repeat");

        firstPayload = new RewardPayload(itemRoot);
        repeatPayload = new RewardPayload(repeatItemRoot);
    }
}
