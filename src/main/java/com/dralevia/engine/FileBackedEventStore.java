/*
 * Stores events for one game account on local storage so they survive restarts until marked as
 * sent. Each event is written as <index>.json under oceanevents/<gameAccountId>, ledger.json keeps
 * the from..to range of pending indices, and batch mirrors those events in memory in the same
 * order. Event and ledger writes run on one background thread in submission order. Events added
 * before initFromGameAccountId are held in preUserBuffer and replayed through add once the account
 * is known.
 */
package com.dralevia.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Json;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.Data;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileBackedEventStore implements Disposable {

    private static final Logger log = LoggerFactory.getLogger(FileBackedEventStore.class);

    private static final String BASE_EVENTS_FOLDER = "oceanevents";
    private static final String LEDGER_FILE = "ledger.json";

    private final Json json = new Json();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FileHandle accountEventsDir;
    private FileHandle ledgerFile;
    @Getter
    private Array<EventPayload> batch = new Array<>();
    private Array<EventPayload> preUserBuffer = new Array<>();

    @Getter
    private Ledger ledger;
    private boolean userStoreIntialized = false;

    @Data
    public static class Ledger {
        /**
         * from is the first pending index and to the last one assigned; -1 in from means nothing
         * has been added yet. Three adds to a fresh ledger leave from 0 and to 2.
         */
        int from = -1;
        int to = -1;
    }

    public void initFromGameAccountId(String gameAccountId) {

        accountEventsDir = Gdx.files.local(BASE_EVENTS_FOLDER + "/" + gameAccountId);

        if (!accountEventsDir.exists()) {
            accountEventsDir.mkdirs();
        }

        ledgerFile = accountEventsDir.child(LEDGER_FILE);

        // The ledger must load before the events because loadEvents walks its range; the flag is
        // set before the replay so add stores buffered events instead of buffering them again.
        loadLedger();
        loadEvents();

        userStoreIntialized = true;

        for(EventPayload pendingPayload : preUserBuffer) {
            add(pendingPayload);
        }
        preUserBuffer.clear();
    }

    private void loadLedger() {
        if (ledgerFile.exists()) {
            try {
                ledger = json.fromJson(Ledger.class, ledgerFile.readString());
            } catch (Exception e) {
                log.error("Failed to load ledger, resetting...", e);
                ledgerFile.delete();
                ledger = new Ledger();
                persistLedger();
            }
        } else {
            ledger = new Ledger();
            persistLedger();
        }
    }

    private void loadEvents() {
        for (int i = ledger.from; i <= ledger.to; i++) {
            FileHandle eventFile = accountEventsDir.child(i + ".json");

            // Missing or unreadable files are skipped, so batch can hold fewer events than size()
            // reports.
            if (!eventFile.exists()) continue;

            try {
                EventPayload payload = json.fromJson(EventPayload.class, eventFile.readString());
                batch.add(payload);

            } catch (Exception e) {
                log.error("Corrupted event file: {}", eventFile.path(), e);
            }
        }
    }

    private void persistLedger() {
        // The lambda reads ledger when it runs, so the file gets its state at that moment, not at
        // submission.
        executor.submit(() -> {
            try {
                ledgerFile.writeString(json.toJson(ledger), false);
            } catch (Exception e) {
                log.error("Failed to persist ledger", e);
            }
        });
    }

    private void persistEvent(int index, EventPayload payload) {
        executor.submit(() -> {
            try {
                FileHandle eventFile = accountEventsDir.child(index + ".json");
                eventFile.writeString(json.toJson(payload), false);
            } catch (Exception e) {
                log.error("Failed to persist event {}", index, e);
            }
        });
    }

    public void add(EventPayload payload) {

        if (!userStoreIntialized) {
            preUserBuffer.add(payload);
            log.info("User store not initialized, buffering event: {}", payload);
            return;
        }

        batch.add(payload);

        // Indices only grow: with to at 4 the event goes to 5.json and to becomes 5.
        int newIndex = ledger.to + 1;
        ledger.to = newIndex;

        if (ledger.from == -1) {
            ledger.from = newIndex;
        }

        persistEvent(newIndex, payload);
        persistLedger();

        log.debug("Added event {} at index {}", payload, newIndex);
    }

    public void markBatchAsSent(int from, int to) {

        // Each index in the range takes one element off the front of batch, so the range has to
        // match the oldest events in batch; these file deletes run on the caller's thread, not the
        // executor.
        for (int i = from; i <= to; i++) {
            FileHandle eventFile = accountEventsDir.child(i + ".json");
            if (eventFile.exists()) {
                eventFile.delete();
            }
            batch.removeIndex(0);
        }

        // With pending range 0..4, marking 0..2 sets from to 3 and size() to 3; marking through 4
        // sets from to 5 and size() to 0.
        ledger.from = to + 1;
        persistLedger();

    }

    public int size() {
        if(!userStoreIntialized) {
            return 0;
        }

        if (ledger.from == -1) {
            return 0;
        }
        return ledger.to - ledger.from + 1;
    }

    @Override
    public void dispose() {
        try {
            // shutdown lets already queued writes finish but does not wait for them.
            executor.shutdown();
        } catch (Exception ignored) {
        }
    }
}
