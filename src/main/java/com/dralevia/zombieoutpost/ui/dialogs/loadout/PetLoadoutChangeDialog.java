/*
 * Loadout dialog for pets: the shared base does the listing and scrolling, while this class plugs
 * in a pet row controller and reacts to pet loadout events. Registration happens in the
 * constructor, so events are received even before the dialog is first shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs.loadout;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetsLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.PetLoadoutWidgetController;

public class PetLoadoutChangeDialog extends UniversalLoadoutChangeDialog implements EventListener {

    public PetLoadoutChangeDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected UniversalLoadoutWidgetController createController() {
        return new PetLoadoutWidgetController();
    }

    @EventHandler
    public void onLoadoutChanged(PetsLoadoutChangedEvent event) {
        updateSets();
        hide();
    }

    @EventHandler
    public void onLoadoutTitleChanged(PetsLoadoutTitleChangedEvent event) {
        // Rebuilding after a rename refreshes the titles shown in the rows without closing the
        // dialog.
        updateSets();
    }
}
