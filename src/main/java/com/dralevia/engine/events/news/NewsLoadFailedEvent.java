/*
 * Fieldless event signalling that loading news did not succeed.
 */
package com.dralevia.engine.events.news;

import com.dralevia.engine.events.Event;

public class NewsLoadFailedEvent extends Event {

}
