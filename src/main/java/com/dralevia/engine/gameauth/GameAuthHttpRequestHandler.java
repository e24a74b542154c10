/*
 * Sends one libGDX HTTP request and turns the reply into a typed response for a callback.
 * sendRequest fetches the Runnables service and passes the request to Gdx.net with this object as
 * listener. Status 200 or 201 is parsed as success. Other statuses are parsed for an error code
 * and reported through onFail. Transport failures and status -1 go to retry, which waits with
 * capped exponential backoff plus jitter and then calls sendRequest again, so one handler instance
 * keeps retry state across attempts.
 */
package com.dralevia.engine.gameauth;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.threadutils.Runnables;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameAuthHttpRequestHandler<T extends GameAuthBaseResponse> implements Net.HttpResponseListener {
    private static final Logger log = LoggerFactory.getLogger(GameAuthHttpRequestHandler.class);

    /**
     * Each thread gets its own Json parser, set to ignore unknown fields so extra properties in
     * replies do not break parsing.
     */
    private static final ThreadLocal<Json> localJson = new ThreadLocal<Json>() {
        @Override
        protected Json initialValue() {
            final Json json = new Json();
            json.setIgnoreUnknownFields(true);
            return json;
        }
    };

    private final Net.HttpRequest request;
    private final GameAuthHttpResponseCallback<T> callback;
    private final Class<T> clazz;
    /**
     * Set on each sendRequest call; retry posts its delay through this instance, so it must be set
     * before any response or failure arrives.
     */
    private Runnables currentRunnablesInstance;

    /**
     * When false, a cancelled request produces no callback at all.
     */
    private boolean failOnCancel;

    /**
     * -1 means unlimited retries; 0 allows none, and otherwise this many retries run before onFail
     * with RETRY_LIMIT.
     */
    private int retryLimit = -1;
    private int retryCount = 0;
    private float baseDelay = 2f;
    private float maxDelay = 60f;
    private float jitterPercent = 0.3f;


    public GameAuthHttpRequestHandler(Net.HttpRequest request, GameAuthHttpResponseCallback<T> callback, Class<T> clazz) {
        this.request = request;
        this.callback = callback;
        this.clazz = clazz;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }


    public void setBaseDelay(float baseDelay) {
        this.baseDelay = baseDelay;
    }

    public void setMaxDelay(float maxDelay) {
        this.maxDelay = maxDelay;
    }

    public void setJitterPercent(float jitterPercent) {
        this.jitterPercent = jitterPercent;
    }

    public void setFailOnCancel(boolean failOnCancel) {
        this.failOnCancel = failOnCancel;
    }


    public void sendRequest() {
        currentRunnablesInstance = API.get(Runnables.class);
        Gdx.app.getNet().sendHttpRequest(request, this);
    }


    /**
     * Appends method, URL, headers, body text (or a placeholder for a stream body) and connection
     * settings to a file in the working directory; IO errors are only printed.
     */
    public void logRequest(Net.HttpRequest request) {
        // Path to your log file
        String logFilePath = "request_log.txt";

        // Open the file in append mode so we don't overwrite existing logs
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFilePath, true))) {
            writer.write("----- New Request -----\n");
            writer.write("Method: " + request.getMethod() + "\n");
            writer.write("URL: " + request.getUrl() + "\n");

            // Get headers
            Map<String, String> headers = request.getHeaders();
            writer.write("Headers:\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                writer.write("    " + header.getKey() + ": " + header.getValue() + "\n");
            }

            // Get content
            String content = request.getContent();
            if (content != null && !content.isEmpty()) {
                writer.write("Content:\n");
                writer.write(content + "\n");
            } else if (request.getContentStream() != null) {
                writer.write("Content: [Stream content not displayed]\n");
            }

            // Log other details like redirects, timeout, and credentials
            writer.write("Follow Redirects: " + request.getFollowRedirects() + "\n");
            writer.write("Include Credentials: " + request.getIncludeCredentials() + "\n");
            writer.write("Timeout: " + request.getTimeOut() + " ms\n");
            writer.write("-----------------------\n\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void retry() {
        // With limit 3, calls at retryCount 0, 1 and 2 schedule a retry and the fourth call fails;
        // the reported 400 is fixed, not a server status.
        if (retryLimit != -1 && retryCount >= retryLimit) {
            callback.onFail(null, GameAuthErrorCodes.RETRY_LIMIT, 400);
            return;
        }

        // Calculate exponential backoff: baseDelay * 2^retryCount
        float delay = baseDelay * (float) Math.pow(2, retryCount);
        if (delay > maxDelay) delay = maxDelay;

        // Calculate jitter. For instance, add a random offset within +/- jitterPercent of delay.
        float minDelay = delay * (1 - jitterPercent);
        float maxJitterDelay = delay * (1 + jitterPercent);
        // Uniform between delay*(1-j) and delay*(1+j); delay 16 with jitter 0.3 gives 11.2 to 20.8
        // seconds.
        float finalDelay = minDelay + ThreadLocalRandom.current().nextFloat() * (maxJitterDelay - minDelay);

        // Log the retry for transparency
        System.out.println("Retrying request " + request.getUrl() + " in " + finalDelay + " seconds (attempt " + (retryCount + 1) + ")");
        callback.onRetry(retryCount);

        // The Timer task is scheduled from inside the posted runnable, and it resends the same
        // request object.
        currentRunnablesInstance.post(() -> {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    sendRequest();
                }
            }, finalDelay);
        });

        // Incremented after scheduling and never reset, so the count grows across every retry this
        // handler makes.
        retryCount++;
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse response) {
        final int statusCode = response.getStatus().getStatusCode();
        final String resultAsString = response.getResultAsString();

        // Status -1 is treated like a transport failure and retried, not parsed.
        if (statusCode == -1) {
            retry();
            return;
        }

        if (statusCode != 200 && statusCode != 201) {
            final Json json = localJson.get();
            try {
                // Error bodies are parsed as the same response type to read errorCode; a parse
                // exception reaches the outer catch and reports CLIENT_ERROR with no data.
                final GameAuthBaseResponse baseResponse = json.fromJson(clazz, resultAsString);

                // Stays CLIENT_ERROR when parsing yields null.
                int errorCode = GameAuthErrorCodes.CLIENT_ERROR.getCode();

                if (baseResponse != null) {
                    // DISPLAYABLE_ERROR is passed on with the parsed body, leaving success
                    // untouched.
                    if (baseResponse.errorCode == GameAuthErrorCodes.DISPLAYABLE_ERROR.getCode()) {
                        log.error("Request to {} failed with status code {} and error code {} result {}", request.getUrl(), statusCode, baseResponse.errorCode, resultAsString);
                        callback.onFail((T) baseResponse, GameAuthErrorCodes.DISPLAYABLE_ERROR, statusCode);
                        return;
                    }
                    baseResponse.success = false;

                    errorCode = baseResponse.errorCode;
                }
                try {
                    log.error("Request to {} failed with status code {} and error code {} result {}", request.getUrl(), statusCode, errorCode, resultAsString);
                    // If fromCode throws, the inner catch reports CLIENT_ERROR with null data
                    // instead.
                    final GameAuthErrorCodes errorCodeEnum = GameAuthErrorCodes.fromCode(errorCode);
                    callback.onFail((T) baseResponse, errorCodeEnum, statusCode);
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


        final Json json = localJson.get();
        try {
            final T baseResponse = json.fromJson(clazz, resultAsString);
            // A null parse result throws here and is reported as a CLIENT_ERROR failure.
            baseResponse.success = true;
            callback.onResponse(baseResponse);
        } catch (Exception e) {
            System.out.println("Result -> " + resultAsString);
            e.printStackTrace();
            callback.onFail(null, GameAuthErrorCodes.CLIENT_ERROR, statusCode);
        }
    }

    @Override
    public void failed(Throwable e) {
        e.printStackTrace();
        retry();
    }

    @Override
    public void cancelled() {
        if (failOnCancel) {
            // Reports -1 as the status because the request was cancelled.
            callback.onFail(null, GameAuthErrorCodes.CLIENT_ERROR, -1);
        }
    }
}
