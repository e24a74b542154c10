/*
 * Tactical loadout dialog: a thin subclass of the shared loadout dialog that names the tactical
 * row controller and subscribes to tactical loadout events when constructed.
 */
package com.dralevia.zombieoutpost.ui.dialogs.loadout;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.tacticals.TacticalLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.TacticalLoadoutWidgetController;

public class TacticalLoadoutChangeDialog extends UniversalLoadoutChangeDialog implements EventListener {

    public TacticalLoadoutChangeDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected UniversalLoadoutWidgetController createController() {
        return new TacticalLoadoutWidgetController();
    }

    @EventHandler
    public void onTacticalLoadoutChangedEvent(TacticalLoadoutChangedEvent event) {
        // A confirmed loadout change ends the selection, so the rows are rebuilt and the dialog is
        // hidden.
        updateSets();
        hide();
    }

    @EventHandler
    public void onTacticalLoadoutTitleChangedEvent(TacticalLoadoutTitleChangedEvent event) {
        // A title edit only needs the rows rebuilt; the dialog stays open.
        updateSets();
    }
}
