/*
 * Abstract strategy, built on the event balance, that turns point totals into global, per-level
 * maximum and current progress values and shows a progress effect on a scene object for a rank.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.dralevia.engine.bignumber.BigNumber;
import com.lorbenia.talos.runtime.scene.GameObject;

public abstract class ASMProgressValues {
    protected final ASMLteBalance balance;

    public ASMProgressValues(ASMLteBalance balance) {
        this.balance = balance;
    }

    public abstract BigNumber getCurrentGlobalProgress(BigNumber points, BigNumber previousPoints);
    public abstract BigNumber getMaxProgress(BigNumber points, int level);
    public abstract BigNumber getCurrentProgress(BigNumber points, BigNumber previousPoints, int level);
    public abstract void showProgressEffect(GameObject gameObject, BigNumber progress, int rank);
}
