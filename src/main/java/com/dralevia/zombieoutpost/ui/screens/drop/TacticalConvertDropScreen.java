/*
 * Shows converted tactical rewards through the grouped convert screen. It only supplies tactical
 * widgets, their rarity styles, the tacticals drop-rate provider and each widget's scale provider,
 * while counts come from the parent.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalDropContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class TacticalConvertDropScreen extends AGroupedConvertDropScreen<TacticalItemData, TacticalDropContainer> {

    @Override
    protected TacticalDropContainer initItemContainer(TacticalItemData item) {
        TacticalDropContainer itemContainer = new TacticalDropContainer();
        itemContainer.setGameData(item);
        // The count comes from the parent's getRewardCount, so this class keeps no counts of its
        // own.
        itemContainer.setCount(getRewardCount(item));
        return itemContainer;
    }

    @Override
    protected RarityStyle getRarityStyle(TacticalItemData item) {
        // A null item, or an item with a null rarity, gives a null style.
        return item == null || item.getRarity() == null ? null : item.getRarity().getStyle();
    }

    @Override
    protected DropRateInfoProvider getDropRateInfoProvider() {
        return TacticalsManager.getDropRateInfoProvider();
    }

    @Override
    protected ScaleProvider getScaleProvider(TacticalDropContainer container) {
        return container == null ? null : container.getScaleProvider();
    }
}
