/*
 * Sends one game-auth HTTP request and turns its reply into a typed callback, retrying with
 * exponential backoff when the host can't be reached or the transfer fails. sendRequest registers
 * the handler itself as the libGDX listener. handleHttpResponse sorts the reply by status code
 * into a retry, the new-account hook, onFail or onResponse, and failed always retries. retry
 * reuses the Runnables instance captured by the last sendRequest and calls sendRequest again after
 * a delay, so the counter and settings carry across attempts on the same handler.
 */
package com.dralevia.engine.gameauth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.threadutils.Runnables;

import java.util.concurrent.ThreadLocalRandom;

public class NewGameAuthHttpRequestHandler<T> implements Net.HttpResponseListener {

    /**
     * One Json parser per thread, reused across responses; ignoring unknown fields lets the server
     * send extra fields without breaking parsing into T.
     */
    private final static ThreadLocal<Json> localJson = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue() {
            Json json = new Json();
            json.setIgnoreUnknownFields(true);
            return json;
        }
    };

    private final Net.HttpRequest request;
    private final GameAuthHttpResponseCallback<T> callback;
    private final Class<T> clazz;
    private final Runnable onNewAccountRequested;
    /**
     * Taken from API on every sendRequest; retry relies on it being set, which holds because
     * responses only arrive after a send.
     */
    private Runnables currentRunnablesInstance;

    // Retry configuration
    private int retryLimit = -1;    // -1 means no limit
    /**
     * Retries scheduled so far; it sets the backoff exponent and is checked against the limit, and
     * nothing on this handler resets it.
     */
    private int retryCount = 0;
    private float baseDelay = 2f;  // initial delay of 2 seconds
    private float maxDelay = 60f;          // cap the delay at 60 seconds
    private float jitterPercent = 0.3f;    // ±30% randomness


    public void setRetryLimit(int i) {
        retryLimit = i;
    }

    public void setBaseDelay(float i) {
        baseDelay = i;
    }

    public void setMaxDelay(float i) {
        maxDelay = i;
    }

    public void setJitterPercent(float jitterPercent) {
        this.jitterPercent = jitterPercent;
    }

    public NewGameAuthHttpRequestHandler(Net.HttpRequest request, GameAuthHttpResponseCallback<T> callback, Class<T> clazz) {
        this(request, callback, clazz, null);
    }

    public NewGameAuthHttpRequestHandler(Net.HttpRequest request, GameAuthHttpResponseCallback<T> callback, Class<T> clazz, Runnable onNewAccountRequested) {
        this.request = request;
        this.callback = callback;
        this.clazz = clazz;
        this.onNewAccountRequested = onNewAccountRequested;
    }

    public void sendRequest() {
        currentRunnablesInstance = API.get(Runnables.class);
        Gdx.app.getNet().sendHttpRequest(request, this);
    }

    /**
     * Retries the request after a delay, aborting if the max retry limit is reached.
     */
    void retry() {
        // With the default limit of -1, retries never stop; with a limit of 3, once retryCount
        // reaches 3 it reports RETRY_LIMIT with status 400 and no body instead of scheduling.
        if (retryLimit != -1 && retryCount >= retryLimit) {
            callback.onFail(null, GameAuthErrorCodes.RETRY_LIMIT, 400);
            return;
        }
        // Exponential backoff: delay = baseDelay * 2^retryCount, capped by maxDelay.
        float delayWithoutJitter = Math.min(baseDelay * (float) Math.pow(2, retryCount), maxDelay);
        // Apply jitter: compute delay within a range (±jitterPercent)
        float minDelay = delayWithoutJitter * (1 - jitterPercent);
        float maxJitterDelay = delayWithoutJitter * (1 + jitterPercent);
        // With the defaults, retryCount 2 gives 2*4 = 8 seconds, spread uniformly over 5.6 to
        // 10.4; from retryCount 5 the raw 64 is capped to 60, giving 42 to 78.
        float delay = minDelay + ThreadLocalRandom.current().nextFloat() * (maxJitterDelay - minDelay);
        System.out.println("Retrying request " + request.getUrl() + " in " + delay + " seconds (attempt " + (retryCount + 1) + ")");
        callback.onRetry(retryCount);
        // Schedule a new attempt after the calculated delay.

        currentRunnablesInstance.post(() -> {
            // The delay is in seconds, and the task resends the same request object through
            // sendRequest.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    sendRequest();
                }
            }, delay);
        });

        // Incremented only after scheduling, so the log and onRetry see the zero-based attempt
        // index.
        retryCount++;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        String resultAsString = httpResponse.getResultAsString();

        if (statusCode == -1) { /* Could not reach target host */
            retry();
            return;
        }

        // A 404 is handed to the new-account handler, if one is set
        if (statusCode == 404 && onNewAccountRequested != null) {
            onNewAccountRequested.run();
            return;
        }

        Json json = localJson.get();

        // Everything except 200 and 201 is treated as a failure, including a 404 when no
        // new-account hook is set.
        if (statusCode != 200 && statusCode != 201) {
            try {
                T obj = json.fromJson(clazz, resultAsString);
                // The error body is still parsed into T and passed on; the code is looked up from
                // CLIENT_ERROR's own value, and a failed lookup falls back to CLIENT_ERROR with no
                // body.
                final int errorCode = GameAuthErrorCodes.CLIENT_ERROR.getCode();
                try {
                    GameAuthErrorCodes errorCodeEnum = GameAuthErrorCodes.fromCode(errorCode);
                    callback.onFail(obj, errorCodeEnum, statusCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(null, GameAuthErrorCodes.CLIENT_ERROR, statusCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFail(null, GameAuthErrorCodes.CLIENT_ERROR, statusCode);
            }
            return;
        }

        // Result
        try {
            // A body that can't be parsed into T ends in onFail with CLIENT_ERROR instead of an
            // exception.
            T obj = json.fromJson(clazz, resultAsString);
            callback.onResponse(obj);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(null, GameAuthErrorCodes.CLIENT_ERROR, statusCode);
        }

    }

    @Override
    public void failed(Throwable t) {
        t.printStackTrace();
        retry();
    }

    /**
     * A cancelled request gets neither a callback nor a retry.
     */
    @Override
    public void cancelled() {

    }
}
