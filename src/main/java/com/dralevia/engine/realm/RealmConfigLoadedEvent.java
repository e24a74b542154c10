package com.dralevia.engine.realm;

import com.dralevia.engine.events.Event;

/**
 * Fired when the realm config is loaded and ready to use
 * */
public class RealmConfigLoadedEvent extends Event {

}
