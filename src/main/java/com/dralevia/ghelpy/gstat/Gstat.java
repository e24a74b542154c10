/*
 * Stores analytics events as JSON rows in a local database and uploads them to the server in
 * batches; it also sends single events and attribution updates. init must supply an
 * ILocalDBManager first, and registerEvent then inserts each event with an MD5 token.
 * sendEventsBatch runs directly or on the timer from startSendingTimerTask. It reads the first
 * rows up to batchSendCount, sorts them, lets an optional BatchOptimizer drop some, and posts the
 * rest; rows the server confirms are deleted by id. The batchInProgress flag keeps one batch in
 * flight, and tokensNotInDb carries server tokens missing locally into the next request.
 */
package com.dralevia.ghelpy.gstat;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.ghelpy.ApiException;
import com.dralevia.ghelpy.ApiWrapper;
import com.dralevia.ghelpy.GHelpyApiCallback;
import com.dralevia.ghelpy.GHelpyUser;
import com.dralevia.ghelpy.JSON;
import com.dralevia.ghelpy.model.Event;
import com.dralevia.ghelpy.model.LogBatchEventsRequest;
import com.dralevia.ghelpy.model.LogBatchEventsResponse;
import com.dralevia.ghelpy.model.LogEventRequest;
import com.dralevia.ghelpy.model.StatusOnlyResponse;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Gstat {

    // singleton instance
    private static Gstat instance;

    /**
     * Kept so a second start is ignored while this task is scheduled, and so dispose can cancel
     * it.
     */
    private Timer.Task eventScheduler;

    // currents
    private BatchEventResponseListener batchEventResponseListener;
    private BatchOptimizer batchOptimizer;
    private ILocalDBManager localDBManager;
    private long lastLogTime;

    // settings
    private boolean enabled = true;
    private int minSessionTime = 1000 * 45;
    private String sessionStartName = "on_resume";
    private String sessionEndName = "on_pause";

    private JSON json = new JSON();

    private int currentId = 1;

    /**
     * Row limit passed to readFirstNRows on each sendEventsBatch call.
     */
    private int batchSendCount = 10;

    /**
     * True from the moment a batch request is sent until its success or failure callback runs;
     * sendEventsBatch returns early while it is set.
     */
    private AtomicBoolean batchInProgress = new AtomicBoolean(false);

    // Pools
    Pool<Event> eventPool = new Pool<Event>() {
        @Override
        protected Event newObject() {
            return new Event();
        }
    };
    /**
     * Orders events by ascending register time, so the earliest registered event comes first in
     * each batch and in what the optimizer sees.
     */
    private final Comparator<Event> eventsComparator = new Comparator<Event>() {
        @Override
        public int compare(Event o1, Event o2) {
            return o1.getRegisterTime().compareTo(o2.getRegisterTime());
        }
    };

    /**
     * Tokens from the last successful batch response that the local DB lacks. They are sent as
     * removedTokens with the next batch and rebuilt after each success.
     */
    private List<String> tokensNotInDb = Collections.synchronizedList(new ArrayList<String>());


    /**
     * Gets the singleton instance, creates if necessary
     *
     * @return singleton instance
     */
    public static Gstat getInstance() {
        if (instance == null) {
            instance = new Gstat();
        }
        return instance;
    }

    private Gstat() {
    }

    /**
     * Sets the required local db manager and enables or disables gstat.
     *
     * @param localDBManager
     * @param enableGstat
     */
    public Gstat init(ILocalDBManager localDBManager, boolean enableGstat) {
        this.localDBManager = localDBManager;
        enabled = enableGstat;
        return this;
    }

    /**
     * Sets the required local db manager and enables gstat
     *
     * @param localDBManager
     */
    public Gstat init(ILocalDBManager localDBManager) {
        return init(localDBManager, true);
    }

    public Gstat setBatchOptimizer(BatchOptimizer batchOptimizer) {
        this.batchOptimizer = batchOptimizer;
        return this;
    }


    public Gstat setBatchSendCount(int batchSendCount) {
        this.batchSendCount = batchSendCount;
        return this;
    }


    public Gstat setBachEventResponseListener(BatchEventResponseListener batchEventResponseListener) {
        this.batchEventResponseListener = batchEventResponseListener;
        return this;
    }

    /**
     * The libGDX Timer takes frequency in seconds, as both the first delay and the interval, and a
     * negative repeat count repeats forever. So 30 fires at 30 s, 60 s, 90 s and on.
     */
    public void startSendingTimerTask(int frequency) {
        if(eventScheduler != null && eventScheduler.isScheduled()) return;

        eventScheduler = new Timer.Task() {
            @Override
            public void run() {
                Gstat.getInstance().sendEventsBatch();
            }
        };

        Timer.instance().scheduleTask(eventScheduler, frequency, frequency, -1);
    }

    /**
     * Registers the event data to a register but does not log it with sever
     *
     * @param eventName the name of the event for identification
     * @param params    event data in key-value pairs
     */
    public void registerEvent(String eventName, ObjectMap<String, Object> params) {
        // Create the object that will be stored in the db
        JSONObject eventDataJson = new JSONObject();
        // Builds the row as name, params, registerTime and token. The caller's ObjectMap also
        // gains a rotated_event_id entry, so reusing the map overwrites that key on the next call.
        try {
            eventDataJson.put("name", eventName);

            // create a rotated event id for this event and add it to the params
            params.put("rotated_event_id", getId());
            // create params object from map values
            JSONObject eventParamsJson = new JSONObject();
            for (String key : params.keys()) {
                eventParamsJson.put(key, params.get(key));
            }
            eventDataJson.put("params", eventParamsJson);
            eventDataJson.put("registerTime", System.currentTimeMillis());
            try {
                // The token is the MD5 of the JSON holding name, params and registerTime, computed
                // before the token key exists. If MD5 is unavailable, the row is still stored
                // without a token.
                eventDataJson.put("token", HashCreator.createMD5Hash(eventDataJson.toString()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // a param that JSON cannot hold (a NaN or infinite number) drops the event
            e.printStackTrace();
            return;
        }


        // Requires init to have set localDBManager; otherwise this throws NullPointerException.
        localDBManager.insertDbRow(eventDataJson.toString());
    }

    public void registerEvent(Event event) {
        // The register time is stamped first so it is part of the hashed serialisation. The event
        // is then serialised twice: once to hash, and once with the token set to store.
        event.setRegisterTime(System.currentTimeMillis());
        try {
            event.setToken(HashCreator.createMD5Hash(json.serialize(event)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        localDBManager.insertDbRow(json.serialize(event));
    }

    /**
     * Logs a single events instead of sending in a batch.
     *
     * @param event params how the event is logged
     */
    public void logEvent(Event event) {
        // When disabled, the event is dropped rather than queued.
        if (!enabled) {
            return;
        }

        // Here the register time is the send time, since this path skips the DB.
        event.registerTime(System.currentTimeMillis());

        LogEventRequest logEventRequest = new LogEventRequest();
        logEventRequest.setUserId(GHelpyUser.getInstance().getUserId());
        logEventRequest.setEvent(event);
        ApiWrapper.logEvent(logEventRequest, new GHelpyApiCallback<StatusOnlyResponse>() {
            @Override
            public void onSuccess(StatusOnlyResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
            }
        });
    }


    /**
     * Sends up to batchSendCount registered events to the server in a batch. If no events are registered in your
     * database, this method will not have any effects.
     */
    public void sendEventsBatch() {
        // if no token no request yet!
        if (!GHelpyUser.getInstance().isTokenSet()) {
            // Without an auth token, nothing is read or sent. onAuthFail is signalled instead, and
            // the rows wait for a later call.
            GHelpyUser.getInstance().onAuthFail();
            return;
        }

        // if there is a batch already in progress don't start a new one
        if(batchInProgress.get()) {
            return;
        }

        // get events from db
        final BatchRequestContext<?> batchRequestContext = batchEventResponseListener == null ? null : batchEventResponseListener.getBatchRequestContext();

        // The context was fetched once and is captured here, so the optimizer and
        // onBatchResponseReceived both get the same object for this batch. getEvents returns null
        // when no rows exist.
        List<Event> events = getEvents(batchSendCount, batchRequestContext);

        if(events == null) {
            return;
        }

        // The disabled check comes after reading, so a disabled instance still runs the optimizer
        // and then wipes every stored row instead of sending.
        if (!enabled) {
            localDBManager.emptyDB();
            return;
        }

        LogBatchEventsRequest logBatchEventsRequest = new LogBatchEventsRequest();
        logBatchEventsRequest.setUserId(GHelpyUser.getInstance().getUserId());
        logBatchEventsRequest
                .events(events)
                .batchSendTime(System.currentTimeMillis());

        // Set just before the request so that a timer tick during the call returns early; both
        // callbacks clear it.
        batchInProgress.set(true);

        // Passes the token list collected from the previous success; on the first batch it is
        // empty.
        logBatchEventsRequest.setRemovedTokens(tokensNotInDb);

        ApiWrapper.logBatchEvent(logBatchEventsRequest, new GHelpyApiCallback<LogBatchEventsResponse>() {
            @Override
            public void onSuccess(LogBatchEventsResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);

                // All succeeded events have to be deleted from the db
                for (Integer id : result.getEventIds()) {
                    // Only ids the server returns are deleted. Rows absent from getEventIds stay
                    // and are read again by the next batch.
                    localDBManager.deleteDbRowById(String.valueOf(id));
                }

                if(batchEventResponseListener != null) {
                    batchEventResponseListener.onBatchResponseReceived(batchRequestContext);
                }

                batchInProgress.set(false);


                List<String> validTokens = result.getCurrentTokens();
                // A response without currentTokens leaves tokensNotInDb unchanged.
                if(validTokens == null) return;

                List<String> localDBTokens = localDBManager.readAllTokens();

                // Rebuilt from scratch. For example, server tokens a, b, c with local tokens b
                // leave a and c for the next request.
                tokensNotInDb.clear();

                for(String validToken:validTokens) {
                    if(!localDBTokens.contains(validToken)) {
                        tokensNotInDb.add(validToken);
                    }
                }
            }

            @Override
            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                // Clearing the flag lets the next call retry; no rows were deleted, so the same
                // events are sent again.
                batchInProgress.set(false);
            }

        });
    }

    /**
     * Reads every row, unlike the limited overload, and returns null on an empty DB so callers can
     * skip the request.
     */
    private List<Event> getEvents(BatchRequestContext<?> batchRequestContext) {
        List<Event> events = localDBManager.readAllRows();
        if (events.isEmpty()) {
            return null;
        }
        return validateEventsAndOptimise(events, batchRequestContext);
    }

    /**
     * Reads at most limit rows; an empty read becomes null.
     */
    private List<Event> getEvents(int limit, BatchRequestContext<?> batchRequestContext) {
        List<Event> events = localDBManager.readFirstNRows(limit);
        if (events.isEmpty()) {
            return null;
        }
        return validateEventsAndOptimise(events, batchRequestContext);
    }

    /**
     * Sorts in place. If an optimizer is set, the list is replaced by its optimizedBatch, and each
     * toBeRemoved row is deleted from the DB at once, before sending, so those events are gone
     * even if the upload fails.
     */
    private List<Event> validateEventsAndOptimise(List<Event> events, BatchRequestContext<?> batchRequestContext) {
        // order list
        Collections.sort(events, eventsComparator);

        // optimise list
        if(batchOptimizer != null) {
            OptimizeBatchResult optimizedBatch = batchOptimizer.optimizeBatch(events, batchRequestContext);
            events = optimizedBatch.optimizedBatch;

            for(Event removedEvent : optimizedBatch.toBeRemoved) {
                localDBManager.deleteDbRowById(String.valueOf(removedEvent.getEventId()));
            }
        }

        return events;
    }

    /**
     * Stops the timer and releases the pool, DB manager and JSON helper. The singleton instance
     * itself stays, so init must run again before DB-backed calls.
     */
    public void dispose() {
        eventPool.clear();
        eventPool = null;

        if(eventScheduler != null && eventScheduler.isScheduled()) {
            eventScheduler.cancel();
        }
        eventScheduler = null;
        localDBManager = null;
        json = null;
    }

    /**
     * Flushes every stored event, not just batchSendCount of them, then sends attribution once
     * that batch succeeds. It neither checks nor sets batchInProgress, and if the batch fails no
     * attribution update is sent.
     */
    public void updateAttributionData(final String source, final String campaign, final String medium) {

        // get events from db
        final BatchRequestContext<?> batchRequestContext = batchEventResponseListener == null ? null : batchEventResponseListener.getBatchRequestContext();

        List<Event> events = getEvents(batchRequestContext);

        if (!enabled) {
            localDBManager.emptyDB();
            return;
        }

        // Also checks for empty because an optimizer can return an empty batch; with nothing to
        // flush, only attribution is sent.
        if(events == null || events.isEmpty()) {
            updateAttributionDataOnly(source, campaign, medium);
            return;
        }

        LogBatchEventsRequest logBatchEventsRequest = new LogBatchEventsRequest();
        logBatchEventsRequest.setUserId(GHelpyUser.getInstance().getUserId());
        logBatchEventsRequest
                .events(events)
                .batchSendTime(System.currentTimeMillis());
        ApiWrapper.logBatchEvent(logBatchEventsRequest, new GHelpyApiCallback<LogBatchEventsResponse>() {
            @Override
            public void onSuccess(LogBatchEventsResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);

                // All succeeded events have to be deleted from the db
                for (int id : result.getEventIds()) {
                    localDBManager.deleteDbRowById(String.valueOf(id));
                }

                // Sent only after the confirmed rows are deleted, so attribution always follows
                // the flush.
                updateAttributionDataOnly(source, campaign, medium);
            }
        });

    }

    private void updateAttributionDataOnly(String source, String campaign, String medium) {
        ApiWrapper.updateAttributionData(source, campaign, medium, new GHelpyApiCallback<StatusOnlyResponse>() {
            @Override
            public void onSuccess(StatusOnlyResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
            }
        });
    }

    /**
     * Increments before use, so ids run eventId2 through eventId20, then eventId1, eventId2 and
     * on. For example, currentId 20 becomes 21, wraps to 1, and yields eventId1; only 20 distinct
     * ids exist.
     */
    private String getId() {
        currentId++;
        if (currentId > 20)
            currentId = 1;
        return "eventId" + currentId;
    }

    /**
     * Result from a BatchOptimizer: optimizedBatch is what gets sent, and toBeRemoved rows are
     * deleted from the DB by event id.
     */
    public static final class OptimizeBatchResult {
        private final List<Event> optimizedBatch;
        private final List<Event> toBeRemoved;

        public OptimizeBatchResult(List<Event> optimizedBatch, List<Event> toBeRemoved) {
            this.optimizedBatch = optimizedBatch;
            this.toBeRemoved = toBeRemoved;
        }
    }

    /**
     * Lets the app reshape a sorted batch using the request context from the response listener.
     */
    public interface BatchOptimizer<T> {
        OptimizeBatchResult optimizeBatch(List<Event> eventList, BatchRequestContext<T> batchRequestContext);
    }

    /**
     * Supplies a context before each batch and receives it back after a successful sendEventsBatch
     * response.
     */
    public interface BatchEventResponseListener<T> {
        void onBatchResponseReceived(BatchRequestContext<T> batchRequestContext);
        BatchRequestContext<T> getBatchRequestContext();
    }

    /**
     * Holder for app data passed from the listener to the optimizer and back.
     */
    public static final class BatchRequestContext<T> {
        private T batchRequestData;

        public BatchRequestContext(T batchRequestData) {
            this.batchRequestData = batchRequestData;
        }

        public T getBatchRequestData() {
            return batchRequestData;
        }
    }
}
