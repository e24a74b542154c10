/*
 * Drone variant of the shared loadout dialog: it supplies a drone row controller and listens for
 * drone loadout events from the moment it is constructed. A loadout change refreshes the rows and
 * closes the dialog; a title change only refreshes them, so the dialog stays open while a loadout
 * is renamed.
 */
package com.dralevia.zombieoutpost.ui.dialogs.loadout;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.drones.DronesLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.DroneLoadoutWidgetController;

public class DronesLoadoutChangeDialog extends UniversalLoadoutChangeDialog implements EventListener {

    @Override
    protected UniversalLoadoutWidgetController createController() {
        // Called from the base initialize(), so it runs before any rows exist.
        return new DroneLoadoutWidgetController();
    }

    public DronesLoadoutChangeDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onDronesLoadoutChanged(DronesLoadoutChangedEvent event) {
        updateSets();
        hide();
    }

    @EventHandler
    public void onDronesLoadoutTitleChanged(DronesLoadoutTitleChangedEvent event) {
        updateSets();
    }
}
