/*
 * Lets analytics code append events, read them in order for a batch, delete them one at a time by
 * client id or all at once, and count them.
 */
package com.dralevia.engine.platform.analytics;

import java.util.List;

/**
 * Local store of the analytics events that wait to be sent. Each row holds one event as JSON; its
 * row id becomes the event's client id.
 */
public interface ILocalDBManager {

	void insertDbRow(String eventString);

	/**
	 * The oldest rows first, at most count of them.
	 */
	List<AnalyticsEvent> readFirstNRows(int count);

	void deleteDbRowById(String eventClientId);

	void emptyDB();

	long findTotalEventsBuffered();
}
