/*
 * Base class that adapts the engine booster to the info-provider interfaces. The parameterless
 * description is the level 0 description, and isSingleValue defers to the default in
 * IScalableBoostInfoProvider.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.dralevia.engine.logic.boosters.AbstractBooster;
import com.dralevia.zombieoutpost.logic.IBoosterInfoProvider;
import com.dralevia.zombieoutpost.logic.IScalableBoostInfoProvider;

public abstract class TradeBoost extends AbstractBooster implements IBoosterInfoProvider, IScalableBoostInfoProvider {

    @Override
    public CharSequence getDescription() {
        return getDescription(0);
    }

    @Override
    public abstract CharSequence getDescription(int level);

    @Override
    public boolean isSingleValue() {
        return IScalableBoostInfoProvider.super.isSingleValue();
    }
}
