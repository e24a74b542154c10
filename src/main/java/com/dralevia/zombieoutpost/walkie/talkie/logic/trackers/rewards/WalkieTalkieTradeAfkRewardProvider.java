/*
 * Computes the trade AFK reward list of brave coins, seeds, loot shovels and SC from the time
 * spent offline. The constructor fixes the currency type and order of four reused payloads. Each
 * getRewards call only overwrites their amounts, using the offline seconds from TradeAfkManager
 * and the current global trade level from TradeLevelManager.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.trackers.rewards;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WalkieTalkieTradeAfkRewardProvider {

    private static final Logger log = LoggerFactory.getLogger(WalkieTalkieTradeAfkRewardProvider.class);
    private final CurrencyPayload braveCoinPayload = new CurrencyPayload();
    private final CurrencyPayload seedPayload = new CurrencyPayload();
    private final CurrencyPayload shovelPayload = new CurrencyPayload();
    private final CurrencyPayload scPayload = new CurrencyPayload();
    /**
     * Scratch BigNumber that TradeAfkManager.getScAmount fills, reused so no new one is allocated
     * per call.
     */
    private final BigNumber scBuffer = BigNumber.make(0);
    private final Array<ARewardPayload> rewards = new Array<>(4);

    public WalkieTalkieTradeAfkRewardProvider() {
        braveCoinPayload.setType(CustomCurrency.BRAVE_COIN);
        seedPayload.setType(CustomCurrency.SEED);
        shovelPayload.setType(CustomCurrency.LOOT_SHOVEL);
        scPayload.setType(Currency.SC);

        rewards.add(braveCoinPayload);
        rewards.add(seedPayload);
        rewards.add(shovelPayload);
        rewards.add(scPayload);
    }

    public Array<ARewardPayload> getRewards() {
        TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
        final int offlineTimeInSeconds = tradeAfkManager.getSecondsPassedOffline();
        final int globalLevelIndex = TradeLevelManager.getCurrentGlobalLevelIndex();

        // Offline time under 180 seconds yields zero for all four currencies: 179 seconds takes
        // the else branch, while 180 computes real amounts.
        if (offlineTimeInSeconds >= 180) {
            final int braveCoinAmount = tradeAfkManager.getBraveCoinsForSeconds(offlineTimeInSeconds, globalLevelIndex);
            braveCoinPayload.setCurrencyAmount(braveCoinAmount);
            final int seedAmount = tradeAfkManager.getSeedsForSeconds(offlineTimeInSeconds, globalLevelIndex);
            seedPayload.setCurrencyAmount(seedAmount);
            final int shovelAmount = tradeAfkManager.getShovelsForSeconds(offlineTimeInSeconds, globalLevelIndex);
            shovelPayload.setCurrencyAmount(shovelAmount);
            // Reset to zero before getScAmount fills it, so nothing from the previous call remains
            // in the buffer; the SC amount is then read back as a native int.
            scBuffer.setZero();
            tradeAfkManager.getScAmount(offlineTimeInSeconds, scBuffer);
            scPayload.setCurrencyAmount(scBuffer.toNativeInt());

        } else {
            braveCoinPayload.setCurrencyAmount(0);
            seedPayload.setCurrencyAmount(0);
            shovelPayload.setCurrencyAmount(0);
            scPayload.setCurrencyAmount(0);
        }

        // The same Array and payloads are returned each time, with their amounts overwritten on
        // every call.
        return rewards;
    }
}
