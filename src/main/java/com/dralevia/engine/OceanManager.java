/*
 * Buffers logged event payloads in a file-backed store that is opened per game account when save
 * data loads, and sends them through YooMoney in batches of at most 100. A flush is triggered in
 * three ways: when the store reaches 100 entries, when more than five minutes of tick delta have
 * accumulated, or when OceanStartedEvent arrives while entries are waiting. flush does nothing
 * until oceanReady is set and while sendingBlocked is true. On success it marks the sent range in
 * the store's ledger. Separately, every 60 seconds of ticks it fires an immediate
 * OceanHeartBeatEvent. The constructor registers the instance with the EventModule, so handlers
 * receive events from then on.
 */
package com.dralevia.engine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.OceanHeartBeatEvent;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.events.list.GameTickEvent;
import com.dralevia.engine.logic.data.ASaveData;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OceanManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(OceanManager.class);

    private static final int MAXIMUM_BATCH_SIZE = 100;
    /**
     * 60 × 5 = 300 seconds of accumulated game-tick delta between timed flushes.
     */
    private static final float BATCH_SEND_PERIOD_SECONDS = 60F * 5;
    private static final float HEARTBEAT_SEND_PERIOD_SECONDS = 60F;
    /**
     * Sums tick deltas. It is reset after each timed flush and after a flush triggered by size.
     */
    private float lastBatchSendProgress;
    private float lastHeartBeatProgress;
    private FileBackedEventStore store;

    /**
     * A reused buffer that is cleared and refilled on every send, so it holds only the most recent
     * batch.
     */
    private Array<EventPayload> batchSubset = new Array<>();

    private boolean oceanReady;
    /**
     * Public, so it can be changed from outside. While it is true, flush logs a warning and
     * returns.
     */
    public boolean sendingBlocked;

    public OceanManager() {
        store = new FileBackedEventStore();

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onSaveDataLoaded(SaveDataLoaded event) {
        ASaveData saveData = API.get(ASaveData.class);
        String currentGameAccountId = saveData.getUniversalAccount().getCurrentGameAccountId();

        store.initFromGameAccountId(currentGameAccountId);
    }

    @EventHandler
    public void onOceanStartedEvent(OceanStartedEvent event) {
        oceanReady = true;
        // if there were not sent events before, we attempt to send them now
        if (store.size() > 0) {
            flush();
        }
    }

    public void logEvent(boolean selfdestruct, String event, ObjectMap<String, Object> data) {
        EventPayload eventPayload = new EventPayload(event);
        Iterator<ObjectMap.Entry<String, Object>> mapIterator = data.iterator();

        while (mapIterator.hasNext()) {
            ObjectMap.Entry<String, Object> entry = mapIterator.next();
            eventPayload.putValue(entry.key, entry.value);
        }

        // Milliseconds since the epoch, added after the caller's data.
        eventPayload.putValue("generated_at", System.currentTimeMillis());

        if (selfdestruct) {
            // sent right away in its own array, bypassing the store
            Array<EventPayload> demoArray = new Array<>();
            demoArray.add(eventPayload);

            YooMoney yooMoney = API.get(YooMoney.class);
            // The completion callback is empty because nothing was stored that would need marking
            // as sent.
            yooMoney.sendBatch(demoArray, () -> {
            });
        } else {
            store.add(eventPayload);

            // For example, the add that brings the store to 100 entries flushes right away and
            // restarts the five-minute timer.
            if (store.size() >= MAXIMUM_BATCH_SIZE) {
                flush();
                lastBatchSendProgress = 0;
            }
        }
    }

    @EventHandler
    public void onGameTickEvent(GameTickEvent event) {
        trySendBatch(event.delta);
        trySendHeartBeat(event.delta);
    }

    private void trySendHeartBeat(float delta) {
        lastHeartBeatProgress += delta;
        if (lastHeartBeatProgress >= HEARTBEAT_SEND_PERIOD_SECONDS) {
            lastHeartBeatProgress = 0;

            OceanHeartBeatEvent heartBeatEvent = API.get(EventModule.class).obtainFreeEvent(OceanHeartBeatEvent.class);
            heartBeatEvent.setImmediate(true);
            API.get(EventModule.class).fireEvent(heartBeatEvent);
        }
    }

    private void trySendBatch(float delta) {
        lastBatchSendProgress += delta;

        // The comparison is strict, so the flush happens on the first tick that pushes the total
        // past 300 seconds.
        if (lastBatchSendProgress > BATCH_SEND_PERIOD_SECONDS) {
            lastBatchSendProgress = 0;
            flush();
        }
    }

    private void sendBatch(Array<EventPayload> batch) {
        // The ledger's starting position. The batch's inclusive index range is computed relative
        // to it.
        int from = store.getLedger().getFrom();
        int lastBatchtIndex = 0;
        // The end offset is capped at 99. With 150 stored, 149 ≥ 100 gives 99, so the range is
        // from..from+99 (100 events). With 40 stored it gives 39, so the range is from..from+39.
        if (batch.size - 1 >= MAXIMUM_BATCH_SIZE) {
            lastBatchtIndex = 99;
        } else {
            lastBatchtIndex = batch.size - 1;
        }
        int startIndex = from;
        int endIndex = startIndex + (lastBatchtIndex);

        resolveSubset(batch);

        YooMoney yooMoney = API.get(YooMoney.class);
        yooMoney.sendBatch(batchSubset, new Runnable() {
            @Override
            public void run() {
                // Runs only when YooMoney reports that the batch has completed, so the ledger
                // advances only over events that were handed off.
                store.markBatchAsSent(startIndex, endIndex);
            }
        });
    }

    private void resolveSubset(Array<EventPayload> batch) {
        batchSubset.clear();

        // The smaller of the batch size and 100, matching the index range computed in sendBatch.
        int amount = batch.size < MAXIMUM_BATCH_SIZE ? batch.size : MAXIMUM_BATCH_SIZE;

        batchSubset.addAll(batch, 0, amount);
    }

    private void flush() {
        if (!oceanReady) {
            log.warn("Ocean not ready, skipping flush");
            return;
        }

        if (sendingBlocked) {
            log.warn("Sending blocked, skipping flush");
            return;
        }

        // This is set before the empty-store check, so a call that finds nothing to send still
        // leaves it set.
        sendingBlocked = true;

        if (store == null || store.size() == 0) return;

        Array<EventPayload> batch = store.getBatch();
        sendBatch(batch);
    }
}
