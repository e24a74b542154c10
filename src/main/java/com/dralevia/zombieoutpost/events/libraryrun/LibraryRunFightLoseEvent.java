/*
 * Empty Event subclass with no data; listeners act on its type alone.
 */
package com.dralevia.zombieoutpost.events.libraryrun;

import com.dralevia.engine.events.Event;

public class LibraryRunFightLoseEvent extends Event {
}
