/*
 * Parses a JSON balance config into immutable settings: a version string, a tip multiplier, and
 * optional difficulty and AFK sections. Each missing key takes the default given beside its read.
 * A missing section leaves its field null, so callers of getDifficulty or getAfk must handle null,
 * while getAdditionalDifficultyMul already does.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.utils.formula.Formula;

import lombok.Getter;

public class TradeGeneralBalance {
    @Getter
    private final String version;

    @Getter
    private final float tipMul;

    @Getter
    private final DifficultyBalance difficulty;
    @Getter
    private final AfkBalance afk;

    /**
     * Adds difficulty linearly once the global level passes a threshold; both settings are clamped
     * to be non-negative when read.
     */
    @Getter
    public static class DifficultyBalance {

        private final int startGlobalLevel;
        private final float mulAddPerGlobalLevel;

        DifficultyBalance(JsonValue json) {

            startGlobalLevel = Math.max(0, json.getInt("startGlobalLevel", 20));
            mulAddPerGlobalLevel = Math.max(0f, json.getFloat("mulAddPerGlobalLevel", 0f));

        }

        /**
         * With startGlobalLevel 20 and mulAddPerGlobalLevel 0.05, level 30 gives 10 * 0.05 = 0.5,
         * while any level at or below 20 gives 0; a config without mulAddPerGlobalLevel yields 0
         * at every level.
         */
        public float getAdditionalDifficultyMul(int globalLevel) {
            return Math.max(0, globalLevel - startGlobalLevel) * mulAddPerGlobalLevel;
        }
    }

    @Getter
    public static class AfkBalance {

        private final float tipCurrencyCollectionMul;
        private final int tipCurrencyCollectionMulHourPerDayLimit;
        private final float bossRewardBCDegrade;
        private final float sweepProfitBoost;
        private final Formula braveCoinsPerDayFr;
        private final Formula seedsPerDayFr;
        private final Formula shovelsPerDayFr;
        private final Cost<ICurrency> afkRwClaimCost;
        private final Cost<ICurrency> roadmapRwClaimCost;
        private final float afkRwPlusHours;
        private final float roadmapBlockedCapHours;
        private final float roadmapBlockedRunDurationHours;
        private final float effectiveAfkDayHours;

        /**
         * The formula strings default to empty when their keys are absent and are turned into
         * Formula objects only after the other fields are set.
         */
        AfkBalance(JsonValue json) {

            String braveCoinsPerDay = json.getString("braveCoinsPerDay", "");
            String seedsPerDay = json.getString("seedsPerDay", "");
            String shovelsPerDay = json.getString("shovelsPerDay", "");

            tipCurrencyCollectionMul = json.getFloat("tipCurrencyCollectionMul", 1f);
            tipCurrencyCollectionMulHourPerDayLimit = json.getInt("tipCurrencyCollectionMulHourPerDayLimit", 0);
            bossRewardBCDegrade = json.getFloat("bossRewardBCDegrade", 0f);
            sweepProfitBoost = json.getFloat("sweepProfitBoost", 1f);

            JsonValue costJson = json.get("offlineDoubleRwCost");
            // Without an "offlineDoubleRwCost" entry the AFK claim cost stays null.
            Cost<ICurrency> afkRwClaimCostValue = costJson == null ? null : Cost.make(costJson);
            afkRwClaimCost = afkRwClaimCostValue;
            JsonValue roadmapCostJson = json.get("roadmapRwClaimCost");
            // When "roadmapRwClaimCost" is absent, the roadmap cost reuses the same Cost object as
            // the AFK claim, so both are null if neither key is present.
            roadmapRwClaimCost = roadmapCostJson == null ? afkRwClaimCostValue : Cost.make(roadmapCostJson);
            afkRwPlusHours = json.getFloat("afkRwPlusHours", 2f);
            roadmapBlockedCapHours = json.getFloat("roadmapBlockedCapHours", 8f);
            roadmapBlockedRunDurationHours = json.getFloat("roadmapBlockedRunDurationHours", 2f);
            effectiveAfkDayHours = json.getFloat("effectiveAfkDayHours", 14f);

            braveCoinsPerDayFr = new Formula(braveCoinsPerDay);
            seedsPerDayFr = new Formula(seedsPerDay);
            shovelsPerDayFr = new Formula(shovelsPerDay);
        }

    }

    public TradeGeneralBalance(JsonValue json) {
        this.version = json.getString("version", "");
        this.tipMul = json.getFloat("tipMul", 1f);

        JsonValue difficultyJson = json.get("difficulty");
        difficulty = difficultyJson == null ? null : new DifficultyBalance(difficultyJson);

        JsonValue afkJson = json.get("afk");
        afk = afkJson == null ? null : new AfkBalance(afkJson);
    }

    /**
     * Returns 0 when the config had no difficulty section.
     */
    public float getAdditionalDifficultyMul(int globalLevel) {
        return difficulty == null ? 0 : difficulty.getAdditionalDifficultyMul(globalLevel);
    }

}
