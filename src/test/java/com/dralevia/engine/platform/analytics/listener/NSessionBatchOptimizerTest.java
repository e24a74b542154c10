/*
 * Feeds NSessionBatchOptimizer a batch of session events, each tagged with its n_session and a
 * rising time, plus a context holding 5. It checks which events stay in the batch and the number
 * the context holds afterwards.
 */
package com.dralevia.engine.platform.analytics.listener;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.platform.analytics.AnalyticsClient;
import com.dralevia.engine.platform.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NSessionBatchOptimizerTest {

    /**
     * Each event gets a strictly greater time than the one built before it.
     */
    private static long time = 0;

    private static AnalyticsEvent event(String name, int session) {
        return new AnalyticsEvent().name(name).params(Collections.singletonMap("n_session", String.valueOf(session))).time(++time);
    }

    @Test
    public void keepsOneResumePerNewSessionAndHoldsItsLatestPause() {
        AnalyticsEvent oldPause = event("on_pause", 4);
        AnalyticsEvent repeatedResume = event("on_resume", 5);
        AnalyticsEvent resume = event("on_resume", 6);
        AnalyticsEvent firstPause = event("on_pause", 6);
        AnalyticsEvent other = event("shop_open", 6);
        AnalyticsEvent lastPause = event("on_pause", 6);
        List<AnalyticsEvent> batch = new ArrayList<>(Arrays.asList(oldPause, repeatedResume, resume, firstPause, other, lastPause));
        // The context starts at session 5. Pause 4 and resume 5 are not newer and are dropped,
        // resume 6 is kept, the earlier pause of session 6 is dropped and the later one is taken
        // out of the batch.
        AnalyticsClient.BatchRequestContext<NSessionValueHolder> context = new AnalyticsClient.BatchRequestContext<>(new NSessionValueHolder(5));

        new NSessionBatchOptimizer().optimizeBatch(batch, context);

        // the last pause of the newest session waits for a later batch, the others are dropped
        assertEquals(Arrays.asList(resume, other), batch);
        // The context now holds 6, the newest session whose resume this batch kept.
        assertEquals(6, context.getBatchRequestData().intValue());
    }
}
