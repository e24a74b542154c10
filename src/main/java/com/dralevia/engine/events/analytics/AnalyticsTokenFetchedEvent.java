package com.dralevia.engine.events.analytics;

import com.dralevia.engine.events.Event;

/**
 * Used to notify parties who are waiting for an analytics token.
 */
public class AnalyticsTokenFetchedEvent extends Event {
}
