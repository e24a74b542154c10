/*
 * Turns an HTTP response into a typed result: it reads the whole body as a string, parses it as
 * JSON into the requested class and reports to the callback. For the NetJavaImpl client response,
 * it uses reflection to reach the private connection and get its declared content length for the
 * stream copy; other responses use getResultAsString. A status of -1 goes to retry() before
 * anything else is checked. A failed read reports failure with no result, and onDebug sees the raw
 * body, headers and status before parsing.
 */
package com.badlogic.gdx.net;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.network.HttpRequestHandler;
import com.dralevia.engine.network.HttpResponseCallback;
import com.dralevia.engine.platform.PlatformUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpRequestHandlerWithDebug<T> extends HttpRequestHandler<T> {
    public HttpRequestHandlerWithDebug(Net.HttpRequest httpRequest, HttpResponseCallback<T> httpResponseCallback, Class<T> tClass) {
        super(httpRequest, httpResponseCallback, tClass);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        // Stays empty when reading the body throws IOException; the request is then reported as failed.
        String resultAsString = "";
        boolean readFailed = false;
        InputStream resultAsStream = httpResponse.getResultAsStream();
        try {
            // Only this response type is opened by reflection; if the private field is missing,
            // ReflectionException is rethrown unchecked and no callback runs.
            if (httpResponse instanceof NetJavaImpl.HttpClientResponse) {
                NetJavaImpl.HttpClientResponse clientResponse = (NetJavaImpl.HttpClientResponse) httpResponse;
                // read the body using the connection's declared content length
                final Field connection = ClassReflection.getDeclaredField(NetJavaImpl.HttpClientResponse.class, "connection");
                connection.setAccessible(true);
                HttpURLConnection httpURLConnection = (HttpURLConnection) connection.get(clientResponse);
                int contentLength = httpURLConnection.getContentLength();
                // The declared length is only passed as the size estimate for the copy.
                resultAsString = StreamUtils.copyStreamToString(resultAsStream, contentLength, "UTF8");
            } else {
                resultAsString = httpResponse.getResultAsString();
            }
        } catch (IOException e) {
            readFailed = true;
            try {
                // Reporting the read error is best effort; any exception from the reporting path
                // is dropped so the failure still reaches the callback below.
                API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
            } catch (Exception exception) {

            }
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        } finally {
            // The stream is closed whether or not reading succeeded, before any callback runs.
            StreamUtils.closeQuietly(resultAsStream);
        }
        Map<String, List<String>> headers = httpResponse.getHeaders();

        // -1 is checked before readFailed, so a status of -1 retries even when the body could not
        // be read.
        if (statusCode == -1) {
            retry();
            return;
        }
        if (readFailed) {
            callback.onFail(null, statusCode);
            return;
        }
        try {
            Json json = localJson.get();
            // Runs before parsing, so it still sees the raw body when fromJson throws.
            onDebug(resultAsString, headers, statusCode);
            T result = json.fromJson(clazz, resultAsString);
            // Example: a 404 with a JSON error body is parsed into T and passed to onFail with
            // that object; a parse exception passes null instead.
            if (statusCode >= 200 && statusCode <= 299) {
                callback.onResponse(result);
            } else {
                callback.onFail(result, statusCode);
            }
        } catch (Exception e) {
            // Exceptions from onDebug, parsing or onResponse all end here, so a throwing
            // onResponse is followed by onFail.
            e.printStackTrace();
            callback.onFail(null, statusCode);
        }
    }

    /**
     * Empty hook; subclasses override it to inspect the raw body, headers and status.
     */
    protected void onDebug(String resultAsString, Map<String,List<String>> headers, int statusCode){

    }
}
