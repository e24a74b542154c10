/*
 * Checks that AndroidDbManager stores JSON event rows and reads them back in insertion order. It
 * also checks that the eventId read back from a row addresses that same row for update, find and
 * delete. Every database call, construction included, runs as a task on one single-thread executor
 * rather than on the test's own thread, and the executor is shut down after each test.
 */
package com.dralevia.ghelpy;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.dralevia.ghelpy.model.Event;

import java.util.Arrays;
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

    // Room refuses the main thread; Gstat stores and sends from the game's thread
    private final ExecutorService gameThread = Executors.newSingleThreadExecutor();

    /**
     * Blocks until the task has run on the executor's one thread; an exception thrown there comes
     * back wrapped in an ExecutionException from get, which fails the test.
     */
    private <T> T onGameThread(Callable<T> call) throws Exception {
        return gameThread.submit(call).get();
    }

    @After
    public void stopGameThread() {
        // shutdownNow interrupts the worker, so the executor's thread ends with each test.
        gameThread.shutdownNow();
    }

    @Test
    public void storesEventsAndReadsThemBackByRow() throws Exception {
        AndroidDbManager db = onGameThread(() -> new AndroidDbManager(RuntimeEnvironment.getApplication()));

        // Both inserts and the read run as one task; readFirstNRows(5) with two rows returns both,
        // and index 1 is the later insert.
        List<Event> events = onGameThread(() -> {
            db.insertDbRow("{\"name\":\"on_resume\",\"params\":{\"n_session\":\"1\"},\"registerTime\":1000,\"token\":\"a1\"}");
            db.insertDbRow("{\"name\":\"level_up\",\"params\":{\"level\":\"2\"},\"registerTime\":2000,\"token\":\"b2\"}");
            return db.readFirstNRows(5);
        });
        assertEquals(2, events.size());
        assertEquals("level_up", events.get(1).getName());
        // readAllTokens gives each stored row's token field, in the same order as the rows.
        assertEquals(Arrays.asList("a1", "b2"), onGameThread(db::readAllTokens));

        // the row id read back addresses the row for an update and a delete
        String secondRow = String.valueOf(events.get(1).getEventId());
        onGameThread(() -> {
            db.updateDbRowById(secondRow, "{\"name\":\"level_up\",\"params\":{\"level\":\"3\"},\"registerTime\":2000,\"token\":\"b3\"}");
            return null;
        });
        // The update replaced the stored JSON, so the token found by the same id went from b2 to
        // b3.
        assertEquals("b3", onGameThread(() -> db.findDbRowById(secondRow)).getString("token"));

        List<Event> left = onGameThread(() -> {
            db.deleteDbRowById(String.valueOf(events.get(0).getEventId()));
            return db.readAllRows();
        });
        // Deleting the first row by its id leaves only the updated second row.
        assertEquals(1, left.size());
        assertEquals("b3", left.get(0).getToken());
    }
}
