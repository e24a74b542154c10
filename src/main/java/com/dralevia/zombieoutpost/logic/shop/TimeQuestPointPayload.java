/*
 * A reward holding only a point count parsed from its XML text; granting changes no state.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;

public class TimeQuestPointPayload extends ARewardPayload {

    private int count;

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        // Text that is not a whole number throws NumberFormatException.
        count = Integer.parseInt(element.getText());
    }

    @Override
    public void silentGrant() {

    }

    @Override
    public void grantReward(Runnable onComplete) {
        // Expects a non-null callback.
        onComplete.run();


    }

    @Override
    public String getMiniText() {
        return String.valueOf(count);
    }

    @Override
    public int getCount() {
        return count;
    }

}
