/*
 * Shows converted herb rewards through the grouped convert screen and, on hide, plays the herb
 * flyout for each unit received. setGroupedData expands the grouped input into a flat list with
 * one entry per unit, stored in currentData, before passing the grouped data on to the parent.
 * hide hands that list and this screen to the farm flyout, then closes the screen.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.HerbDropContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class HerbConvertDropScreen extends AGroupedConvertDropScreen<HerbItemData, HerbDropContainer> {

    /**
     * One entry per unit received. Each setGroupedData call rebuilds it, and hide reads it.
     */
    private final Array<HerbItemData> currentData = new Array<>();

    @Override
    public void setGroupedData(Array<HerbItemData> items, ObjectIntMap<HerbItemData> baseAmounts) {
        currentData.clear();
        if (items != null) {
            if (baseAmounts == null) {
                currentData.addAll(items);
            } else {
                // An item missing from baseAmounts reads as 0 and adds nothing, while an item
                // listed twice is expanded twice. For example, items [A, A, B] with amounts {A: 2}
                // give [A, A, A, A].
                for (HerbItemData item : items) {
                    int amount = baseAmounts.get(item, 0);
                    if (item == null || amount <= 0) {
                        continue;
                    }
                    for (int i = 0; i < amount; i++) {
                        currentData.add(item);
                    }
                }
            }
        } else if (baseAmounts != null) {
            // With no item list, the map's own entries are expanded instead, in the map's
            // iteration order.
            for (ObjectIntMap.Entry<HerbItemData> entry : baseAmounts.entries()) {
                HerbItemData item = entry.key;
                int amount = entry.value;
                if (item == null || amount <= 0) {
                    continue;
                }
                for (int i = 0; i < amount; i++) {
                    currentData.add(item);
                }
            }
        }
        super.setGroupedData(items, baseAmounts);
    }

    @Override
    protected HerbDropContainer initItemContainer(HerbItemData item) {
        HerbDropContainer itemContainer = new HerbDropContainer();
        itemContainer.setGameData(item);
        // The widget count comes from the parent's getRewardCount, not from currentData.
        itemContainer.setCount(getRewardCount(item));
        return itemContainer;
    }

    @Override
    protected RarityStyle getRarityStyle(HerbItemData item) {
        return item == null || item.getRarity() == null ? null : item.getRarity().getStyle();
    }

    @Override
    protected DropRateInfoProvider getDropRateInfoProvider() {
        return FarmManager.getDropRateInfoProvider();
    }

    @Override
    protected ScaleProvider getScaleProvider(HerbDropContainer container) {
        return container == null ? null : container.getScaleProvider();
    }

    @Override
    public void hide() {
        FarmManager.playHerbFlyout(currentData, this);
        super.hide();
    }
}
