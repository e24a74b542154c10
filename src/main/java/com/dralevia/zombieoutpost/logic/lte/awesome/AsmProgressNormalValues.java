/*
 * Computes stage progress counting up. The current value is total XP minus the cumulative maximum
 * of the previous stage, out of a span equal to the difference between the cumulative maxima of
 * this stage and the previous one. Example: maxima 100 and 300 with 180 XP give 80 of 200. Results
 * are written into the caller's reuse number and returned, and pooled temporaries are freed first.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.bignumber.BigNumber;
import com.lorbenia.talos.runtime.scene.GameObject;

public class AsmProgressNormalValues extends ASMProgressValues {

    public AsmProgressNormalValues(ASMLteBalance balance) {
        super(balance);
    }

    @Override
    public BigNumber getCurrentProgress(BigNumber XPValue, BigNumber reuse, int effectiveStage) {
        BigNumber previousLevelXp = BigNumber.pool();

        balance.getMaxProgressionFromStage(effectiveStage - 1, previousLevelXp);

        reuse.set(XPValue).sub(previousLevelXp);

        previousLevelXp.free();

        return reuse;
    }

    /**
     * Global progress is the raw total, copied into reuse.
     */
    @Override
    public BigNumber getCurrentGlobalProgress(BigNumber xpValue, BigNumber reuse) {
        return reuse.set(xpValue);
    }

    @Override
    public BigNumber getMaxProgress(BigNumber reuse, int stage) {
        BigNumber previousLevelXp = BigNumber.pool();
        BigNumber currentLevelXp = BigNumber.pool();

        balance.getMaxProgressionFromStage(stage - 1, previousLevelXp);
        balance.getMaxProgressionFromStage(stage, currentLevelXp);


        reuse.set(currentLevelXp).sub(previousLevelXp);

        previousLevelXp.free();
        currentLevelXp.free();

        return reuse;
    }

    /**
     * Nothing is made without a GameObject; otherwise ASMHealEntity shows the added XP.
     */
    @Override
    public void showProgressEffect(GameObject game, BigNumber xpToAdd, int currentStage) {
        if (game != null) {
            ASMHealEntity.make(game, xpToAdd, currentStage);
        }
    }

}
