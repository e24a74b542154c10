package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.Event;

/** Event to let listeners know the analytics system has fetched remote config, so from now on
 * remote config/ab settings are available to read from */
public class AQRemoteConfigFetchedEvent extends Event {
}
