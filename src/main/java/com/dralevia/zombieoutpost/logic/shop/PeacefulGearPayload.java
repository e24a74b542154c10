/*
 * A reward payload that reads only the base payload fields on load; both grant methods do nothing,
 * and its mini text is empty.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;

public class PeacefulGearPayload extends ARewardPayload {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
    }

    @Override
    public void silentGrant() {
    }

    @Override
    public void grantReward(Runnable onComplete) {
    }

    @Override
    public String getMiniText() {
        return "";
    }
}
