/*
 * Offers shared JSON and XML parsing helpers, reports request outcomes and sends requests whose
 * results go to a typed callback. The three log methods each post a runnable to the application
 * thread. That runnable writes to slf4j and to the Console service when one is registered, and
 * also to the splash screen's request log while the splash is showing. handleRequestOnly sets the
 * timeout and wraps the callback in a response listener. It hands the request to the platform
 * AppCheck object, which sends it. Each outcome then reaches the callback through Runnables.post,
 * and parsed bodies come from parse or parseXML.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.events.net.ServerMaintenanceEvent;
import com.dralevia.engine.events.net.UserCheatedEvent;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.threadutils.Runnables;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkConnectivity {
    private static final Logger logger = LoggerFactory.getLogger(NetworkConnectivity.class);
    /**
     * ThreadLocal gives each calling thread its own JsonReader, so parse calls made on different
     * threads never share one reader's parsing state.
     */
    private static final ThreadLocal<JsonReader> JSON_READER = new ThreadLocal<JsonReader>() {
        @Override
        protected JsonReader initialValue () {
            return new JsonReader();
        }
    };

    private static final XmlReader xmlReader = new XmlReader();

    /**
     * Applied as the request timeout in handleRequestOnly and used by logRequestGet as the
     * threshold above which a response counts as slow.
     */
    public final static int HTTP_TIMEOUT_MILLS = 5000;
    public final static int HTTP_TIMEOUT_SECONDS = 5;

    /**
     * Static and process-wide; it stays null until setCustomHeaderProvider is called, and each
     * call replaces the previous provider.
     */
    private static ICustomHeaderProvider customHeaderProvider = null;
    public static void setCustomHeaderProvider(ICustomHeaderProvider provider) {
        customHeaderProvider = provider;
    }

    static public JsonValue parse (String json) {
        return JSON_READER.get().parse(json);
    }

    static public XmlReader.Element parseXML (String xml) {
        return xmlReader.parse(xml);
    }

    /**
     * Only slow responses are reported: 4800 ms returns early, while 5200 ms is written to slf4j,
     * to the console and, during the splash, to the splash log.
     */
    public static void logRequestGet (Net.HttpRequest request, int statusCode, long timeInMillis) {
        Gdx.app.postRunnable(() -> {
            if (timeInMillis <= HTTP_TIMEOUT_MILLS) {
                return;
            }

            logger.info("Got status code: {} for request: {} in {} ms", statusCode, request.getUrl(), timeInMillis);

            // The buffer is the shared MiscUtils.builder2, so its length is reset before appending
            // and its text is read back with toString inside this same runnable.
            CharArray logGet = MiscUtils.builder2;

            logGet.setLength(0);
            logGet.append("Got status code: ").append(statusCode).append(" for request: ").append(request.getUrl())
                    .append(" in: ").append(timeInMillis).append("ms");

            Console consoleLogger = API.get(Console.class);
            if (consoleLogger != null) {
                consoleLogger.addMessageToLog(logGet.toString());
            }

            // The cast requires the application listener to be an EngineGameAdapter, otherwise a
            // ClassCastException is thrown inside the posted runnable.
            EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
            if (engineGameAdapter.onSplash()) {
                logToSplash(logGet.toString());
            }
        });
    }

    /**
     * Failures are reported whatever their timing; only slf4j receives the stack trace, while the
     * console and splash get just the URL.
     */
    public static void logRequestFail (Net.HttpRequest request, Throwable e) {
        Gdx.app.postRunnable(() -> {
            logger.info("Failed request: {}", request.getUrl());
            logger.info("Stacktrace", e);

            Console consoleLogger = API.get(Console.class);
            if (consoleLogger != null) {
                consoleLogger.addMessageToLog("Failed request: " + request.getUrl());
            }

            EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
            if (engineGameAdapter.onSplash()) {
                logToSplash("Failed request: " + request.getUrl());
            }
        });
    }

    public static void logRequestCancel (Net.HttpRequest request) {
        Gdx.app.postRunnable(() -> {
            logger.info("Cancelled request: {}", request.getUrl());

            Console consoleLogger = API.get(Console.class);
            if (consoleLogger != null) {
                consoleLogger.addMessageToLog("Cancelled request: " + request.getUrl());
            }

            EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
            if (engineGameAdapter.onSplash()) {
                logToSplash("Cancelled request: " + request.getUrl());
            }
        });
    }

    private static void logToSplash (String text) {
        EngineGameAdapter engineGameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
        engineGameAdapter.getSplash().addRequestLog(text);
    }

    /**
     * handle receives the parsed body together with the HTTP status; maintainance and cheated fire
     * engine-wide events by default, so implementers override them only to change that reaction.
     */
    public interface IServerCallback<T> {
        void handle(T data, int status);

        void failed(Throwable throwable);

        default void maintainance() {
            ServerMaintenanceEvent.fire();
        }

        void cancelled();

        default void cheated(CheatType type) {
            UserCheatedEvent.fire(type);
        }
    }

    /**
     * Passed to IServerCallback.cheated, whose default forwards it to UserCheatedEvent.
     */
    public enum CheatType {
        TIME,
        APP_CHECK
    }

    public interface ICustomHeaderProvider {
        ObjectMap<String, String> getAdditionalRequestHeaders();
    }

    /**
     * Every outcome, whether success, parse error, transport failure or cancellation, is forwarded
     * to callback through Runnables.post and not invoked directly from the listener.
     */
    public static <T> void handleRequestOnly(Net.HttpRequest request, IServerCallback<T> callback) {
        request.setTimeOut(HTTP_TIMEOUT_MILLS);

        Runnables runnables = API.get(Runnables.class);

        Net.HttpResponseListener responseListener = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                try {
                    Object parsed;

                    // A Content-Type containing text/xml selects the XML reader, so the unchecked
                    // cast in handle requires T to be XmlReader.Element for such responses and
                    // JsonValue otherwise.
                    if (httpResponse.getHeader("Content-Type").contains("text/xml")) {//other parser
                        parsed = parseXML(httpResponse.getResultAsString());
                    } else {
                        parsed = parse(httpResponse.getResultAsString());
                    }
                    // The status is passed through unchanged, so a non-2xx response whose body
                    // still parses reaches handle rather than failed.
                    int statusCode = httpResponse.getStatus().getStatusCode();

                    // When the parser yields null, the callback is told the request failed.
                    if (parsed == null) {
                        runnables.post(() -> {
                            callback.failed(new IllegalStateException("Empty response body"));
                        });
                        return;
                    }

                    //handle the request in post
                    Object object = parsed;
                    runnables.post(() -> {
                        callback.handle((T) object, statusCode);
                    });

                } catch (Exception e) {
                    // Any exception thrown while reading the header, reading the body or parsing
                    // it ends in callback.failed with that same exception.
                    e.printStackTrace();

                    //callback failed
                    runnables.post(() -> {
                        callback.failed(e);
                    });
                }
            }

            @Override
            public void failed(Throwable t) {
                runnables.post(() -> {
                    callback.failed(t);
                });
            }

            @Override
            public void cancelled() {
                runnables.post(() -> {
                    callback.cancelled();
                });
            }
        };

        // Check If Request can be sent
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        platformUtils.AppCheck().request(request, responseListener);
    }
}
