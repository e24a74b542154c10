package com.dralevia.engine;

import com.dralevia.engine.events.Event;

/**
 * Fire as soon as ocean is ready for business.
 */
public class OceanStartedEvent extends Event {

}
