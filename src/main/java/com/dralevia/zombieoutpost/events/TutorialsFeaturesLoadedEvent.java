/*
 * Empty event type with no fields and no fire helper of its own.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class TutorialsFeaturesLoadedEvent extends Event {
}
