/*
 * Adds per-level worker stats to the shared subscription data. Each stats child under
 * workerUpgrades becomes one stage, in document order. A trading pass level maps to a stage by
 * clamping it into the list's range. Each stage holds a speed multiplier, an automation duration
 * in minutes and an HC cost whose SKU carries the price.
 */
package com.dralevia.zombieoutpost.data.game.subs;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;

public class TradingSubscriptionData extends ASubscriptionData {

    private final Array<TradingPassWorkerStats> workerStatStages = new Array<>();

    public TradingSubscriptionData(XmlReader.Element element) {
        super(element);

        // workerUpgrades is required; without it the next call runs on null.
        final XmlReader.Element workerUpgrades = element.getChildByName("workerUpgrades");
        final Array<XmlReader.Element> stats = workerUpgrades.getChildrenByName("stats");

        workerStatStages.clear();
        for (XmlReader.Element stat : stats) {
            workerStatStages.add(new TradingPassWorkerStats(stat));
        }
    }

    public Array<TradingPassWorkerStats> getWorkerStatStages () {
        return workerStatStages;
    }

    public TradingPassWorkerStats getWorkerStatsForLevel(int tradingPassLevel) {
        // make sure it is in bounds
        int stage = MathUtils.clamp(tradingPassLevel, 0, workerStatStages.size-1);
        return workerStatStages.get(stage);
    }

    public int getWorkerStatsStagesAmount() {
        return workerStatStages.size;
    }

    public static class TradingPassWorkerStats {
        private final float speedMul;
        private final float automationDurationMins;
        private final Cost<ICurrency> cost;

        public float getSpeedMul () {
            return speedMul;
        }

        public float getAutomationDurationMins () {
            return automationDurationMins;
        }

        public Cost<ICurrency> getCost () {
            return cost;
        }

        public TradingPassWorkerStats(XmlReader.Element element) {
            speedMul = element.getFloat("speedMul");
            automationDurationMins = element.getFloat("automationDurationMins");

            // The price is part of the SKU, so stages with equal prices share one SKU: a price of
            // 50 gives trading_pass_upgrade_cost_hc_50.
            final int price = element.getInt("price");
            cost = Cost.make(Currency.HC, price);
            cost.setSku("trading_pass_upgrade_cost_hc_" + price);
        }
    }
}
