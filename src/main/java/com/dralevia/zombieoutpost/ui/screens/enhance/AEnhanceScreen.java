/*
 * Lists the items enhanced in one go under an animated banner, with one pooled row widget per
 * item. setData returns the last batch of row widgets to the widget pool, fills a fresh batch from
 * the provider, and hands the batch to ListScreen. Each subclass picks the row widget type through
 * obtainEnhancedItemContainer. The banner animation is started by startDisplay and rewound by
 * resetScreen.
 */
package com.dralevia.zombieoutpost.ui.screens.enhance;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.screen.AEnhanceScreenInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasLevel;
import com.dralevia.zombieoutpost.ui.screens.ListScreen;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;

public abstract class AEnhanceScreen<D extends HasLevel> extends ListScreen<AEnhanceItemContainer<D, ?>> {

    /**
     * Holds the row widgets currently on screen, so the next setData call can free them back to
     * the pool.
     */
    protected final Array<AEnhanceItemContainer<D, ?>> tmpEnhancedItemsContainer = new Array<>();

    private final JuicyBanner banner = new JuicyBanner(I18NKeys.ENHANCED.getKey());

    protected final Table headerWrapper = new Table();

    public AEnhanceScreen() {
        headerWrapper.add(banner).size(841, 269);
        addActor(headerWrapper);
    }

    /**
     * Items and previous levels are paired by position, so the previous-levels list needs at least
     * as many entries as there are items. The provider must supply at least one item, because
     * Array.first() throws on an empty array.
     */
    public void setData(AEnhanceScreenInfoProvider<D> provider) {
        for (AEnhanceItemContainer<D, ?> enhancedItemContainer : tmpEnhancedItemsContainer) {
            Pooling.WIDGET_POOL.free(enhancedItemContainer);
        }
        tmpEnhancedItemsContainer.clear();
        int i = 0;
        for (D item : provider.getItems()) {
            AEnhanceItemContainer<D, ?> enhanceItemContainer = obtainEnhancedItemContainer();
            enhanceItemContainer.setData(item, provider.getItemsPreviousLevels().get(i++));
            tmpEnhancedItemsContainer.add(enhanceItemContainer);
        }

        // Every cell is sized from the first row widget's preferred size, which treats all rows as
        // the same size.
        AEnhanceItemContainer<D, ?> enhanceItemContainer = tmpEnhancedItemsContainer.first();

        setData(tmpEnhancedItemsContainer, enhanceItemContainer.getPrefWidth(), enhanceItemContainer.getPrefHeight(), 5, 40);
    }

    @Override
    protected void startDisplay() {
        super.startDisplay();
        float timeDelay = 0.03f;
        banner.display(timeDelay);
    }

    @Override
    protected void resetScreen() {
        super.resetScreen();
        // Rewinding the banner lets its animation play again the next time the screen is shown.
        banner.resetAnimation();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // The header's origin is placed at the horizontal center and at 80% of the height, and it
        // is recomputed on each resize.
        headerWrapper.setPosition(getWidth() * 0.5f, getHeight() * 0.8f);
    }

    protected abstract AEnhanceItemContainer<D, ?> obtainEnhancedItemContainer();


}
