/*
 * Builds a single brave-coin reward for fight AFK time. Each getRewards call reads the accumulated
 * seconds from LFAfkManager, converts them to a BC amount through the LiveFightSystem's AFK
 * manager, and writes that amount into one reused payload.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.rewards;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.afk.LFAfkManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class WalkieTalkieFightAfkRewardProvider {

    private final Array<ARewardPayload> rewards = new Array<>(1);
    private final CurrencyPayload bcPayload = new CurrencyPayload();

    public WalkieTalkieFightAfkRewardProvider() {
        bcPayload.setType(CustomCurrency.BRAVE_COIN);
        rewards.add(bcPayload);
    }

    /**
     * Returns the same Array and payload on every call, so a caller holding an earlier result sees
     * its amount overwritten.
     */
    public Array<ARewardPayload> getRewards() {
        LFAfkManager afkManager = LiveFightSystem.get().getAfkManager();
        final int accumulatedSeconds = LFAfkManager.getAccumulatedSeconds();
        int coins = afkManager.getAccumulatedBc(accumulatedSeconds);
        bcPayload.setCurrencyAmount(coins);
        return rewards;
    }
}
