/*
 * Keeps an on-device queue of analytics events and sends them to the analytics service, either one
 * at a time or in batches read from the local store. registerEvent writes each event as a JSON row
 * through ILocalDBManager; sendEventsBatch later reads the oldest rows, sorts them by time, lets
 * an optional BatchOptimizer trim them, and deletes the rows the server accepted. logEvent sends a
 * single event at once, but holds it in eventBuffer until fetchToken has stored a token; the
 * AnalyticsTokenFetchedEvent handler replays that buffer. Call init before use, and call
 * unlockSend before batch callbacks are allowed to act.
 */
package com.dralevia.engine.platform.analytics;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.api.Reloadable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.analytics.AnalyticsTokenFetchedEvent;
import com.dralevia.engine.platform.analytics.request.LogBatchEventsRequest;
import com.dralevia.engine.platform.analytics.request.LogEventRequest;
import com.dralevia.engine.platform.analytics.response.FetchTokenResponse;
import com.dralevia.engine.platform.analytics.response.LogBatchEventsResponse;
import com.dralevia.engine.platform.analytics.response.LogEventResponse;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import lombok.Getter;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsClient implements Reloadable, Disposable, EventListener {

    private static final Logger log = LoggerFactory.getLogger(AnalyticsClient.class);

    /**
     * Store of queued events; null before init and after dispose, and while null registerEvent
     * returns without storing anything.
     */
    private ILocalDBManager localDBManager;

    /**
     * Null until fetchToken succeeds; while it is null, logEvent parks events in eventBuffer
     * instead of sending them.
     */
    private String token;

    /**
     * When false, logEvent drops events and sendEventsBatch empties the store instead of sending
     * it.
     */
    private boolean enabled;

    /**
     * Events logged before a token existed, kept as name plus the caller's map, replayed and
     * cleared by onAnalyticsTokenFetched.
     */
    public final Array<EncapsulatedEvent> eventBuffer = new Array<>();
    private BatchOptimizer batchOptimizer;
    private BatchEventResponseListener batchEventResponseListener;
    private LogEventResponseListener logEventResponseListener;

    /**
     * Set when a batch request goes out and cleared by its response or failure callback or by
     * notifyDispose; while set, sendEventsBatch logs and returns false.
     */
    private final AtomicBoolean batchInProgress = new AtomicBoolean(false);

    private int currentId = 1;

    /**
     * Starts false, so batch callbacks return early until unlockSend runs; notifyDispose sets it
     * false again so late callbacks leave the store and flags alone.
     */
    private boolean canSend;

    private void lockSend() {
        canSend = false;
    }

    public void unlockSend() {
        canSend = true;
    }

    public AnalyticsClient() {
        enabled = true;
    }

    /**
     * Registering with EventModule is what lets onAnalyticsTokenFetched receive
     * AnalyticsTokenFetchedEvent.
     */
    public AnalyticsClient init(ILocalDBManager localDBManager, boolean enabled) {
        this.localDBManager = localDBManager;
        this.enabled = enabled;

        API.get(EventModule.class).registerEventListener(this);
        return this;
    }

    public AnalyticsClient init(ILocalDBManager localDBManager) {
        return init(localDBManager, true);
    }


    public AnalyticsClient setBatchOptimizer(BatchOptimizer batchOptimizer) {
        this.batchOptimizer = batchOptimizer;
        return this;
    }

    public AnalyticsClient setBachEventResponseListener(BatchEventResponseListener batchEventResponseListener) {
        this.batchEventResponseListener = batchEventResponseListener;
        return this;
    }

    public AnalyticsClient seLogEventResponseListener(LogEventResponseListener logEventResponseListener) {
        this.logEventResponseListener = logEventResponseListener;
        return this;
    }

    /**
     * Runs whether or not enabled is set; it adds "rotated_event_id" into the caller's own map
     * before copying it, so the caller sees that key afterwards.
     */
    public void registerEvent(String eventName, ObjectMap<String, Object> params) {
        if (localDBManager == null) return;

        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("name", eventName);
            params.put("rotated_event_id", getId());

            JSONObject paramsObj = new JSONObject();
            for (String key : params.keys()) {
                paramsObj.put(key, params.get(key));
            }
            eventObj.put("params", paramsObj);
            eventObj.put("time", System.currentTimeMillis());
            localDBManager.insertDbRow(eventObj.toString());
        } catch (JSONException e) {
            // a param that JSON cannot hold (a NaN or infinite number) drops the event
            log.error("Analytics event {} could not be stored", eventName, e);
        }
    }

    /**
     * On success the token is stored before onSuccess runs, so the callback can already log
     * events; failure only logs and leaves the token as it was.
     */
    public void fetchToken(String customerId, Runnable onSuccess) {
        AnalyticsAPI.fetchToken(customerId, new AnalyticsApiCallback<FetchTokenResponse>() {
            @Override
            public void onResponse(FetchTokenResponse response) {
                token = response.getToken();
                onSuccess.run();
            }

            @Override
            public void onFail(FetchTokenResponse response, int statusCode) {
                log.error("Failed to fetch analytics token., HTTP status: {}", statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                log.info("Fetching analytics token failed, retry count: {}", retryNo);
            }
        });
    }

    @EventHandler
    public void onAnalyticsTokenFetched(AnalyticsTokenFetchedEvent analyticsTokenFetchedEvent) {
        // done fetching token
        if (eventBuffer.size > 0) {
            // Each buffered event goes back through logEvent, which sends it once token is set,
            // and the whole buffer is cleared afterwards.
            for (EncapsulatedEvent encapsulatedEvent : eventBuffer) {
                logEvent(encapsulatedEvent.getEventName(), encapsulatedEvent.getParams());
            }
        }
        eventBuffer.clear();
    }

    public void logEvent(String eventName, ObjectMap<String, Object> params) {
        if (!enabled) return;
        JSONObject eventObj = new JSONObject();
        try {
            // This loop only checks that every param value can be held as JSON; the request itself
            // carries the ObjectMap, not eventObj.
            for (String key : params.keys()) {
                eventObj.put(key, params.get(key));
            }
        } catch (JSONException e) {
            log.error("Analytics event {} could not be sent", eventName, e);
            return;
        }

        AnalyticsEvent event = new AnalyticsEvent();
        event.name(eventName);
        event.time(System.currentTimeMillis());
        event.params(params);

        LogEventRequest logEventRequest = new LogEventRequest().event(event).env(EngineGlobal.isDebugMode() ? "staging" : "prod")
                .appId(EngineGlobal.getPackageName());

        // A buffered entry keeps only name and map, so its time is taken again when it is
        // replayed.
        if (token == null) {
            eventBuffer.add(new EncapsulatedEvent(eventName, params));
            return;
        }

        // Responses and retries are ignored; only failures reach logEventResponseListener, with
        // the server's code and the HTTP status.
        AnalyticsAPI.logEvent(logEventRequest, token, new AnalyticsApiCallback<LogEventResponse>() {
            @Override
            public void onResponse(LogEventResponse response) {

            }

            @Override
            public void onFail(LogEventResponse response, int statusCode) {
                if (logEventResponseListener != null)
                    logEventResponseListener.failed(response.getCode(), statusCode);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Increments before reading and wraps above 20: from the start value 1 the first call gives
     * "eventId2", the nineteenth gives "eventId20", and the twentieth turns 21 into 1 and gives
     * "eventId1", so 20 ids repeat in turn.
     */
    private String getId() {
        ++currentId;
        if (currentId > 20) currentId = 1;
        return "eventId" + currentId;
    }

    /**
     * Returns true only when a request was dispatched; it returns false when a batch is already
     * running, the store has no rows, or enabled is false.
     */
    public boolean sendEventsBatch(int amount) {
        if (!batchInProgress.get()) {
            // The context is fetched once and the same object goes to the optimizer and back to
            // onBatchResponseReceived.
            BatchRequestContext context = batchEventResponseListener == null ? null : batchEventResponseListener.getBatchRequestContext();

            List<AnalyticsEvent> events = getEvents(amount, context);
            if (events.isEmpty()) return false;

            if (enabled) {
                LogBatchEventsRequest logBatchEventsRequest = new LogBatchEventsRequest();
                logBatchEventsRequest.events(events).batchSendTime(System.currentTimeMillis())
                        .env(EngineGlobal.isDebugMode() ? "staging" : "prod")
                        .appId(EngineGlobal.getPackageName());
                batchInProgress.set(true);
                BatchRequestContext batchRequestContext = context;
                AnalyticsAPI.logBatchEvent(logBatchEventsRequest, token, new AnalyticsApiCallback<LogBatchEventsResponse>() {
                    @Override
                    public void onResponse(LogBatchEventsResponse analyticsApiResponse) {
                        // check if lock send flag is active and don't do anything if it is
                        if (!canSend) return;
                        // Rows are deleted only for events missing from the failed list; for a
                        // batch with ids 4, 5 and 6 where 5 failed, rows 4 and 6 go and row 5
                        // stays to be read again next time.
                        for (AnalyticsEvent requestEvent : events) {
                            if (!analyticsApiResponse.getFailedEvents().contains(requestEvent.getEventClientId()))
                                localDBManager.deleteDbRowById(requestEvent.getEventClientId());
                        }
                        // Cleared after the deletions, so the next batch reads a store without the
                        // rows just accepted.
                        batchInProgress.set(false);
                        if (batchEventResponseListener != null)
                            batchEventResponseListener.onBatchResponseReceived(batchRequestContext);
                    }

                    @Override
                    public void onFail(LogBatchEventsResponse analyticsApiResponse, int statusCode) {
                        // check if lock send flag is active and don't do anything if it is
                        if (!canSend) return;
                        // No rows are deleted on failure, so the whole batch is read and sent
                        // again by a later call.
                        batchInProgress.set(false);
                        if (batchEventResponseListener != null)
                            batchEventResponseListener.onBatchFailed(analyticsApiResponse.getCode(), statusCode);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });
                return true;
            } else {
                // empty db
                localDBManager.emptyDB();
            }
        } else {
            log.info("Batch is in progress already");
        }
        return false;
    }

    private List<AnalyticsEvent> getEvents(int amount, BatchRequestContext<?> context) {
        // Reads at most amount rows, lowest row id first; an empty result skips the optimizer.
        List<AnalyticsEvent> analyticsEvents = localDBManager.readFirstNRows(amount);
        if (!analyticsEvents.isEmpty()) {
            return optimizeEvents(analyticsEvents, context);
        }
        return analyticsEvents;
    }

    private List<AnalyticsEvent> optimizeEvents(List<AnalyticsEvent> analyticsEvents, BatchRequestContext<?> context) {
        // Rows arrive in id order, so they are re-sorted by event time, oldest first; Long.compare
        // unboxes getTime, so every event needs a non-null time here.
        Collections.sort(analyticsEvents, (analyticsEvent1, analyticsEvent2) -> {
            return Long.compare(analyticsEvent1.getTime(), analyticsEvent2.getTime());
        });

        if (batchOptimizer != null) {
            // Events the optimizer marks for removal are deleted from the store at once, before
            // the request is sent, while only optimizedBatch is sent.
            OptimizeBatchResult optimizeBatchResult = batchOptimizer.optimizeBatch(analyticsEvents, context);
            analyticsEvents = optimizeBatchResult.optimizedBatch;

            for (AnalyticsEvent analyticsEvent : optimizeBatchResult.toBeRemoved) {
                localDBManager.deleteDbRowById(analyticsEvent.getEventClientId());
            }
        }
        return analyticsEvents;
    }

    public boolean tryToFlush(int amount) {
        return sendEventsBatch(amount);
    }

    @Override
    public void notifyDispose() {
        // Locking first and then clearing the flag makes in-flight callbacks return early while a
        // later sendEventsBatch is not blocked by the old batch.
        lockSend();
        batchInProgress.set(false);
    }

    @Override
    public void dispose() {
        // After this, registerEvent returns without storing events.
        localDBManager = null;
    }


    /**
     * Helper class allows developer to pass any arguments in the context of this batch
     * */
    public static final class BatchRequestContext<T> {
        /**
         * Data passed along with the batch to the batch response handler
         * */
        @Getter
        private final T batchRequestData;

        public BatchRequestContext(T batchRequestData) {
            this.batchRequestData = batchRequestData;
        }
    }

    /**
     * Its two lists are read directly by optimizeEvents: one is sent, the other is deleted from
     * the store.
     */
    public static final class OptimizeBatchResult {
        private final List<AnalyticsEvent> optimizedBatch;
        private final List<AnalyticsEvent> toBeRemoved;

        public OptimizeBatchResult(List<AnalyticsEvent> optimizedBatch, List<AnalyticsEvent> toBeRemoved) {
            this.optimizedBatch = optimizedBatch;
            this.toBeRemoved = toBeRemoved;
        }
    }

    /**
     * Receives the events already sorted by time, together with the listener's context for this
     * batch.
     */
    public interface BatchOptimizer<T> {
        OptimizeBatchResult optimizeBatch(List<AnalyticsEvent> analyticsEvents, BatchRequestContext<T> context);
    }

    @Data
    public static class EncapsulatedEvent {
        private final String eventName;
        private final ObjectMap<String, Object> params;

        public EncapsulatedEvent(String eventName, ObjectMap<String, Object> params) {
            this.eventName = eventName;
            this.params = params;
        }
    }

    /**
     * getBatchRequestContext is called at the start of each sendEventsBatch, and the same context
     * comes back in onBatchResponseReceived.
     */
    public interface BatchEventResponseListener<T> {
        void onBatchResponseReceived(BatchRequestContext<T> context);

        void onBatchFailed(int code, int httpCode);

        BatchRequestContext<T> getBatchRequestContext();
    }

    /**
     * Of these methods, this class calls only failed, from logEvent's failure callback.
     */
    public interface LogEventResponseListener {
        void onSuccess();

        void failed(int code, int httpCode);
    }
}
