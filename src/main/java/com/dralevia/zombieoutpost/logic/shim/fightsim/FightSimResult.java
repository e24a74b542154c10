/*
 * Base result of a simulated fight, carrying one win or lose outcome that subclasses extend with
 * more detail.
 */
package com.dralevia.zombieoutpost.logic.shim.fightsim;

public class FightSimResult {
    private FightResult fightResult;

    public FightResult getFightResult() {
        return fightResult;
    }

    public void setFightResult(FightResult fightResult) {
        this.fightResult = fightResult;
    }

    public enum FightResult {
        /**
         * getResultNumber gives 1 for WIN and -1 for LOSE.
         */
        WIN(1f), LOSE(-1f);

        private final float resultNumber;

        public float getResultNumber() {
            return resultNumber;
        }

        FightResult(float resultNumber) {
            this.resultNumber = resultNumber;
        }

        /**
         * Case-insensitive, so "WIN" and "win" both give WIN and any other text gives LOSE; a null
         * argument throws because equalsIgnoreCase is called on it.
         */
        public static FightResult fromString(String str) {
            if (str.equalsIgnoreCase("win")) return FightResult.WIN;
            return FightResult.LOSE;
        }
    }
}
