/*
 * Event type with no fields; listeners can react only to its type.
 */
package com.dralevia.zombieoutpost.events.awesome;

import com.dralevia.engine.events.Event;

public class ASMResourcesDataLoadedEvent extends Event {

}
