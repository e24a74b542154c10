/*
 * Adds zombie hunt and arena voucher limit increases, plus the avatar reward from the one-time
 * rewards, to the shared subscription data.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;

public class MissionsSubscriptionData extends ASubscriptionData {

    private final int zombieHuntLimitIncrease;
    private final int arenaVoucherLimitIncrease;
    private AvatarPayload specialAvatarPayload;

    public int getZombieHuntLimitIncrease () {
        return zombieHuntLimitIncrease;
    }

    public int getArenaVoucherLimitIncrease () {
        return arenaVoucherLimitIncrease;
    }

    public AvatarPayload getSpecialAvatarPayload () {
        return specialAvatarPayload;
    }

    public MissionsSubscriptionData(XmlReader.Element element) {
        super(element);
        // These have no defaults, unlike the arena subscription's 0, so a missing attribute makes
        // libGDX throw.
        zombieHuntLimitIncrease = element.getInt("zombieHuntLimitIncrease");
        arenaVoucherLimitIncrease = element.getInt("arenaVoucherLimitIncrease");

        // Needs a oneTimeReward child; the last AvatarPayload found is kept, and if there is none
        // the field stays null.
        for (ARewardPayload reward : immediateRewardPayload.getRewards()) {
            if(reward instanceof AvatarPayload) {
                specialAvatarPayload = (AvatarPayload) reward;
            }
        }
    }
}
