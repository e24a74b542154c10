/*
 * Supplies herb rows to the generic enhance screen. The screen asks obtainEnhancedItemContainer
 * for each row, and the row comes from the shared widget pool. The pool's factory for
 * HerbsEnhanceItemContainer is registered by that class's static block when the class is first
 * initialized. Each row built this way wraps a new HerbContainer from makeContainer.
 */
package com.dralevia.zombieoutpost.farm.ui.screens.enhance;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceItemContainer;
import com.dralevia.zombieoutpost.ui.screens.enhance.AEnhanceScreen;
import com.dralevia.zombieoutpost.ui.widgets.containers.HerbContainer;

/**
 * Enhance screen for herbs.
 */
public class HerbsEnhanceScreen extends AEnhanceScreen<Herb> {

    @Override
    protected AEnhanceItemContainer<Herb, ?> obtainEnhancedItemContainer() {
        return Pooling.WIDGET_POOL.obtain(HerbsEnhanceItemContainer.class);
    }

    /**
     * Enhance row for herbs, backed by a HerbContainer.
     */
    public static class HerbsEnhanceItemContainer extends AEnhanceItemContainer<Herb, HerbContainer> {
        static {
            // Registers the factory once per class load, so every later obtain of this class key
            // can build a new row.
            Pooling.WIDGET_POOL.addPool(HerbsEnhanceItemContainer::new, HerbsEnhanceItemContainer.class);
        }

        @Override
        protected HerbContainer makeContainer() {
            return new HerbContainer();
        }
    }
}
