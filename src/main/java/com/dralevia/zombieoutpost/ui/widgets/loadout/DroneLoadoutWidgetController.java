/*
 * Adapts the generic loadout controller to drone parts. Slots hold part ids as strings, which
 * DronesManager resolves to DronePart values. Rows and components are taken from the shared widget
 * pool and filled before they are returned. Equip and rename requests go to DronesManager by
 * loadout index, and the slot count comes from the number of cached drone part types.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.drones.DronePart;
import com.dralevia.zombieoutpost.data.drones.DronePartType;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.DroneLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.DroneLoadoutRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public final class DroneLoadoutWidgetController extends UniversalLoadoutWidgetController<String, DronePart, DroneLoadoutComponent> {
    @Override
    public UniversalLoadoutComponent<DronePart> obtainLoadoutComponent(DronePart data) {
        DroneLoadoutComponent droneLoadoutComponent = Pooling.WIDGET_POOL.obtain(DroneLoadoutComponent.class);
        droneLoadoutComponent.setData(data);

        return droneLoadoutComponent;
    }

    @Override
    public UniversalLoadoutRowWidget<String, DronePart, DroneLoadoutComponent> obtainLoadoutRowWidget(ItemLoadoutSaveData<String> data) {
        DroneLoadoutRowWidget droneLoadoutComponent = Pooling.WIDGET_POOL.obtain(DroneLoadoutRowWidget.class);
        droneLoadoutComponent.setController(this);
        droneLoadoutComponent.setData(data);

        return droneLoadoutComponent;
    }

    @Override
    public DronePart resolveSlotData(String data, int index) {
        // An empty slot has a null id and resolves to null. Otherwise the id is looked up through
        // DronesManager.getDroneSaveData, and the index argument is ignored.
        if (data == null) {
            return null;
        }

        return DronesManager.getDroneSaveData(data);
    }

    @Override
    public void onLoadoutEquip(ItemLoadoutSaveData<String> newEquipped) {
        // Unlike the book, herb, pet and tactical controllers, this passes only the loadout's
        // index to the manager, not the whole save data.
        DronesManager.setCurrentLoadout(newEquipped.getIndex());
    }

    @Override
    public void onLoadoutTitleChanged(ItemLoadoutSaveData<String> affectedLoadout, String newTitle) {
        DronesManager.setLoadoutTitle(affectedLoadout.getIndex(), newTitle);
    }

    @Override
    public int getMaxLoadoutsCount() {
        return DronesManager.getMaxPartsCount();
    }

    @Override
    public int getMaxSlotsCount() {
        // There is one slot per cached part type, so with four part types a loadout shows four
        // slots.
        return DronePartType.CACHE.size;
    }
}
