/*
 * Field-less event used purely as a signal that a chat popup finished.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;

public class ChatPopupFinishedEvent extends Event {
}
