/*
 * Adapts the generic loadout controller to tactical items. Loadout slots store string ids, which
 * TacticalsManager resolves to TacticalItem objects. Every component or row widget requested is
 * taken from the shared widget pool and filled with its data. Equipping a loadout, renaming it,
 * and the loadout and slot limits all go through TacticalsManager, leaving this class without
 * fields.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.TacticalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.TacticalLoadoutRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public final class TacticalLoadoutWidgetController extends UniversalLoadoutWidgetController<String, TacticalItem, TacticalLoadoutComponent> {
    @Override
    public UniversalLoadoutComponent<TacticalItem> obtainLoadoutComponent(TacticalItem data) {
        TacticalLoadoutComponent item = Pooling.WIDGET_POOL.obtain(TacticalLoadoutComponent.class);
        item.setData(data);

        return item;
    }

    @Override
    public UniversalLoadoutRowWidget<String, TacticalItem, TacticalLoadoutComponent> obtainLoadoutRowWidget(ItemLoadoutSaveData<String> data) {
        // The row is taken from the pool, given this controller, and then given the saved loadout
        // it shows.
        TacticalLoadoutRowWidget tacticalLoadoutRowWidget = Pooling.WIDGET_POOL.obtain(TacticalLoadoutRowWidget.class);
        tacticalLoadoutRowWidget.setController(this);
        tacticalLoadoutRowWidget.setData(data);

        return tacticalLoadoutRowWidget;
    }

    @Override
    public TacticalItem resolveSlotData(String data, int index) {
        // An empty slot has a null id and yields null without a TacticalsManager lookup. The index
        // argument is not used.
        if (data == null) {
            return null;
        }

        return TacticalsManager.getItem(data);
    }

    @Override
    public void onLoadoutEquip(ItemLoadoutSaveData<String> newEquipped) {
        TacticalsManager.setCurrentLoadout(newEquipped);
    }

    @Override
    public void onLoadoutTitleChanged(ItemLoadoutSaveData<String> affectedLoadout, String newTitle) {
        // The loadout is renamed by its index, not by the save object itself.
        TacticalsManager.setLoadoutTitle(affectedLoadout.getIndex(), newTitle);
    }

    @Override
    public int getMaxLoadoutsCount() {
        return TacticalsManager.getMaxLoadoutsCount();
    }

    @Override
    public int getMaxSlotsCount() {
        return TacticalsManager.getMaxSlotsCount();
    }
}
