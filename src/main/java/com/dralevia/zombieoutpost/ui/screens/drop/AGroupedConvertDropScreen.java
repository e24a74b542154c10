/*
 * Shows converted items, each with a reward count, under a banner retitled to the converted key.
 * setGroupedData fills groupedItems and groupedCounts, then hands groupedItems to the base
 * setData. That call builds one container per item, and subclasses read each item's count through
 * getRewardCount.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.zombieoutpost.data.HasDropStrategy;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public abstract class AGroupedConvertDropScreen<D extends HasDropStrategy, C extends Table> extends ADropScreen<D, C> {
    protected final ObjectIntMap<D> groupedCounts = new ObjectIntMap<>();
    protected final Array<D> groupedItems = new Array<>();

    public AGroupedConvertDropScreen() {
        super();
        banner.setTitle(I18NKeys.CONVERTED.getKey());
    }

    /**
     * When ungroupedItems is given, it alone sets which items show and in what order, and grouped
     * only supplies counts. Otherwise every valid key of grouped is shown, in the map's iteration
     * order. Entries with a null key or a count of 0 or less are dropped.
     */
    public void setGroupedData(Array<D> ungroupedItems, ObjectIntMap<D> grouped) {
        groupedCounts.clear();
        groupedItems.clear();

        if (ungroupedItems != null) {
            groupedItems.addAll(ungroupedItems);
        }

        if (grouped != null) {
            for (ObjectIntMap.Entry<D> entry : grouped.entries()) {
                D item = entry.key;
                int count = entry.value;
                if (item == null || count <= 0) {
                    continue;
                }

                groupedCounts.put(item, count);
                if (ungroupedItems == null) {
                    groupedItems.add(item);
                }
            }
        }

        super.setData(groupedItems);
    }

    protected int getRewardCount(D data) {
        // Items with no grouped count show 1.
        return groupedCounts.get(data, 1);
    }
}
