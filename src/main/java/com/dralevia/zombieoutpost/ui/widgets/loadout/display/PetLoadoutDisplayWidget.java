/*
 * Displays the pet loadout through the shared loadout display, titled with the pets key. It uses
 * pooled PetLoadoutComponent tiles and takes the slot count from PetsManager, ignoring the save
 * data argument.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.Consumer;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.widgets.loadout.component.PetLoadoutComponent;

public final class PetLoadoutDisplayWidget extends UniversalLoadoutDisplayWidget<Pet, PetLoadoutComponent> {
    static { Pooling.WIDGET_POOL.addPool(PetLoadoutDisplayWidget::new, PetLoadoutDisplayWidget.class); }

    private Consumer<Pet> onItemClick;

    public PetLoadoutDisplayWidget() {
        titleLabel.setText(I18NKeys.PETS.getKey());
    }

    @Override
    protected PetLoadoutComponent obtainComponent(Pet data, int maxSlotsCount) {
        PetLoadoutComponent component = Pooling.WIDGET_POOL.obtain(PetLoadoutComponent.class);
        component.setData(data);
        // The handler is passed when the component is obtained, so setOnItemClick must be called
        // before components are built. Components already built keep the handler they got, which
        // may be null.
        component.setOnItemClick(onItemClick);
        return component;
    }

    @Override
    protected int getMaxSlotsCount(ItemLoadoutSaveData<Pet> itemLoadoutSaveData) {
        return PetsManager.getMaxSlotsCount();
    }

    public void setOnItemClick(Consumer<Pet> onItemClick) {
        this.onItemClick = onItemClick;
    }
}
