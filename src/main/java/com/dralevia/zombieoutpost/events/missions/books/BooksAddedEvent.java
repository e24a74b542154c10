/*
 * Payload-free event signalling that books were added; listeners get only the event type.
 */
package com.dralevia.zombieoutpost.events.missions.books;

import com.dralevia.engine.events.Event;

public class BooksAddedEvent extends Event {
}
