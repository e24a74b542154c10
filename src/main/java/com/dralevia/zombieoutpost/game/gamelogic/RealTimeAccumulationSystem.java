/*
 * Accumulates fractional amounts of three currencies (loot shovels, brave coins, seeds) in real
 * time and pays them out in whole units, one currency per payout. `update` adds frame time to two
 * counters, and each time the flush counter passes 3 seconds it evaluates the per-day formulas at
 * the player's global level. It converts each result to a per-second rate with `getDayToSecond`
 * and adds three seconds' worth to the accumulators. `isReadyToFlush` gates payouts on 15 seconds
 * since the last take and at least one accumulator reaching 1. `takeRandomOne` then removes the
 * whole part of one randomly chosen eligible currency, so callers should only call it after
 * `isReadyToFlush` returns true.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.utils.formula.Formula;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.TradeGeneralBalance;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.HerbsFeature;

public class RealTimeAccumulationSystem {

    private static final float DEFAULT_EFFECTIVE_AFK_DAY_HOURS = 14f;
    private static final float SECONDS_PER_HOUR = 3600f;

    /**
     * Fractional balance per currency; a key missing from the map reads as 0 through the `0f`
     * defaults used everywhere.
     */
    private final ObjectFloatMap<CustomCurrency> accumulators = new ObjectFloatMap<>();

    private final CustomCurrency[] currencyList = new CustomCurrency[]{
            CustomCurrency.LOOT_SHOVEL, CustomCurrency.BRAVE_COIN, CustomCurrency.SEED
    };

    private final Array<CustomCurrency> tempArray = new Array<>();

    /**
     * A single instance reused by every `takeRandomOne` call, so each payout overwrites the
     * previous one and callers must read it before the next take.
     */
    CurrencyPayload returnPayload = new CurrencyPayload();

    private float timePassed = 0f;

    /**
     * Minimum seconds since the last `takeRandomOne` (or reset) before `isReadyToFlush` can return
     * true.
     */
    private final float TIME_CAP = 15f;

    /**
     * Seconds of income added per accumulation step; the same value is also added to the daily
     * tip-seconds counter.
     */
    private final float FLUSH_SIZE = 3f;

    private float deltaFlush = 0;

    /**
     * Drops all partial balances and restarts both timers, so nothing accrues or pays out until
     * the thresholds are reached again.
     */
    public void reset() {
        accumulators.clear();
        timePassed = 0;
        deltaFlush = 0;
    }

    public void update(float delta) {
        timePassed += delta;
        deltaFlush += delta;

        if(deltaFlush > FLUSH_SIZE) {

            // Keeps only the fractional second rather than subtracting `FLUSH_SIZE`, e.g. 3.25
            // becomes 0.25, so the next step needs a further 2.75 or more seconds.
            deltaFlush = deltaFlush - (int) deltaFlush;

            SaveData saveData = API.get(SaveData.class);

            PlayerData playerData = saveData.get();

            final TradeGeneralBalance tradeGeneralBalanceData = GameData.get().getTradeGeneralBalanceData();
            // With the 14-hour default this is 1/50400; a 100-per-day formula then adds 100 × 3 /
            // 50400 ≈ 0.00595 per step.
            final float dayToSecond = getDayToSecond(tradeGeneralBalanceData);

            Formula braveCoinsPerDayFormula = tradeGeneralBalanceData.getAfk().getBraveCoinsPerDayFr();
            Formula seedsPerDayFormula = tradeGeneralBalanceData.getAfk().getSeedsPerDayFr();
            Formula shovelsPerDayFormula = tradeGeneralBalanceData.getAfk().getShovelsPerDayFr();

            // All three formulas take the player's global level as the variable `TL` before being
            // evaluated.
            braveCoinsPerDayFormula.setVariable("TL", playerData.globalLevel);
            seedsPerDayFormula.setVariable("TL", playerData.globalLevel);
            shovelsPerDayFormula.setVariable("TL", playerData.globalLevel);

            float braveCoinsPerDay = braveCoinsPerDayFormula.evaluateToFloat();
            float seedsPerDay = seedsPerDayFormula.evaluateToFloat();
            float shovelsPerDay = shovelsPerDayFormula.evaluateToFloat();

            // Only brave coins get the booster multiplier, looked up under the offline-revenue key
            // for `BRAVE_COIN`; seeds and shovels use their raw formula values.
            float braveCoinRate = braveCoinsPerDay * API.get(BoosterManager.class).getMulValue(GameParams.OFFLINE_REV_MUL.get(CustomCurrency.BRAVE_COIN.name()));

            final float tipCurrencySecondsCollectedToday = playerData.getTipCurrencySecondsCollectedToday();

            // While the seconds counted today stay under the hourly limit × 3600 (e.g. a 2-hour
            // limit gives 7200 s, which is 2400 steps), each step adds 3 seconds to the counter
            // and scales all three rates by the tip multiplier.
            if(tipCurrencySecondsCollectedToday < tradeGeneralBalanceData.getAfk().getTipCurrencyCollectionMulHourPerDayLimit() * SECONDS_PER_HOUR) {
                playerData.setTipCurrencySecondsCollectedToday(tipCurrencySecondsCollectedToday + FLUSH_SIZE);

                braveCoinRate *= tradeGeneralBalanceData.getAfk().getTipCurrencyCollectionMul();
                seedsPerDay *= tradeGeneralBalanceData.getAfk().getTipCurrencyCollectionMul();
                shovelsPerDay *= tradeGeneralBalanceData.getAfk().getTipCurrencyCollectionMul();
            }

            accumulators.getAndIncrement(CustomCurrency.BRAVE_COIN, 0f, braveCoinRate * FLUSH_SIZE * dayToSecond);
            accumulators.getAndIncrement(CustomCurrency.LOOT_SHOVEL, 0f, shovelsPerDay * FLUSH_SIZE * dayToSecond);

            TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);

            // Seeds accrue only while the herbs tutorial feature is `ACTIVE`; in any other state
            // no seed value is added.
            if(tutorialFeatureManager.getFeature(HerbsFeature.class).getState() == TutorialFeatureManager.FeatureState.ACTIVE) {
                accumulators.getAndIncrement(CustomCurrency.SEED, 0f, seedsPerDay * FLUSH_SIZE * dayToSecond);
            }
        }
    }

    /**
     * Converts "daily yield" configuration to per-second accumulation.
     */
    private float getDayToSecond(TradeGeneralBalance tradeGeneralBalance) {
        // Falls back to the 14-hour day when the balance data or its AFK block is null, or when
        // the configured hours are zero or negative, which avoids dividing by zero.
        if (tradeGeneralBalance == null) {
            return 1f / (DEFAULT_EFFECTIVE_AFK_DAY_HOURS * SECONDS_PER_HOUR);
        }

        TradeGeneralBalance.AfkBalance afkBalance = tradeGeneralBalance.getAfk();
        if (afkBalance == null) {
            return 1f / (DEFAULT_EFFECTIVE_AFK_DAY_HOURS * SECONDS_PER_HOUR);
        }

        float effectiveHours = afkBalance.getEffectiveAfkDayHours();
        if (effectiveHours <= 0f) {
            return 1f / (DEFAULT_EFFECTIVE_AFK_DAY_HOURS * SECONDS_PER_HOUR);
        }

        return 1f / (effectiveHours * SECONDS_PER_HOUR);
    }

    public boolean isReadyToFlush() {
        // Payouts are spaced at least 15 seconds apart because `takeRandomOne` resets this timer.
        if(timePassed < TIME_CAP) return false;

        return accumulators.get(CustomCurrency.BRAVE_COIN, 0f) >= 1f ||
                accumulators.get(CustomCurrency.SEED, 0f) >= 1f ||
                accumulators.get(CustomCurrency.LOOT_SHOVEL, 0f) >= 1f;
    }

    public CurrencyPayload takeRandomOne() {
        // Resets the payout timer even though the balances left over may still be 1 or more.
        timePassed = 0f;

        tempArray.clear();

        // Collects every currency whose balance has at least one whole unit, which is the same
        // test `isReadyToFlush` applies.
        for (CustomCurrency customCurrency : currencyList) {
            if(accumulators.get(customCurrency, 0f) >= 1f) {
                tempArray.add(customCurrency);
            }
        }

        // Picks uniformly among the eligible currencies; this relies on the `isReadyToFlush`
        // precondition that at least one is present.
        CustomCurrency customCurrency = tempArray.random();

        // Takes only the whole part: a balance of 2.7 pays 2, and 0.7 stays in the accumulator for
        // later.
        int amount = MathUtils.floor(accumulators.get(customCurrency, 0f));

        returnPayload.setType(customCurrency);
        returnPayload.setCurrencyAmount(amount);

        accumulators.put(customCurrency, accumulators.get(customCurrency, 0f) - amount);

        return returnPayload;
    }

}
