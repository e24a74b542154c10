/*
 * Turns an endpoint's path, parameters, headers and body into an okhttp Call, then runs it either
 * synchronously through execute or in the background through executeAsync. buildCall first lets
 * each named Authentication add its query parameters and headers, then builds the URL with
 * buildUrl and the body as JSON or multipart. handleResponse serves both execution paths: it
 * raises an ApiException for a non-2xx reply, saves a File reply with downloadFileFromResponse and
 * deserialises everything else through the JSON instance. The okhttp client, JSON converter and
 * authentication map are created once per ApiClient and shared by all its calls.
 */
package com.brivino;

import com.brivino.auth.Authentication;
import com.brivino.auth.OAuth;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.BufferedSink;
import okio.Okio;

/**
 * Builds, sends and reads the support service's HTTP calls on okhttp. Bodies are JSON, uploads
 * multipart; a File reply is saved in the temp folder. "basicAuth" is the user's bearer token,
 * set once the user has authenticated.
 */
public class ApiClient {

    /**
     * buildUrl puts this prefix in front of every path by plain concatenation, so it must carry
     * the scheme and host; without them HttpUrl.parse fails and buildUrl throws.
     */
    private String basePath;
    /**
     * Folder for downloaded files; null means java.io.tmpdir.
     */
    private String tempFolderPath;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final JSON json = new JSON();
    /**
     * Keyed by the names that buildCall receives in authNames; the constructor registers
     * "basicAuth".
     */
    private final Map<String, Authentication> authentications = new HashMap<>();

    public ApiClient() {
        authentications.put("basicAuth", new OAuth());
    }

    public String getBasePath() {
        return basePath;
    }

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public String getTempFolderPath() {
        return tempFolderPath;
    }

    public ApiClient setTempFolderPath(String tempFolderPath) {
        this.tempFolderPath = tempFolderPath;
        return this;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Map<String, Authentication> getAuthentications() {
        return authentications;
    }

    /**
     * JSON when it is among the accepted types, else all of them; null for none.
     */
    public String selectHeaderAccept(String[] accepts) {
        // For example, {"text/plain", "application/json"} gives "application/json", while
        // {"text/plain", "text/csv"} gives "text/plain,text/csv".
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

    /**
     * Accepts plain JSON and JSON suffix types, with any parameters and in any letter case:
     * "application/json; charset=utf-8" and "application/vnd.api+json" both match, but "text/json"
     * does not.
     */
    public boolean isJsonMime(String mime) {
        return mime != null && (mime.matches("(?i)^application/json(;.*)?$") || mime.matches("(?i)^application/.*\\+json(;.*)?$"));
    }

    /**
     * A path parameter, escaped for the URL.
     */
    public String escapeString(String str) {
        // URLEncoder does form encoding, where a space becomes "+". In a path "+" is literal, so
        // it is turned into "%20". A literal "+" has already become "%2B", so "a b+c" ends as
        // "a%20b%2Bc". If the charset is rejected, the string is returned unescaped.
        try {
            return URLEncoder.encode(str, "utf8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public Call buildCall(String path, String method, List<Pair> queryParams, List<Pair> collectionQueryParams, Object body,
                          Map<String, String> headerParams, Map<String, Object> formParams, String[] authNames,
                          ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // Authentications run first because they may add query parameters and headers, which the
        // URL and header steps below read. An unknown name fails the whole call before anything is
        // built.
        for (String authName : authNames) {
            Authentication auth = authentications.get(authName);
            if (auth == null) throw new ApiException("Authentication undefined: " + authName);
            auth.applyToParams(queryParams, headerParams);
        }

        Request.Builder builder = new Request.Builder().url(buildUrl(path, queryParams, collectionQueryParams));
        String contentType = headerParams.get("Content-Type");
        // Headers with a null value are dropped.
        for (Map.Entry<String, String> header : headerParams.entrySet()) {
            // okhttp writes the multipart type with its boundary itself
            if (header.getValue() != null && !("Content-Type".equals(header.getKey()) && contentType.startsWith("multipart/"))) {
                builder.header(header.getKey(), header.getValue());
            }
        }

        RequestBody requestBody = null;
        // GET and HEAD get no body, because okhttp refuses one for them.
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            if (contentType.startsWith("multipart/form-data")) {
                requestBody = buildRequestBodyMultipart(formParams);
            } else {
                // With no body object, the request still carries an empty body of the given
                // content type, because okhttp requires a body for methods such as POST.
                requestBody = RequestBody.create(MediaType.parse(contentType), body == null ? "" : json.serialize(body));
            }
            // Wrapping the finished body, multipart or JSON, lets the listener count the bytes
            // actually written.
            if (progressRequestListener != null) {
                requestBody = new ProgressRequestBody(requestBody, progressRequestListener);
            }
        }
        return httpClient.newCall(builder.method(method, requestBody).build());
    }

    /**
     * Query parameters are added after any that the path already holds, plain ones before
     * collection ones. Pairs with a null value are skipped, and HttpUrl encodes names and values.
     */
    private String buildUrl(String path, List<Pair> queryParams, List<Pair> collectionQueryParams) {
        HttpUrl url = HttpUrl.parse(basePath + path);
        if (url == null) throw new ApiException("Invalid URL: " + basePath + path);
        HttpUrl.Builder builder = url.newBuilder();
        for (Pair param : queryParams) {
            if (param.getValue() != null) builder.addQueryParameter(param.getName(), param.getValue());
        }
        for (Pair param : collectionQueryParams) {
            if (param.getValue() != null) builder.addQueryParameter(param.getName(), param.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Files, and each file of a list, go as file parts under their parameter's name; other values
     * as text.
     */
    private RequestBody buildRequestBodyMultipart(Map<String, Object> formParams) {
        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, Object> param : formParams.entrySet()) {
            // A List value is cast item by item to File; each item becomes its own part under the
            // same parameter name.
            if (param.getValue() instanceof File) {
                addFilePart(builder, param.getKey(), (File) param.getValue());
            } else if (param.getValue() instanceof List) {
                for (Object item : (List<?>) param.getValue()) {
                    addFilePart(builder, param.getKey(), (File) item);
                }
            } else {
                builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.getKey() + "\""),
                        RequestBody.create(null, String.valueOf(param.getValue())));
            }
        }
        return builder.build();
    }

    /**
     * The part's type is guessed from the file name, so "photo.png" gives image/png; when the name
     * tells nothing it falls back to application/octet-stream.
     */
    private void addFilePart(MultipartBuilder builder, String name, File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
        builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\""),
                RequestBody.create(mediaType, file));
    }

    /**
     * Blocks until the reply is in. An I/O failure is rethrown as ApiException, and so is a failed
     * status, through handleResponse.
     */
    public <T> ApiResponse<T> execute(Call call, Type returnType) throws ApiException {
        try {
            Response response = call.execute();
            T data = handleResponse(response, returnType);
            return new ApiResponse<T>(response.code(), response.headers().toMultimap(), data);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    /**
     * The callback gets the body of a 2xx reply; any other reply, a body it cannot read and a
     * transport failure (status 0) go to onFailure.
     */
    public <T> void executeAsync(Call call, final Type returnType, final ApiCallback<T> callback) {
        // okhttp runs both callbacks on its own worker thread, so the ApiCallback methods are
        // called there and not on the thread that called executeAsync.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // No reply arrived, so there is no status code or header to pass on.
                callback.onFailure(new ApiException(e), 0, Collections.<String, List<String>>emptyMap());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                T result;
                try {
                    result = handleResponse(response, returnType);
                } catch (ApiException e) {
                    callback.onFailure(e, response.code(), response.headers().toMultimap());
                    return;
                }
                callback.onSuccess(result, response.code(), response.headers().toMultimap());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> T handleResponse(Response response, Type returnType) throws ApiException {
        try {
            // The body of a failed reply is read as text and kept in the ApiException.
            if (!response.isSuccessful()) {
                throw new ApiException(response.message(), response.code(), response.headers().toMultimap(), response.body().string());
            }
            // A File reply is streamed to disk before anything else reads the body, because the
            // body can be read only once.
            if (returnType != null && returnType.equals(File.class)) {
                return (T) downloadFileFromResponse(response);
            }
            String body = response.body().string();
            // No return type, a 204 No Content or an empty body yield null instead of a parse
            // error.
            if (returnType == null || response.code() == 204 || body.isEmpty()) {
                return null;
            }
            return json.deserialize(body, returnType);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Saves the body in the temp folder as "name-<random>.ext", after the file name the reply
     * gives in Content-Disposition.
     */
    public File downloadFileFromResponse(Response response) throws IOException {
        String filename = null;
        String contentDisposition = response.header("Content-Disposition");
        if (contentDisposition != null) {
            // The regex takes the name up to a quote, space or semicolon, and getName drops any
            // folder part, so filename="../docs/report.pdf" yields "report.pdf".
            Matcher matcher = Pattern.compile("filename=['\"]?([^'\"\\s;]+)['\"]?").matcher(contentDisposition);
            if (matcher.find()) filename = new File(matcher.group(1)).getName();
        }
        String prefix = "download-";
        String suffix = "";
        // For "report.pdf" the prefix is "report-" and the suffix ".pdf", so createTempFile makes
        // a name like "report-12345.pdf"; with no name given it is "download-12345".
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            prefix = (dot == -1 ? filename : filename.substring(0, dot)) + "-";
            suffix = dot == -1 ? "" : filename.substring(dot);
        }
        File folder = new File(tempFolderPath == null ? System.getProperty("java.io.tmpdir") : tempFolderPath);
        // createTempFile needs the folder to exist.
        folder.mkdirs();
        File file = File.createTempFile(prefix, suffix, folder);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
        return file;
    }
}
