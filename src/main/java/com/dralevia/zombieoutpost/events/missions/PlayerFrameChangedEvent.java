/*
 * Data-free Event subclass, meaningful through its type alone.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.events.Event;

public class PlayerFrameChangedEvent extends Event {

}
