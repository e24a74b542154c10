/*
 * Enhancement list screen for tactical items, whose rows are TacticalEnhanceItemContainer
 * instances taken from the shared widget pool.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance.tacticals;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceItemContainer;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceScreen;

public class TacticalsEnhanceScreen extends AEnhanceScreen<TacticalItem> {

    @Override
    protected AEnhanceItemContainer<TacticalItem, ?> obtainEnhancedItemContainer() {
        // The base setData frees these widgets back to the same pool on the next refresh.
        return Pooling.WIDGET_POOL.obtain(TacticalEnhanceItemContainer.class);
    }
}
