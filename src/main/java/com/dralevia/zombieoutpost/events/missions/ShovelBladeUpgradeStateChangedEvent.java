/*
 * Reports a move between two ShovelUpgradeManager.BladeUpgradeState values. fire() stores the
 * previous and current state on an event from the EventModule and fires it, and listeners read
 * both through the getters.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;

public class ShovelBladeUpgradeStateChangedEvent extends Event {

    private ShovelUpgradeManager.BladeUpgradeState previousState;
    private ShovelUpgradeManager.BladeUpgradeState currentState;


    public ShovelUpgradeManager.BladeUpgradeState getPreviousState() {
        return previousState;
    }

    public ShovelUpgradeManager.BladeUpgradeState getCurrentState() {
        return currentState;
    }


    public static void fire(ShovelUpgradeManager.BladeUpgradeState previousState, ShovelUpgradeManager.BladeUpgradeState currentState) {
        EventModule eventModule = API.get(EventModule.class);
        final ShovelBladeUpgradeStateChangedEvent event = eventModule.obtainFreeEvent(ShovelBladeUpgradeStateChangedEvent.class);
        // Both states are stored exactly as passed. No comparison is made, so an event whose
        // previous state equals its current state still fires.
        event.previousState = previousState;
        event.currentState = currentState;
        eventModule.fireEvent(event);
    }
}
