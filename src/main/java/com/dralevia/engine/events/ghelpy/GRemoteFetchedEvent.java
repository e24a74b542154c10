package com.dralevia.engine.events.ghelpy;

import com.dralevia.engine.events.Event;

/**
 * This event is fired when remote config has been fetched
 */
public class GRemoteFetchedEvent extends Event {
}
