/*
 * Holds the pet run's per-level configuration read from JSON, plus three currency costs built at
 * construction. read turns each child of the JSON into a PetRunLevelData with reward counts and
 * LFightWaveData waves, and generateFightData folds those waves' stats into one IFightData. The
 * constructor runs initCosts, which reads GameData's cost configuration and fetches
 * ATransactionManager through API, so both must be available before an instance is created.
 */
package com.dralevia.zombieoutpost.data.petrun;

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
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightWaveData;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;

import java.util.Iterator;

public class PetRunGameData implements Json.Serializable {
    private final Array<PetRunLevelData> levels = new Array<>();

    /**
     * Fixed value that does not depend on how many levels read loaded; getLevelCap only returns
     * it.
     */
    private final int levelCap = 149;

    private Cost<ICurrency> fightCost;
    private Cost<ICurrency> sweepCost;
    private Cost<ICurrency> rwCost;

    public PetRunGameData() {
        initCosts();
    }
    public Cost<ICurrency> getFightCost() {
        return fightCost;
    }

    public Cost<ICurrency> getSweepCost() {
        return sweepCost;
    }

    public Cost<ICurrency> getRwCost() {
        return rwCost;
    }

    private void initCosts() {
        // The fight and sweep costs both charge one BARN_KEY and differ only in the SKU string set
        // on them.
        fightCost = Cost.make(CustomCurrency.BARN_KEY, 1);
        fightCost.setSku("challenge");

        sweepCost = Cost.make(CustomCurrency.BARN_KEY, 1);
        sweepCost.setSku("claim_previous");

        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.BARN_KEY);
        currencyPayload.setCurrencyAmount(1);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(currencyPayload);
        rewardPayload.setOriginType("rv");
        rewardPayload.setOrigin("pet-run-key");

        // rwCost is not built here but taken from the shared cost configuration under PET_RUN. It
        // is then registered with the transaction manager together with a reward payload holding
        // one BARN_KEY currency entry, origin type "rv" and origin "pet-run-key".
        CostConfigurationGameData configData = GameData.get().getCostConfigData();
        Cost<ICurrency> cost = configData.getConfigMap().get(CostConfigurationGameData.CostConfigType.PET_RUN);

        ATransactionManager transactionManager = API.get(ATransactionManager.class);
        cost.registerPayloadsForTransactionManager(transactionManager, rewardPayload);

        rwCost = cost;
    }

    public PetRunLevelData getLevelData(int index) {
        // Any out-of-range index returns null rather than throwing, including every index when no
        // levels were read.
        if(index < 0 || index >= levels.size) return null;
        return levels.get(index);
    }

    public int getLevelsAmount() {
        return levels.size;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Each child of jsonData becomes one level, appended in JSON order, so a level's index is
        // its position in the source array.
        for(JsonValue levelData : jsonData) {
            PetRunLevelData petRunLevelData = new PetRunLevelData();
            petRunLevelData.read(json, levelData);
            levels.add(petRunLevelData);
        }
    }

    @Override
    public void write(Json json) {

    }

    public int getLevelCap() {
        return levelCap;
    }

    public static class PetRunLevelData implements Json.Serializable {
        private int vouchersPerRun;
        private int gearsPerRun;

        public int getVouchersPerRun() {
            return vouchersPerRun;
        }

        public int getGearsPerRun() {
            return gearsPerRun;
        }

        private final Array<LFightWaveData> waves = new Array<>();

        public Array<LFightWaveData> getWaves() {
            return waves;
        }

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Vouchers come from "v", then from "s", then 0. For example, {"s":5} gives 5 vouchers
            // and 5 gears, while {"v":3,"g":7} gives 3 vouchers and 7 gears.
            vouchersPerRun = jsonData.getInt("v", jsonData.getInt("s", 0));
            // gears default to the voucher amount when not set
            gearsPerRun = jsonData.getInt("g", vouchersPerRun);


            // Unlike the reward counts, "waves" has no default: the loop iterates it directly, so
            // every level object needs it.
            JsonValue wavesData = jsonData.get("waves");
            for(JsonValue waveData : wavesData) {
                LFightWaveData waveDataRead = new LFightWaveData();
                waveDataRead.read(json, waveData);
                waves.add(waveDataRead);
            }
        }

        /**
         * Builds a new IFightData on every call and sums each stat over all waves into its default
         * stats, starting from 0. For example, waves carrying 10 and 5 of the same MStat yield 15
         * for it, and wave order does not change the totals.
         */
        public IFightData generateFightData() {
            IFightData fightData = new IFightData();

            for (LFightWaveData wave : waves) {
                Iterator<ObjectFloatMap.Entry<MStat>> statIterator = wave.getStats().iterator();
                while (statIterator.hasNext()) {
                    ObjectFloatMap.Entry<MStat> next = statIterator.next();
                    fightData.getDefaultStats().getAndIncrement(next.key, 0, next.value);
                }
            }

            return fightData;
        }
    }
}
