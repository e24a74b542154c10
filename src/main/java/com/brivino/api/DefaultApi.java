/*
 * Wraps each support-service endpoint in a pair of methods. A builder gathers the path, query,
 * header and form values and hands them to ApiClient.buildCall. An Async method checks required
 * arguments, builds the call with no progress listener, and passes it to ApiClient.executeAsync
 * with a Gson TypeToken that names the reply type. Every request asks for JSON, and all of them
 * except authentication name the basicAuth scheme. The chat endpoints carry a count of messages
 * the user has seen, and the two upload endpoints send multipart forms instead of a JSON body. No
 * state is kept besides the ApiClient.
 */
package com.brivino.api;

import com.brivino.ApiCallback;
import com.brivino.ApiClient;
import com.brivino.ApiException;
import com.brivino.Configuration;
import com.brivino.Pair;
import com.brivino.ProgressRequestBody;
import com.brivino.model.AuthenticateRequest;
import com.brivino.model.AuthenticateResult;
import com.brivino.model.ChatSendRequest;
import com.brivino.model.FaqListResult;
import com.brivino.model.FaqVoteRequest;
import com.brivino.model.MessageListResult;
import com.brivino.model.OwnTicketResult;
import com.brivino.model.StatusOnlyResult;
import com.brivino.model.TicketCreateRequest;
import com.brivino.model.TicketCreateResult;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the support service: authentication, the user's ticket and its chat, and the FAQ.
 */
public class DefaultApi {
    /**
     * Every builder and Async method creates and runs its call through this one ApiClient. It is
     * fixed at construction and has no setter.
     */
    private ApiClient apiClient;

    /**
     * Takes whatever Configuration.getDefaultApiClient returns at the moment this instance is
     * constructed.
     */
    public DefaultApi() {
        this(Configuration.getDefaultApiClient());
    }

    /**
     * apiClient must be non-null, because every builder dereferences it on its first line.
     */
    public DefaultApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Build call for authenticatePost: POST /authenticate
     */
    public Call authenticatePostCall(AuthenticateRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // The request object becomes the JSON body. A null body is not rejected here; only
        // authenticatePostAsync rejects it.
        Object localVarPostBody = body;
        String localVarPath = "/authenticate";
        // The query and collection-query lists stay empty for this endpoint, but they are still
        // passed because buildCall takes every slot in a fixed order.
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // selectHeaderAccept may return null, and then no Accept header is set. Content-Type, by
        // contrast, is always put. Every builder below repeats this pattern.
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        // The auth list is empty, so unlike every other endpoint here, authentication runs without
        // naming basicAuth. Its reply is the one that carries an accessToken.
        String[] localVarAuthNames = new String[] {};
        // The listener is whatever the caller passed to this builder. On the Async path it is
        // always null.
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /authenticate, asynchronously: the result goes to the callback.
     */
    public Call authenticatePostAsync(AuthenticateRequest body, final ApiCallback<AuthenticateResult> callback) throws ApiException {
        // The required-body check runs before any call is built. A null body therefore fails
        // synchronously with ApiException instead of through the callback.
        if (body == null) throw new ApiException("Missing the required parameter 'body' when calling authenticatePost(Async)");
        Call call = authenticatePostCall(body, null);
        // The anonymous TypeToken subclass keeps the generic type available at runtime, so the
        // reply can be decoded as AuthenticateResult. The callback, not this method, receives the
        // outcome.
        apiClient.executeAsync(call, new TypeToken<AuthenticateResult>(){}.getType(), callback);
        // The Call is returned so that the caller can cancel the running request.
        return call;
    }

    /**
     * Build call for ticketOwnGet: GET /ticket/own
     */
    public Call ticketOwnGetCall(final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // This is a GET with no body, so only the common Accept and Content-Type headers and the
        // basicAuth scheme apply.
        Object localVarPostBody = null;
        String localVarPath = "/ticket/own";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        // Names the basicAuth scheme for ApiClient to apply. The same name appears on every
        // endpoint except /authenticate.
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * GET /ticket/own, asynchronously: the result goes to the callback.
     */
    public Call ticketOwnGetAsync(final ApiCallback<OwnTicketResult> callback) throws ApiException {
        // There are no parameters to check, so the call is built straight away with a null
        // progress listener.
        Call call = ticketOwnGetCall(null);
        apiClient.executeAsync(call, new TypeToken<OwnTicketResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketCreatePost: POST /ticket/create
     */
    public Call ticketCreatePostCall(TicketCreateRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // The TicketCreateRequest is sent as the JSON body. ticketCreatePostAsync rejects a null
        // body before this builder runs.
        Object localVarPostBody = body;
        String localVarPath = "/ticket/create";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /ticket/create, asynchronously: the result goes to the callback.
     */
    public Call ticketCreatePostAsync(TicketCreateRequest body, final ApiCallback<TicketCreateResult> callback) throws ApiException {
        // Same precondition as authentication: a null body throws before any request is built or
        // sent.
        if (body == null) throw new ApiException("Missing the required parameter 'body' when calling ticketCreatePost(Async)");
        Call call = ticketCreatePostCall(body, null);
        apiClient.executeAsync(call, new TypeToken<TicketCreateResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketClosePost: POST /ticket/close
     */
    public Call ticketClosePostCall(final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        Object localVarPostBody = null;
        String localVarPath = "/ticket/close";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /ticket/close, asynchronously: the result goes to the callback.
     */
    public Call ticketClosePostAsync(final ApiCallback<StatusOnlyResult> callback) throws ApiException {
        // Closing sends neither a body nor parameters. Its StatusOnlyResult reply type is shared
        // with FAQ voting.
        Call call = ticketClosePostCall(null);
        apiClient.executeAsync(call, new TypeToken<StatusOnlyResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketReopenPost: POST /ticket/reopen
     */
    public Call ticketReopenPostCall(Integer lastId, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        Object localVarPostBody = null;
        String localVarPath = "/ticket/reopen";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        // lastId is optional. When it is null no query pair is added; when it is 42, the pair
        // ("lastId", "42") is added.
        if (lastId != null) localVarQueryParams.add(new Pair("lastId", String.valueOf(lastId)));
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /ticket/reopen, asynchronously: the result goes to the callback.
     */
    public Call ticketReopenPostAsync(Integer lastId, final ApiCallback<MessageListResult> callback) throws ApiException {
        // The reply is a MessageListResult, the same type that the send, poll and upload endpoints
        // return.
        Call call = ticketReopenPostCall(lastId, null);
        apiClient.executeAsync(call, new TypeToken<MessageListResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketOwnChatSendPost: POST /ticket/own/chat/send
     */
    public Call ticketOwnChatSendPostCall(ChatSendRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // ChatSendRequest becomes the JSON body. Its seenMessageCount travels inside it as an
        // Integer, unlike the upload endpoints, which send the count as a string form field.
        Object localVarPostBody = body;
        String localVarPath = "/ticket/own/chat/send";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /ticket/own/chat/send, asynchronously: the result goes to the callback.
     */
    public Call ticketOwnChatSendPostAsync(ChatSendRequest body, final ApiCallback<MessageListResult> callback) throws ApiException {
        // A null body throws ApiException here, before the call exists, so the callback is never
        // invoked for it.
        if (body == null) throw new ApiException("Missing the required parameter 'body' when calling ticketOwnChatSendPost(Async)");
        Call call = ticketOwnChatSendPostCall(body, null);
        apiClient.executeAsync(call, new TypeToken<MessageListResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketOwnChatPollGet: GET /ticket/own/chat/poll
     */
    public Call ticketOwnChatPollGetCall(Integer viewedMessageCount, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        Object localVarPostBody = null;
        String localVarPath = "/ticket/own/chat/poll";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        // viewedMessageCount is optional. With 7 the query gets ("viewedMessageCount", "7"); with
        // null the parameter is left out.
        if (viewedMessageCount != null) localVarQueryParams.add(new Pair("viewedMessageCount", String.valueOf(viewedMessageCount)));
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * GET /ticket/own/chat/poll, asynchronously: the result goes to the callback.
     */
    public Call ticketOwnChatPollGetAsync(Integer viewedMessageCount, final ApiCallback<MessageListResult> callback) throws ApiException {
        // Each call sends exactly one poll request; nothing here repeats it, so polling again is
        // up to the caller.
        Call call = ticketOwnChatPollGetCall(viewedMessageCount, null);
        apiClient.executeAsync(call, new TypeToken<MessageListResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketOwnChatUploadPost: POST /ticket/own/chat/upload
     */
    public Call ticketOwnChatUploadPostCall(File file, String seenMessageCount, String thumbnail, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // Uploads have no JSON body: the post body stays null and the data travels in
        // localVarFormParams.
        Object localVarPostBody = null;
        String localVarPath = "/ticket/own/chat/upload";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // Each form field is added only when it is non-null, so a null file, count or thumbnail is
        // simply omitted. seenMessageCount and thumbnail are passed as strings.
        if (file != null) localVarFormParams.put("file", file);
        if (seenMessageCount != null) localVarFormParams.put("seenMessageCount", seenMessageCount);
        if (thumbnail != null) localVarFormParams.put("thumbnail", thumbnail);
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        // multipart/form-data is offered as the content type so that the File can travel as a form
        // part instead of JSON.
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "multipart/form-data" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /ticket/own/chat/upload, asynchronously: the result goes to the callback.
     */
    public Call ticketOwnChatUploadPostAsync(File file, String seenMessageCount, String thumbnail, final ApiCallback<MessageListResult> callback) throws ApiException {
        // The progress listener is always null here. To observe upload progress, a caller must
        // build the call with ticketOwnChatUploadPostCall and a listener, then run it through
        // getApiClient().executeAsync.
        Call call = ticketOwnChatUploadPostCall(file, seenMessageCount, thumbnail, null);
        apiClient.executeAsync(call, new TypeToken<MessageListResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketOwnChatUploadmultiPost: POST /ticket/own/chat/uploadmulti
     */
    public Call ticketOwnChatUploadmultiPostCall(List<File> files, String seenMessageCount, String thumbnail, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        Object localVarPostBody = null;
        String localVarPath = "/ticket/own/chat/uploadmulti";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // The whole List<File> is put under the single key "files". Turning the list into parts is
        // left to ApiClient.
        if (files != null) localVarFormParams.put("files", files);
        if (seenMessageCount != null) localVarFormParams.put("seenMessageCount", seenMessageCount);
        if (thumbnail != null) localVarFormParams.put("thumbnail", thumbnail);
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "multipart/form-data" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /ticket/own/chat/uploadmulti, asynchronously: the result goes to the callback.
     */
    public Call ticketOwnChatUploadmultiPostAsync(List<File> files, String seenMessageCount, String thumbnail, final ApiCallback<MessageListResult> callback) throws ApiException {
        // As with the single-file upload, no progress listener is attached on this path.
        Call call = ticketOwnChatUploadmultiPostCall(files, seenMessageCount, thumbnail, null);
        apiClient.executeAsync(call, new TypeToken<MessageListResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for ticketOwnChatDownloadGet: GET /ticket/own/chat/download
     */
    public Call ticketOwnChatDownloadGetCall(String fileName, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        Object localVarPostBody = null;
        String localVarPath = "/ticket/own/chat/download";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        // fileName is the server file name, which ChatMessage keeps in its message field for file
        // messages. It is sent as a query parameter, and a null value omits it.
        if (fileName != null) localVarQueryParams.add(new Pair("fileName", String.valueOf(fileName)));
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * GET /ticket/own/chat/download, asynchronously: the result goes to the callback.
     */
    public Call ticketOwnChatDownloadGetAsync(String fileName, final ApiCallback<File> callback) throws ApiException {
        Call call = ticketOwnChatDownloadGetCall(fileName, null);
        // TypeToken<File> asks ApiClient to hand the callback a File instead of a decoded JSON
        // model.
        apiClient.executeAsync(call, new TypeToken<File>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for applicationOwnFaqListGet: GET /application/own/faq/list
     */
    public Call applicationOwnFaqListGetCall(final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        Object localVarPostBody = null;
        // Takes no parameters; all sections and their questions come back in one FaqListResult.
        String localVarPath = "/application/own/faq/list";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * GET /application/own/faq/list, asynchronously: the result goes to the callback.
     */
    public Call applicationOwnFaqListGetAsync(final ApiCallback<FaqListResult> callback) throws ApiException {
        Call call = applicationOwnFaqListGetCall(null);
        apiClient.executeAsync(call, new TypeToken<FaqListResult>(){}.getType(), callback);
        return call;
    }

    /**
     * Build call for applicationOwnFaqFaqIdVotePost: POST /application/own/faq/{faqId}/vote
     */
    public Call applicationOwnFaqFaqIdVotePostCall(String faqId, FaqVoteRequest body, final ProgressRequestBody.ProgressRequestListener progressRequestListener) throws ApiException {
        // The FaqVoteRequest is sent as the JSON body.
        Object localVarPostBody = body;
        // faqId passes through escapeString and is placed between /faq/ and /vote. Because
        // String.valueOf turns null into the text "null", this builder relies on its caller to
        // reject a null faqId, as the Async method does.
        String localVarPath = "/application/own/faq/" + apiClient.escapeString(String.valueOf(faqId)) + "/vote";
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        final String localVarAccept = apiClient.selectHeaderAccept(new String[] { "application/json" });
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);
        localVarHeaderParams.put("Content-Type", apiClient.selectHeaderContentType(new String[] { "application/json" }));
        String[] localVarAuthNames = new String[] { "basicAuth" };
        return apiClient.buildCall(localVarPath, "POST", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAuthNames, progressRequestListener);
    }

    /**
     * POST /application/own/faq/{faqId}/vote, asynchronously: the result goes to the callback.
     */
    public Call applicationOwnFaqFaqIdVotePostAsync(String faqId, FaqVoteRequest body, final ApiCallback<StatusOnlyResult> callback) throws ApiException {
        // Both faqId and body are required and are checked in that order. When both are null, the
        // exception message names faqId.
        if (faqId == null) throw new ApiException("Missing the required parameter 'faqId' when calling applicationOwnFaqFaqIdVotePost(Async)");
        if (body == null) throw new ApiException("Missing the required parameter 'body' when calling applicationOwnFaqFaqIdVotePost(Async)");
        Call call = applicationOwnFaqFaqIdVotePostCall(faqId, body, null);
        // A vote reply carries only a status.
        apiClient.executeAsync(call, new TypeToken<StatusOnlyResult>(){}.getType(), callback);
        return call;
    }
}
