/*
 * Adapts the generic loadout controller to farm herbs. Slots store herb ids as strings, which
 * FarmManager turns into Herb objects. Components and row widgets are taken from the shared widget
 * pool and given their data before they are returned. Equipping, renaming and both size limits are
 * delegated to FarmManager, and this class keeps no fields of its own.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.HerbLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.HerbLoadoutRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public final class HerbLoadoutWidgetController extends UniversalLoadoutWidgetController<String, Herb, HerbLoadoutComponent> {
    @Override
    public UniversalLoadoutComponent<Herb> obtainLoadoutComponent(Herb data) {
        HerbLoadoutComponent item = Pooling.WIDGET_POOL.obtain(HerbLoadoutComponent.class);
        item.setData(data);

        return item;
    }

    @Override
    public UniversalLoadoutRowWidget<String, Herb, HerbLoadoutComponent> obtainLoadoutRowWidget(ItemLoadoutSaveData<String> data) {
        // Row widgets come from the same pool as components. The row is given this controller
        // first and then the saved loadout it displays.
        HerbLoadoutRowWidget herbLoadoutRowWidget = Pooling.WIDGET_POOL.obtain(HerbLoadoutRowWidget.class);

        herbLoadoutRowWidget.setController(this);
        herbLoadoutRowWidget.setData(data);

        return herbLoadoutRowWidget;
    }

    @Override
    public Herb resolveSlotData(String data, int index) {
        // Null means the slot is empty and yields null with no FarmManager lookup. The slot index
        // plays no part.
        if (data == null) {
            return null;
        }

        return FarmManager.getItem(data);
    }

    @Override
    public void onLoadoutEquip(ItemLoadoutSaveData<String> newEquipped) {
        FarmManager.setCurrentLoadout(newEquipped);
    }

    @Override
    public void onLoadoutTitleChanged(ItemLoadoutSaveData<String> affectedLoadout, String newTitle) {
        // Only the loadout's index identifies which loadout FarmManager renames.
        FarmManager.setLoadoutTitle(affectedLoadout.getIndex(), newTitle);
    }

    @Override
    public int getMaxLoadoutsCount() {
        return FarmManager.getMaxLoadoutsCount();
    }

    @Override
    public int getMaxSlotsCount() {
        return FarmManager.getMaxSlotsCount();
    }
}
