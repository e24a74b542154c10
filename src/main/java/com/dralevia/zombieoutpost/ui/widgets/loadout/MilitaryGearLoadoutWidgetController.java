/*
 * Adapts the generic loadout controller to military gear. The saved slot value and the displayed
 * item are the same MilitaryGear type, so no id lookup is needed. Components and row widgets are
 * taken from the shared widget pool and filled with their data. Equipping, renaming and the
 * loadout limit go to MilitaryGearManager, while the slot count comes from the MilitarySlot cache.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.MilitaryGearLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.MilitaryGearLoadoutRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public final class MilitaryGearLoadoutWidgetController extends UniversalLoadoutWidgetController<MilitaryGear, MilitaryGear, MilitaryGearLoadoutComponent> {
    @Override
    public UniversalLoadoutComponent<MilitaryGear> obtainLoadoutComponent(MilitaryGear data) {
        MilitaryGearLoadoutComponent militaryGearLoadoutComponent = Pooling.WIDGET_POOL.obtain(MilitaryGearLoadoutComponent.class);
        militaryGearLoadoutComponent.setData(data);

        return militaryGearLoadoutComponent;
    }

    @Override
    public UniversalLoadoutRowWidget<MilitaryGear, MilitaryGear, MilitaryGearLoadoutComponent> obtainLoadoutRowWidget(ItemLoadoutSaveData<MilitaryGear> data) {
        MilitaryGearLoadoutRowWidget micGearLoadoutRowWidget = Pooling.WIDGET_POOL.obtain(MilitaryGearLoadoutRowWidget.class);
        micGearLoadoutRowWidget.setController(this);
        micGearLoadoutRowWidget.setData(data);

        return micGearLoadoutRowWidget;
    }

    @Override
    public void onLoadoutEquip(ItemLoadoutSaveData<MilitaryGear> newEquipped) {
        MilitaryGearManager.setCurrentLoadout(newEquipped);
    }

    @Override
    public void onLoadoutTitleChanged(ItemLoadoutSaveData<MilitaryGear> affectedLoadout, String newTitle) {
        MilitaryGearManager.setLoadoutTitle(affectedLoadout.getIndex(), newTitle);
    }

    @Override
    public int getMaxLoadoutsCount() {
        return MilitaryGearManager.getMaxLoadoutsCount();
    }

    @Override
    public int getMaxSlotsCount() {
        // Each entry in MilitarySlot.CACHE is one slot, so a cache of five slot kinds gives five
        // slots per loadout.
        return MilitarySlot.CACHE.length;
    }

    @Override
    public MilitaryGear resolveSlotData(MilitaryGear data, int index) {
        // The save type and slot type are both MilitaryGear, so the stored value is returned as it
        // is. A null value for an empty slot passes through as null, and the index is unused.
        return data;
    }
}
