/*
 * Walks the batch once, tracking the baseline session from the context and the newest pause seen,
 * and gathers the events to drop. It then removes them from the list and writes the final baseline
 * back, so the next batch continues from it.
 */
package com.dralevia.engine.platform.analytics.listener;

import com.dralevia.engine.platform.analytics.AnalyticsClient;
import com.dralevia.engine.platform.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Trims on_resume/on_pause pairs of a batch that arrives sorted by time. A resume of a newer
 * session than the last one sent is kept and becomes the baseline; a repeated or older resume is
 * dropped, and so is a pause older than the baseline. Of the pauses of the baseline session only
 * the newest stays; it is held out of this batch (not dropped) while it belongs to the latest
 * resumed session, so a later pause can still replace it.
 */
public class NSessionBatchOptimizer implements AnalyticsClient.BatchOptimizer<NSessionValueHolder> {

	public static final String N_SESSION = "n_session";
	public static final String ON_RESUME = "on_resume";
	public static final String ON_PAUSE = "on_pause";

	@Override
	public AnalyticsClient.OptimizeBatchResult optimizeBatch(List<AnalyticsEvent> events, AnalyticsClient.BatchRequestContext<NSessionValueHolder> context) {
		List<AnalyticsEvent> eventsToRemove = new ArrayList<>();

		// The session of the last resume already sent, carried between batches in the context
		// holder.
		int lastResume = context.getBatchRequestData().intValue();

		AnalyticsEvent lastPauseEvent = null;
		int highestPause = -1;

		for (AnalyticsEvent event : events) {
			String eventName = event.getName();
			if (!ON_RESUME.equals(eventName) && !ON_PAUSE.equals(eventName)) continue;

			Map params = (Map) event.getParams();
			// n_session is stored as a String holding an int
			int nSession = Integer.parseInt((String) params.get(N_SESSION));

			if (ON_PAUSE.equals(eventName)) {
				// Example: with baseline 5, pauses of sessions 4 and 5 arrive; the 4 is dropped
				// and the 5 becomes lastPauseEvent.
				if (nSession < lastResume) {
					eventsToRemove.add(event);
					continue;
				}
				if (lastPauseEvent != null) {
					eventsToRemove.add(lastPauseEvent);
				}
				lastPauseEvent = event;
				highestPause = nSession;
			} else {
				// A newer resume resets the pause tracking, so any later pause of an older session
				// fails the check above.
				if (nSession > lastResume) {
					highestPause = -1;
					lastResume = nSession;
					lastPauseEvent = null;
					continue;
				}
				eventsToRemove.add(event);
			}
		}

		// The held pause is removed from events but not listed in eventsToRemove, so the result
		// keeps it apart from the dropped events.
		if (lastResume == highestPause && lastPauseEvent != null) {
			events.remove(lastPauseEvent);
		}
		for (AnalyticsEvent event : eventsToRemove) {
			events.remove(event);
		}

		// Written back so the next batch compares against the newest resume kept here.
		context.getBatchRequestData().set(lastResume);
		return new AnalyticsClient.OptimizeBatchResult(events, eventsToRemove);
	}
}
