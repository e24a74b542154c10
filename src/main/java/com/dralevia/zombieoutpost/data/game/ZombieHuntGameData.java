/*
 * Holds the zombie hunt configuration: voucher costs for fight, sweep and rwCost, the daily ticket
 * amount, per-level wave data and redeemable rewards. The constructor builds the costs, while read
 * fills levels and rewards from JSON. Each level's waves can be folded into fight data whose
 * default stats are the sum over all waves. rwCost comes from GameData's cost configuration, so
 * that configuration must be available before an instance is constructed.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

public class ZombieHuntGameData implements Json.Serializable {
    private final Array<ZombieHuntLevelData> levels = new Array<>();
    private Cost<ICurrency> fightCost;
    private Cost<ICurrency> sweepCost;
    private Cost<ICurrency> rwCost;
    private int dailyTicketGiveAmount;
    private Array<RedeemableRewardData> redeemRewards = new Array<>();

    public ZombieHuntGameData() {
        initCosts();
    }

    public int getDailyTicketGiveAmount() {
        return dailyTicketGiveAmount;
    }

    public Cost<ICurrency> getSweepCost() {
        return sweepCost;
    }

    public Cost<ICurrency> getFightCost() {
        return fightCost;
    }

    public Cost<ICurrency> getRwCost() {
        return rwCost;
    }

    public Array<RedeemableRewardData> getRedeemRewards() {
        return redeemRewards;
    }

    /**
     * Returns null instead of throwing for an index outside 0..levels.size-1, so callers must
     * null-check.
     */
    public ZombieHuntLevelData getLevelData(int levelIndex) {
        if (levelIndex < 0 || levelIndex >= levels.size) {
            return null;
        }
        return levels.get(levelIndex);
    }

    public int getLevelsAmount() {
        return levels.size;
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // dailyTicket is read without a default, so JsonValue.getInt throws if the key is missing.
        dailyTicketGiveAmount = jsonData.getInt("dailyTicket");

        // Each element of the levels array becomes one ZombieHuntLevelData in order, so level
        // index i is the i-th JSON entry.
        JsonValue levelsData = jsonData.get("levels");
        for (JsonValue levelData : levelsData) {
            ZombieHuntLevelData data = new ZombieHuntLevelData();
            data.read(json, levelData);
            levels.add(data);
        }

        // The rewards list is emptied before refilling, so a repeated read replaces it rather than
        // extending it.
        redeemRewards.clear();

        JsonValue redeemRewardData = jsonData.get("rewards");
        for (JsonValue value : redeemRewardData) {
            RedeemableRewardData rewardData = new RedeemableRewardData(value);
            redeemRewards.add(rewardData);
        }
    }

    /**
     * Sweep and fight each cost one voucher and differ only by SKU. rwCost is not created here but
     * taken from the shared cost configuration. A payload granting one voucher is then registered
     * for it with the transaction manager obtained from API.
     */
    private void initCosts() {
        sweepCost = Cost.make(CustomCurrency.ZOMBIE_HUNT_VOUCHER, 1);
        sweepCost.setSku("claim_prev");
        fightCost = Cost.make(CustomCurrency.ZOMBIE_HUNT_VOUCHER, 1);
        fightCost.setSku("challenge");

        CurrencyPayload payload = new CurrencyPayload();
        payload.setType(CustomCurrency.ZOMBIE_HUNT_VOUCHER);
        payload.setCurrencyAmount(1);

        RewardPayload payload1 = new RewardPayload();
        payload1.getRewards().add(payload);
        payload1.setOriginType("rv");
        payload1.setOrigin("zombie_hunt_voucher");
        // Looked up in GameData's cost configuration map, which must contain the ZOMBIE_HUNT
        // entry; otherwise rwCost is null and the next line throws NullPointerException.
        rwCost = GameData.get().getCostConfigData().getConfigMap()
                .get(CostConfigurationGameData.CostConfigType.ZOMBIE_HUNT);
        rwCost.registerPayloadsForTransactionManager(API.get(ATransactionManager.class), payload1);
    }

    /**
     * One hunt level: its waves plus the reward counts granted for it.
     */
    public static class ZombieHuntLevelData implements Json.Serializable {
        private Array<LFightWaveData> waves = new Array<>();

        private int commonMarbleCount;
        private int rareMarbleCount;
        private int epicMarbleCount;
        private int legendaryMarbleCount;
        private int extraRewardCount;

        public Array<LFightWaveData> getWaves() {
            return waves;
        }

        public int getCommonMarbleCount() {
            return commonMarbleCount;
        }

        public int getRareMarbleCount() {
            return rareMarbleCount;
        }

        public int getEpicMarbleCount() {
            return epicMarbleCount;
        }

        public int getLegendaryMarbleCount() {
            return legendaryMarbleCount;
        }

        public int getExtraRewardCount() {
            return extraRewardCount;
        }

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // waves is required, and each entry is read by LFightWaveData.read in order.
            JsonValue waveValues = jsonData.get("waves");
            for (JsonValue wave : waveValues) {
                final LFightWaveData waveData = new LFightWaveData();
                waveData.read(json, wave);
                waves.add(waveData);
            }

            // All reward counts are optional and default to 0.
            commonMarbleCount = jsonData.getInt("cm", 0);
            rareMarbleCount = jsonData.getInt("rm", 0);
            legendaryMarbleCount = jsonData.getInt("lm", 0);
            epicMarbleCount = jsonData.getInt("em", 0);
            extraRewardCount = jsonData.getInt("er", 0);
        }

        /**
         * Adds every wave's stats into a new fight data's default stats. getAndIncrement starts a
         * missing stat at 0 and adds the value, so a stat of 5 in one wave and 3 in another totals
         * 8. A new object is built on each call.
         */
        public IFightData generateFightData() {
            IFightData fightData = new IFightData();

            for (LFightWaveData wave : waves) {
                for (ObjectFloatMap.Entry<MStat> stat : wave.getStats()) {
                    fightData.getDefaultStats().getAndIncrement(stat.key, 0, stat.value);
                }
            }

            return fightData;
        }

    }

    /**
     * A reward redeemable for a cost, both parsed from one JSON entry.
     */
    public static class RedeemableRewardData {
        private final RewardPayload payload;
        private final Cost<ICurrency> cost;

        public RewardPayload getPayload() {
            return payload;
        }

        public Cost<ICurrency> getCost() {
            return cost;
        }

        /**
         * The payload is built from the whole entry and tagged with origin metro_run, and the
         * price comes from the entry's cost child.
         */
        public RedeemableRewardData(JsonValue jsonData) {
            payload = new RewardPayload(jsonData);
            payload.setOrigin("metro_run");
            cost = Cost.make(jsonData.get("cost"));
        }


    }

}
