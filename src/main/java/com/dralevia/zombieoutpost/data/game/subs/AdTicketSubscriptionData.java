/*
 * Adds to the shared subscription data the title reward found among the one-time rewards.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.logic.shop.TitlePayload;

public class AdTicketSubscriptionData extends ASubscriptionData {


    private TitlePayload specialTitlePayload;

    public TitlePayload getSpecialTitlePayload () {
        return specialTitlePayload;
    }

    public AdTicketSubscriptionData (XmlReader.Element element) {
        super(element);

        // Needs a oneTimeReward child; with several titles the last one wins, and with none the
        // field stays null.
        for (ARewardPayload reward : immediateRewardPayload.getRewards()) {
            if(reward instanceof TitlePayload) {
                specialTitlePayload = (TitlePayload) reward;
            }
        }
    }
}
