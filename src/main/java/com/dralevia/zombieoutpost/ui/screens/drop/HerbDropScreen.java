/*
 * Shows a herb drop, and when more than fifty herbs arrive, it collapses repeats into one widget
 * per herb that shows its count. setData keeps the raw list for the flyout played on hide. When
 * grouping applies, it fills groupedItems and groupedCounts and passes the shorter list to the
 * parent, and initItemContainer then reads those counts.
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

public class HerbDropScreen extends ADropScreen<HerbItemData, HerbDropContainer> {

    private static final int GROUP_REWARDS_THRESHOLD = 50;

    /**
     * Raw, ungrouped items, nulls included, so the flyout in hide covers every unit even when the
     * widgets are grouped.
     */
    private final Array<HerbItemData> currentData = new Array<>();
    private final ObjectIntMap<HerbItemData> groupedCounts = new ObjectIntMap<>();
    private final Array<HerbItemData> groupedItems = new Array<>();

    @Override
    public void setData(Array<HerbItemData> items) {
        // All three collections are cleared first, so a null or small list keeps no counts from an
        // earlier call. With null input, the parent's setData is not called.
        currentData.clear();
        groupedCounts.clear();
        groupedItems.clear();

        if (items == null) {
            return;
        }

        currentData.addAll(items);
        if (shouldGroupRewards(items)) {
            buildGroupedRewards(items);
            super.setData(groupedItems);
            return;
        }

        super.setData(items);
    }

    @Override
    protected HerbDropContainer initItemContainer(HerbItemData item) {
        HerbDropContainer itemContainer = new HerbDropContainer();
        itemContainer.setGameData(item);
        // Ungrouped drops leave groupedCounts empty, so each widget shows 1.
        itemContainer.setCount(groupedCounts.get(item, 1));
        return itemContainer;
    }

    @Override
    protected RarityStyle getRarityStyle(HerbItemData item) {
        if (item == null) return null;
        return item.getRarity() == null ? null : item.getRarity().getStyle();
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

    private boolean shouldGroupRewards(Array<HerbItemData> items) {
        if (items == null) {
            return false;
        }
        // The comparison is strict: exactly 50 items stay ungrouped, while 51 are grouped.
        return items.size > GROUP_REWARDS_THRESHOLD;
    }

    private void buildGroupedRewards(Array<HerbItemData> items) {
        for (int i = 0; i < items.size; i++) {
            HerbItemData herb = items.get(i);
            if (herb == null) {
                continue;
            }
            // A zero count marks the first sighting, so groupedItems keeps first-occurrence order.
            // For example, items [A, B, A] give [A, B] with A = 2 and B = 1.
            int count = groupedCounts.get(herb, 0);
            if (count == 0) {
                groupedItems.add(herb);
            }
            groupedCounts.put(herb, count + 1);
        }
    }
}
