/*
 * Adds a permanent perk payload, and the frame reward taken from the one-time rewards, to the
 * shared subscription data.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.InjectablePayloadFactory;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.logic.shop.PermanentPerkPayload;

public class EliteSubscriptionData extends ASubscriptionData {
    private final PermanentPerkPayload revenuePerkPayload;

    private FramePayload specialFramePayload;

    public PermanentPerkPayload getRevenuePerkPayload () {
        return revenuePerkPayload;
    }

    public FramePayload getSpecialFramePayload () {
        return specialFramePayload;
    }

    public EliteSubscriptionData (XmlReader.Element element){
        super(element);

        // The permanentPerk child must produce a PermanentPerkPayload, or the cast throws
        // ClassCastException.
        revenuePerkPayload = (PermanentPerkPayload) InjectablePayloadFactory.generateFor(element.getChildByName("permanentPerk"));

        // Needs a oneTimeReward child; the last FramePayload found is kept, and if there is none
        // the field stays null.
        for (ARewardPayload reward : immediateRewardPayload.getRewards()) {
            if(reward instanceof FramePayload) {
                specialFramePayload = (FramePayload) reward;
            }
        }

    }



}
