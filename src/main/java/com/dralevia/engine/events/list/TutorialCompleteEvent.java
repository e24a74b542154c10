/*
 * Event annotated as tutorial_finish for AppsFlier that has no fields of its own.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "tutorial_finish")
public class TutorialCompleteEvent extends Event {
}
