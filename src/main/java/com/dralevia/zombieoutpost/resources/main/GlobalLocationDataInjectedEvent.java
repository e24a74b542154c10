package com.dralevia.zombieoutpost.resources.main;

import com.dralevia.engine.events.Event;

/**
 * Fired when the global location data has been injected.
 */
public class GlobalLocationDataInjectedEvent extends Event {

}
