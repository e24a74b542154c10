/*
 * Military gear loadout picker on top of the shared loadout dialog. The constructor subscribes it
 * to the event module, and its two handlers keep the listed loadouts in step with saved changes,
 * closing the dialog once a loadout is changed but leaving it open after a title edit.
 */
package com.dralevia.zombieoutpost.ui.dialogs.loadout;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.UniversalLoadoutWidgetController;
import com.dralevia.zombieoutpost.ui.widgets.loadout.MilitaryGearLoadoutWidgetController;

public class MilitaryGearLoadoutChangeDialog extends UniversalLoadoutChangeDialog implements EventListener {

    public MilitaryGearLoadoutChangeDialog() {
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected UniversalLoadoutWidgetController createController() {
        return new MilitaryGearLoadoutWidgetController();
    }

    @EventHandler
    public void onLoadoutChanged(MilitaryGearLoadoutChangedEvent event) {
        // If setData was never called, updateSets returns at once, yet hide() still runs.
        updateSets();
        hide();
    }

    @EventHandler
    public void onLoadoutTitleChanged(MilitaryGearLoadoutTitleChangedEvent event) {
        updateSets();
    }

}
