/*
 * Holds the library run configuration: a fixed level cap, three costs built when the object is
 * constructed, and a list of per-level data filled from JSON. read turns each JSON child, in
 * order, into one LibraryRunLevelData, so a level's position in the array is the index
 * getLevelData expects. Each level can turn its waves into one IFightData by summing every wave's
 * stats. Construction needs GameData to already hold its cost configuration, because initCosts
 * reads the library run cost from it.
 */
package com.dralevia.zombieoutpost.data.libraryrun;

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

public class LibraryRunGameData implements Json.Serializable {
    private final int levelCap;
    private final Array<LibraryRunLevelData> levels = new Array<>();
    private Cost<ICurrency> fightCost;
    private Cost<ICurrency> sweepCost;
    private Cost<ICurrency> rwCost;

    public LibraryRunGameData() {
        // The cap is fixed here and not read from JSON, so it does not depend on how many levels
        // read loads.
        levelCap = 149;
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

    /**
     * The fight and sweep costs each take one LIBRARY_KEY and differ only in their sku.
     */
    private void initCosts() {
        fightCost = Cost.make(CustomCurrency.LIBRARY_KEY, 1);
        fightCost.setSku("challenge");

        sweepCost = Cost.make(CustomCurrency.LIBRARY_KEY, 1);
        sweepCost.setSku("claim_prev");

        // rw cost
        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.LIBRARY_KEY);
        currencyPayload.setCurrencyAmount(1);

        RewardPayload rewardPayload = new RewardPayload();
        rewardPayload.getRewards().add(currencyPayload);
        rewardPayload.setOriginType("rv");
        rewardPayload.setOrigin("library-run-ticket");

        rwCost = GameData.get().getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.LIBRARY_RUN);
        rwCost.registerPayloadsForTransactionManager(API.get(ATransactionManager.class), rewardPayload);
    }

    public LibraryRunLevelData getLevelData(int level) {
        // Out-of-range indexes, negative ones included, give null instead of throwing. For
        // example, with 10 levels, 9 returns the last level and 10 returns null.
        if (level < 0 || level >= levels.size) return null;

        return levels.get(level);
    }

    public int getLevelsAmount() {
        return levels.size;
    }

    @Override
    public void write(Json json) {

    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // This local iterator shadows the levels field, so the add below has to go through
        // this.levels to reach the field.
        Iterator<JsonValue> levels = jsonData.iterator();

        while (levels.hasNext()) {
            JsonValue levelData = levels.next();
            LibraryRunLevelData level = new LibraryRunLevelData();

            level.read(json, levelData);
            this.levels.add(level);
        }
    }

    public int getLevelCap() {
        return levelCap;
    }

    public static class LibraryRunLevelData implements Json.Serializable {

        private int libraryTicketsPerRun;

        private final Array<LFightWaveData> waves = new Array<>();

        @Override
        public void write(Json json) {

        }

        @Override
        public void read(Json json, JsonValue jsonValue) {

            // The ticket count is stored under "v" and defaults to 0 when that key is missing.
            libraryTicketsPerRun = jsonValue.getInt("v", 0);

            // The "waves" child must be present, because get returns null for a missing child and
            // the iterator call would then throw.
            Iterator<JsonValue> waves = jsonValue.get("waves").iterator();

            while (waves.hasNext()) {
                JsonValue wave = waves.next();
                LFightWaveData waveData = new LFightWaveData();

                waveData.read(json, wave);
                this.waves.add(waveData);
            }

        }

        public int getLibraryTicketsPerRun() {
            return libraryTicketsPerRun;
        }

        public Array<LFightWaveData> getWaves() {
            return waves;
        }

        /**
         * Builds a new IFightData on every call. Each wave's stat values are added onto the
         * default stats, starting from 0. For example, two waves giving the same stat 100 and 50
         * leave 150.
         */
        public IFightData generateFightData() {
            IFightData fightData = new IFightData();

            for (LFightWaveData wave : waves) {
                ObjectFloatMap.Entries<MStat> stats = wave.getStats();
                for (ObjectFloatMap.Entry<MStat> stat : stats) {
                    fightData.getDefaultStats().getAndIncrement(stat.key, 0f, stat.value);
                }
            }

            return fightData;
        }
    }

    /**
     * Pairs a stat with a float amount and exposes both through getters only.
     */
    public static class StatBuff {
        private MStat stat;
        private float value;

        public MStat getStat() {
            return stat;
        }

        public float getValue() {
            return value;
        }
    }
}
