/*
 * Wrapper for a single BlueprintWidget that passes data, amount and selection straight to it.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.dralevia.zombieoutpost.data.ItemSaveData;

public class BlueprintWidgetContainer extends AGearWidgetContainer {
    private final BlueprintWidget blueprintWidget;

    public BlueprintWidgetContainer () {
        super();
        blueprintWidget = new BlueprintWidget();
        add(blueprintWidget).grow();
    }

    /**
     * Passes the item data to the tile, then the count.
     */
    public void setData (ItemSaveData itemSaveData) {
        blueprintWidget.setData(itemSaveData.getPeacefulGearItemData());
        setAmount(itemSaveData.getCount());
    }

    @Override
    public void setSelectedView (boolean needsSelectedView) {
        blueprintWidget.setSelectedView(needsSelectedView);
    }

    @Override
    public void setAmount (int amount) {
        blueprintWidget.setAmount(amount);
    }

    @Override
    protected AGearWidget getUnderlyingWidget () {
        return blueprintWidget;
    }
}
