/*
 * Enhancement row widget for tactical items: it wraps a TacticalContainer and registers a pool
 * factory for itself when the class initializes.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance.tacticals;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalContainer;

public class TacticalEnhanceItemContainer extends AEnhanceItemContainer<TacticalItem, TacticalContainer> {

    static {
        Pooling.WIDGET_POOL.addPool(TacticalEnhanceItemContainer::new, TacticalEnhanceItemContainer.class);
    }

    @Override
    protected TacticalContainer makeContainer() {
        return new TacticalContainer();
    }
}
