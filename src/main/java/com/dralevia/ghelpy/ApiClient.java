/*
 * Every request goes through buildCall, which applies the named credentials, assembles the URL
 * from the base path and query parameters, sets the headers and a JSON body, and returns an okhttp
 * Call. execute runs that call on the calling thread and executeAsync queues it; both read the
 * reply through handleResponse. The credential lambdas read the token fields when a call is built,
 * so setApiKey and setAccessToken affect only calls built afterwards. One OkHttpClient and one
 * JSON converter serve every call.
 */
package com.dralevia.ghelpy;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.ghelpy.auth.Authentication;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds, sends and reads the backend's HTTP calls on okhttp. Bodies are JSON. The two credentials
 * are applied by name: "appToken" sends the application token, "application" the user's access
 * token as a bearer token; each only once it is set.
 */
public class ApiClient {

    public static final String APP_TOKEN_HEADER = "x-application-token";

    private String basePath;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final JSON json = new JSON();
    /**
     * Keyed by the names callers pass in authNames. getAuthentications returns this same map, so
     * entries added there are used by buildCall.
     */
    private final Map<String, Authentication> authentications = new HashMap<>();

    private String apiKey;
    private String accessToken;

    public ApiClient() {
        // the analytics service of the build config, unless setBasePath names another
        basePath = EngineGlobal.getAnalyticsUrl();
        // Neither credential adds query parameters; each sets its header only while its token is
        // non-null.
        authentications.put("appToken", (queryParams, headerParams) -> {
            if (apiKey != null) headerParams.put(APP_TOKEN_HEADER, apiKey);
        });
        authentications.put("application", (queryParams, headerParams) -> {
            if (accessToken != null) headerParams.put("Authorization", "Bearer " + accessToken);
        });
    }

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public JSON getJSON() {
        return json;
    }

    public Map<String, Authentication> getAuthentications() {
        return authentications;
    }

    /**
     * The application token, sent with the calls that name "appToken".
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The user's access token, sent with the calls that name "application"; null stops sending it.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * JSON when it is among the accepted types, else all of them; null for none.
     */
    public String selectHeaderAccept(String[] accepts) {
        // Examples: {"text/plain", "application/json"} gives "application/json", and
        // {"text/plain", "text/html"} gives "text/plain,text/html".
        if (accepts.length == 0) return null;
        for (String accept : accepts) {
            if (isJsonMime(accept)) return accept;
        }
        return String.join(",", accepts);
    }

    /**
     * JSON when it is among the types or none is given, else the first.
     */
    public String selectHeaderContentType(String[] contentTypes) {
        if (contentTypes.length == 0) return "application/json";
        for (String contentType : contentTypes) {
            if (isJsonMime(contentType)) return contentType;
        }
        return contentTypes[0];
    }

    public boolean isJsonMime(String mime) {
        // The match ignores case and accepts parameters after a semicolon and any
        // application/...+json subtype: "application/json; charset=utf-8" and
        // "application/vnd.api+json" match, "text/json" does not.
        return mime != null && (mime.matches("(?i)^application/json(;.*)?$") || mime.matches("(?i)^application/.*\\+json(;.*)?$"));
    }

    /**
     * A path parameter, escaped for the URL.
     */
    public String escapeString(String str) {
        try {
            // URLEncoder writes spaces as '+', which means a literal plus in a path, so they
            // become %20: "a b" turns into "a%20b". A '+' in the input is already encoded as %2B
            // and is left alone.
            return java.net.URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the raw string only if the charset name is not supported.
            return str;
        }
    }

    public Call buildCall(String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams, Object body,
                          Map<String, String> headerParams, Map<String, Object> formParams, String[] authNames,
                          ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // Credentials are applied first so they can add to headerParams and queryParams before
        // those are read below, so both must be mutable. An unknown name throws before any request
        // is built.
        for (String authName : authNames) {
            Authentication auth = authentications.get(authName);
            if (auth == null) throw new ApiException("Authentication undefined: " + authName);
            auth.applyToParams(queryParams, headerParams);
        }

        Request.Builder builder = new Request.Builder().url(buildUrl(path, queryParams, collectionQueryParams));
        for (Map.Entry<String, String> header : headerParams.entrySet()) {
            // Headers with a null value are left out rather than sent empty.
            if (header.getValue() != null) builder.header(header.getKey(), header.getValue());
        }

        RequestBody requestBody = null;
        // Every method but GET and HEAD gets a body, an empty string when body is null, since
        // okhttp's Request.Builder rejects a null body for methods such as POST. The media type
        // comes from the Content-Type entry the caller put in headerParams.
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            String contentType = headerParams.get("Content-Type");
            requestBody = RequestBody.create(MediaType.parse(contentType), body == null ? "" : json.serialize(body));
            if (progressRequestListener != null) {
                requestBody = new ProgressRequestBody(requestBody, progressRequestListener);
            }
        }
        return httpClient.newCall(builder.method(method, requestBody).build());
    }

    private String buildUrl(String path, List<Pair> queryParams, List<Pair> collectionQueryParams) {
        // The base path and path are joined as text with no separator added, so the slash between
        // them must come from one of them. A result that does not parse throws.
        HttpUrl url = HttpUrl.parse(basePath + path);
        if (url == null) throw new ApiException("Invalid URL: " + basePath + path);
        HttpUrl.Builder builder = url.newBuilder();
        for (Pair param : queryParams) {
            // Null-valued parameters are skipped; regular parameters come before collection
            // parameters, each in list order, and HttpUrl encodes names and values.
            if (param.getValue() != null) builder.addQueryParameter(param.getName(), param.getValue());
        }
        for (Pair param : collectionQueryParams) {
            if (param.getValue() != null) builder.addQueryParameter(param.getName(), param.getValue());
        }
        return builder.build().toString();
    }

    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        try {
            // Blocks the calling thread until the reply arrives. Transport errors become
            // ApiException, while status and body errors come from handleResponse.
            Response response = call.execute();
            T data = handleResponse(response, returnType);
            return new ApiResponse<T>(response.code(), response.headers().toMultimap(), data);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    /**
     * The callback gets the deserialised body of a 2xx reply; any other reply, a body it cannot
     * read and a transport failure (status 0) go to onFailure.
     */
    public <T> void executeAsync(Call call, final Type returnType, final ApiCallback<T> callback) {
        // okhttp runs these callbacks on its own worker thread, so the ApiCallback methods run
        // there too.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // No reply exists, so the status is 0 and the headers are empty.
                callback.onFailure(new ApiException(e), 0, Collections.<String, List<String>>emptyMap());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                T result;
                try {
                    result = handleResponse(response, returnType);
                } catch (ApiException e) {
                    // Returning here means onSuccess is never called after onFailure for the same
                    // reply.
                    callback.onFailure(e, response.code(), response.headers().toMultimap());
                    return;
                }
                callback.onSuccess(result, response.code(), response.headers().toMultimap());
            }
        });
    }

    public <T> T handleResponse(Response response, Type returnType) throws ApiException {
        String body;
        try {
            // The whole body is read first, since an okhttp body can be read only once and the
            // error path needs it too.
            body = response.body().string();
        } catch (IOException e) {
            throw new ApiException(e);
        }
        if (!response.isSuccessful()) {
            throw new ApiException(response.message(), response.code(), response.headers().toMultimap(), body);
        }
        // Returns null when the caller expects no result, on a 204 reply, and for an empty 2xx
        // body, so deserialize never gets empty text.
        if (returnType == null || response.code() == 204 || body.isEmpty()) {
            return null;
        }
        return json.deserialize(body, returnType);
    }
}
