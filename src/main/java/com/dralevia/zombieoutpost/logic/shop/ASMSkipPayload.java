/*
 * Reward payload that skips a number of hours in the currently running ASM rush; the hours come
 * from the XML element text, and granting plays no animation.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class ASMSkipPayload extends ARewardPayload {

    private int hours;

    public int getHours () {
        return hours;
    }

    @Override
    public void loadFrom (XmlReader.Element xml) {
        super.loadFrom(xml);
        // The element text must be a plain integer, or parseInt throws NumberFormatException.
        hours = Integer.parseInt(xml.getText());
    }

    @Override
    public void silentGrant () {
        ASMRushController rush = ASMRushController.get();
        if (rush == null) {
            // no active rush to skip time in
            return;
        }
        rush.skipTime(hours);
    }

    @Override
    public void grantReward (Runnable onComplete) {
        // There is no flyout or delay, so the callback runs at once.
        onComplete.run();
    }

    @Override
    public String getMiniText () {
        return null;
    }

}
