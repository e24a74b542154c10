/*
 * Base for loadout editing widgets over a stored collection of loadouts. The collection is set
 * from outside with setModel, and isEquipped compares a loadout with its current loadout.
 * Subclasses give the loadout and slot limits, react to equip and title changes, turn stored slot
 * values into display data, and supply the component and row widgets.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.loadout;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.UniversalLoadoutComponent;
import com.dralevia.zombieoutpost.ui.widgets.loadout.edit.UniversalLoadoutRowWidget;

public abstract class UniversalLoadoutWidgetController<S, D, A extends WidgetGroup & IDataContainer<D>> {
    private ItemLoadoutCollectionSaveData<S> model;

    public ItemLoadoutCollectionSaveData<S> getModel() {
        return model;
    }

    public void setModel(ItemLoadoutCollectionSaveData<S> model) {
        this.model = model;
    }

    public abstract int getMaxLoadoutsCount();

    public abstract int getMaxSlotsCount();
    public abstract void onLoadoutEquip(ItemLoadoutSaveData<S> loadout);
    public abstract void onLoadoutTitleChanged(ItemLoadoutSaveData<S> loadout, String title);

    public boolean isEquipped(ItemLoadoutSaveData<S> loadout) {
        // Needs setModel to have been called first, since it reads the model's current loadout and
        // uses equals against it.
        return model.getCurrentLoadout().equals(loadout);
    }

    /**
     * Turns a stored slot value into the data a widget displays, given the slot's index.
     */
    public abstract D resolveSlotData(S slotData, int slotIndex);

    public abstract UniversalLoadoutComponent<D> obtainLoadoutComponent(D data);
    public abstract UniversalLoadoutRowWidget<S, D, A> obtainLoadoutRowWidget(ItemLoadoutSaveData<S> loadout);
}
