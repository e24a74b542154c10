/*
 * Uses the same stage spans as the normal values, but progress counts down as what remains of the
 * span. The effect is made with ASMHitEntity.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.bignumber.BigNumber;
import com.lorbenia.talos.runtime.scene.GameObject;

public class AsmProgressReverseValues extends ASMProgressValues {

    public AsmProgressReverseValues(ASMLteBalance balance) {
        super(balance);
    }

    /**
     * Example: maxima 100 and 300 with 180 XP give a span of 200 with 80 done, so 120 is returned.
     * The span goes into a separate pooled number because getMaxProgress writes into the number it
     * is given and would overwrite the partial result in reuse.
     */
    @Override
    public BigNumber getCurrentProgress(BigNumber XPValue, BigNumber reuse, int effectiveStage) {
        BigNumber previousLevelXp = BigNumber.pool();

        balance.getMaxProgressionFromStage(effectiveStage - 1, previousLevelXp);

        reuse.set(XPValue).sub(previousLevelXp);
        previousLevelXp.free();

        BigNumber maxProgress = BigNumber.pool();

        getMaxProgress(maxProgress, effectiveStage);

        maxProgress.sub(reuse);

        reuse.set(maxProgress);
        maxProgress.free();

        return reuse;
    }

    /**
     * Subtracts xpValue from the cumulative maximum of the stage that getStageFromTotalSC returns
     * for it; example: a maximum of 300 and 180 XP give 120.
     */
    @Override
    public BigNumber getCurrentGlobalProgress(BigNumber xpValue, BigNumber reuse) {
        BigNumber previousLevelXp = BigNumber.pool();

        int stageFromTotalSC = balance.getStageFromTotalSC(xpValue);

        balance.getMaxProgressionFromStage(stageFromTotalSC, previousLevelXp);

        reuse.set(previousLevelXp).sub(xpValue);

        previousLevelXp.free();

        return reuse;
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
     * Nothing is made without a GameObject.
     */
    @Override
    public void showProgressEffect(GameObject game, BigNumber xpToAdd, int currentStage) {
        if (game != null) {
            ASMHitEntity.make(game, xpToAdd, currentStage);
        }
    }

}
