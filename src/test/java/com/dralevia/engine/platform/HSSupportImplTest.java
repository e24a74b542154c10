/*
 * Builds a launcher and registers an event module with a Badge listener. It then injects
 * HSSupportImpl into the launcher and opens support. The test expects exactly one
 * SupportMessageEvent with count 0 and an active ticket count of 0. tearDown disposes the API
 * registry.
 */
package com.dralevia.engine.platform;

import static org.junit.Assert.assertEquals;

import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.SupportMessageEvent;
import com.dralevia.run.ShadowAndroidGraphics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The support button of the burger menu opens the help desk on the launcher's activity; opening it
 * reads the messages, so the support badge is told its count is 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class HSSupportImplTest {

    /**
     * Keeps every count in the order received, so a second event would add a second entry and fail
     * the list comparison.
     */
    public static class Badge implements EventListener {
        final List<Integer> counts = new ArrayList<>();

        @EventHandler
        public void onSupportMessage(SupportMessageEvent event) {
            counts.add(event.getCount());
        }
    }

    @After
    public void clearApi() {
        API.Instance().dispose();
    }

    @Test
    public void openingTheHelpDeskReadsItsMessages() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        // register returns the module it was given, which is used directly to add the listener.
        EventModule events = API.Instance().register(new EventModule());
        Badge badge = new Badge();
        events.registerEventListener(badge);

        HSSupportImpl support = new HSSupportImpl();
        support.inject(launcher);
        // Neither the looper nor any queue is run before the assertions, so the event must be
        // delivered during this call.
        support.showSupportService();

        assertEquals(List.of(0), badge.counts);
        assertEquals(0, support.getActiveTicketCount());
    }
}
