/*
 * Data-free event type with no fire helper of its own.
 */
package com.dralevia.zombieoutpost.events.nav;

import com.dralevia.engine.events.Event;

public class PostLevelUpEvent extends Event {
}
