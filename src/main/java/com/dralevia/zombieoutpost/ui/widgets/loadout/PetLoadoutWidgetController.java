/*
 * Adapts the generic loadout controller to pets. Slots save pet ids as strings, which PetsManager
 * resolves to Pet objects. Each component or row widget is taken from the shared widget pool and
 * given its data before it is returned. All loadout changes and both size limits are forwarded to
 * PetsManager, so the class keeps no fields.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.PetLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.PetLoadoutRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public final class PetLoadoutWidgetController extends UniversalLoadoutWidgetController<String, Pet, PetLoadoutComponent> {
    @Override
    public UniversalLoadoutComponent<Pet> obtainLoadoutComponent(Pet data) {
        PetLoadoutComponent item = Pooling.WIDGET_POOL.obtain(PetLoadoutComponent.class);
        item.setData(data);

        return item;
    }

    @Override
    public UniversalLoadoutRowWidget<String, Pet, PetLoadoutComponent> obtainLoadoutRowWidget(ItemLoadoutSaveData<String> data) {
        PetLoadoutRowWidget petLoadoutRowWidget = Pooling.WIDGET_POOL.obtain(PetLoadoutRowWidget.class);
        petLoadoutRowWidget.setController(this);
        petLoadoutRowWidget.setData(data);

        return petLoadoutRowWidget;
    }

    @Override
    public Pet resolveSlotData(String data, int index) {
        // A null id stands for an empty slot and resolves to null before PetsManager is consulted.
        // The index is ignored.
        if (data == null) {
            return null;
        }

        return PetsManager.getItem(data);
    }

    @Override
    public void onLoadoutEquip(ItemLoadoutSaveData<String> newEquipped) {
        // The whole saved loadout, not just its index, is handed to PetsManager to become the
        // current one.
        PetsManager.setCurrentLoadout(newEquipped);
    }

    @Override
    public void onLoadoutTitleChanged(ItemLoadoutSaveData<String> affectedLoadout, String newTitle) {
        PetsManager.setLoadoutTitle(affectedLoadout.getIndex(), newTitle);
    }

    @Override
    public int getMaxLoadoutsCount() {
        return PetsManager.getMaxLoadoutsCount();
    }

    @Override
    public int getMaxSlotsCount() {
        // The slot limit per loadout comes from PetsManager, the same source as the loadout limit
        // above.
        return PetsManager.getMaxSlotsCount();
    }
}
