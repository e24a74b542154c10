/*
 * Stores analytics events as JSON rows through AndroidDbManager and reads them back. All calls,
 * the constructor included, run on one single-thread executor. The test reads the oldest rows
 * first, then deletes two by their row ids, counts what is left and empties the database. The
 * executor is shut down after the test.
 */
package com.dralevia.engine.platform.analytics;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidDbManagerTest {

    // Room refuses the main thread, as on a device the events are stored from the game's thread
    private final ExecutorService gameThread = Executors.newSingleThreadExecutor();

    /**
     * Blocks until the call finishes; an exception inside it comes back wrapped in
     * ExecutionException.
     */
    private <T> T onGameThread(Callable<T> call) throws Exception {
        return gameThread.submit(call).get();
    }

    @After
    public void stopGameThread() {
        gameThread.shutdownNow();
    }

    @Test
    public void storesEventsAndReadsTheOldestFirstWithTheirRowIds() throws Exception {
        // The manager is built on the game thread as well, like every call made on it.
        AndroidDbManager db = onGameThread(() -> new AndroidDbManager(RuntimeEnvironment.getApplication()));

        List<AnalyticsEvent> first = onGameThread(() -> {
            db.insertDbRow("{\"name\":\"level_up\",\"params\":{\"level\":\"3\"},\"time\":1000}");
            db.insertDbRow("{\"name\":\"on_pause\",\"params\":{\"n_session\":\"2\"},\"registerTime\":2000}");
            db.insertDbRow("{\"name\":\"shop_open\",\"params\":{},\"time\":3000}");
            // Three rows are stored and two are read: level_up and on_pause, oldest first in
            // insertion order.
            return db.readFirstNRows(2);
        });
        assertEquals(2, first.size());
        assertEquals("level_up", first.get(0).getName());
        assertEquals("3", ((java.util.Map<?, ?>) first.get(0).getParams()).get("level"));
        // a row with only registerTime is sent with it as its time
        assertEquals(Long.valueOf(2000), first.get(1).getTime());
        // Once registerTime has become the time, it is read back as null.
        assertEquals(null, first.get(1).getRegisterTime());

        List<AnalyticsEvent> rest = onGameThread(() -> {
            // Each read event's client id is its row id, so deleting the first two leaves only
            // shop_open.
            db.deleteDbRowById(first.get(0).getEventClientId());
            db.deleteDbRowById(first.get(1).getEventClientId());
            return db.readFirstNRows(10);
        });
        assertEquals(1, rest.size());
        assertEquals("shop_open", rest.get(0).getName());
        assertEquals(Long.valueOf(1), onGameThread(db::findTotalEventsBuffered));

        onGameThread(() -> {
            db.emptyDB();
            // submit needs a Callable with a result, so the empty call returns null.
            return null;
        });
        assertEquals(Long.valueOf(0), onGameThread(db::findTotalEventsBuffered));
    }
}
