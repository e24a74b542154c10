/*
 * Wraps the generated DefaultApi client in static helpers for support tickets, ticket chat, chat
 * file transfer and FAQ voting. The request methods each build a request model where one is needed
 * and start the asynchronous call on the one shared static client. Each overrides onSuccess of a
 * BrivinoApiCallback, which runs the base onSuccess first. It then posts the result and its status
 * to the main looper in a ResultCallback.ResultWrapper, so callers receive it on the Android main
 * thread. The lazily created client is the only state these methods share.
 */
package com.brivino;

import android.os.Handler;
import android.os.Looper;

import com.brivino.api.DefaultApi;
import com.brivino.model.AuthenticateRequest;
import com.brivino.model.AuthenticateResult;
import com.brivino.model.ChatSendRequest;
import com.brivino.model.FaqListResult;
import com.brivino.model.FaqVoteRequest;
import com.brivino.model.MessageListResult;
import com.brivino.model.OwnTicketResult;
import com.brivino.model.Status;
import com.brivino.model.StatusOnlyResult;
import com.brivino.model.TicketCreateRequest;
import com.brivino.model.TicketCreateResult;

import java.io.File;
import java.util.List;
import java.util.Map;

public class APIWrapper {

    /**
     * Shared client for every request; null until getApi first runs, and nothing in this class
     * sets it back to null.
     */
    private static DefaultApi api;


    /**
     * Creates the client on first use and returns that same instance on every later call. Its temp
     * folder is a brivino subfolder of the app cache directory.
     */
    public static DefaultApi getApi() {
        if (api == null) {
            api = new DefaultApi();
            // The cache directory File is turned into its path string by concatenation, so the
            // folder is that path followed by /brivino/, trailing slash included.
            api.getApiClient().setTempFolderPath(MyApplication.getContext().getCacheDir() + "/brivino/");
        }
        return api;
    }

    /**
     * Fetches the caller's own ticket; like authenticate, and unlike the other requests here, it
     * passes true to the BrivinoApiCallback constructor.
     */
    public static void getTicket(ResultCallback<OwnTicketResult> callback){
        getApi().ticketOwnGetAsync(new BrivinoApiCallback<OwnTicketResult>(true) {
            @Override
            public void onSuccess(final OwnTicketResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                // The base handler runs on the thread that delivered the response, before the
                // main-thread post below.
                super.onSuccess(result, statusCode, responseHeaders);
                // A Handler on the main looper moves delivery onto the Android UI thread; the
                // wrapper pairs the response body with the status read from that body.
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
            }

        });
    }

    /**
     * Authenticate user with the application token
     * @param user Brivino user
     * @param gameToken application token
     * @param callback result callback
     */
    public static void authenticate(BrivinoUser user, String gameToken, ResultCallback<AuthenticateResult> callback) {

        // User id, name and email come from the given BrivinoUser; the application token is added
        // to the same request at the call below.
        AuthenticateRequest authenticateRequest = new AuthenticateRequest()
                .userId(user.getUserId())
                .username(user.getUserName())
                .email(user.getEmail());

        getApi().authenticatePostAsync(
                authenticateRequest.applicationToken(gameToken),
                new BrivinoApiCallback<AuthenticateResult>(true) {
                    @Override
                    public void onSuccess(final AuthenticateResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                        super.onSuccess(result, statusCode, responseHeaders);
                        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
                    }
                });
    }

    public static void createTicket(String message, Map<String,String> metadata, ResultCallback<TicketCreateResult> callback) {
        // The request carries the message text plus the caller's string key/value metadata map.
        TicketCreateRequest request = new TicketCreateRequest()
                .message(message)
                .metadata(metadata);
        getApi().ticketCreatePostAsync(request, new BrivinoApiCallback<TicketCreateResult>() {
            @Override
            public void onSuccess(final TicketCreateResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));

            }
        });
    }

    /**
     * Downloads a chat attachment by file name; a File has no status field, so one is built below
     * for the wrapper.
     */
    public static void downloadFile(String fileName, ResultCallback<File> callback) {

        getApi().ticketOwnChatDownloadGetAsync(fileName, new BrivinoApiCallback<File>() {
            @Override
            public void onSuccess(final File file, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(file, statusCode, responseHeaders);
                // A null file maps to NOK and any non-null file to OK, so callers can check the
                // wrapper status the same way as for the other requests.
                final Status status = new Status();
                status.setValue(file == null ? Status.ValueEnum.NOK : Status.ValueEnum.OK);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(file, status)));
            }
        });
    }

    /**
     * The username is read from the Brivino singleton's current user, so a user must be set
     * before this is called.
     */
    public static void sendMessage(String messageText, int seenMessageCount, ResultCallback<MessageListResult> callback) {
        ChatSendRequest sendRequest = new ChatSendRequest()
                .message(messageText)
                .seenMessageCount(seenMessageCount)
                .username(Brivino.getInstance().getUser().getUserName());

        // The reply is a full MessageListResult, so sending a message returns a message list as
        // well as a status.
        getApi().ticketOwnChatSendPostAsync(sendRequest, new BrivinoApiCallback<MessageListResult>() {
            @Override
            public void onSuccess(final MessageListResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
            }
        });
    }



    public static void chatPoll(int viewedMessageCount, ResultCallback<MessageListResult> callback){
        // Uses the static field directly instead of getApi, so an earlier call to getApi or
        // another method here must already have created the client.
        api.ticketOwnChatPollGetAsync(viewedMessageCount, new BrivinoApiCallback<MessageListResult>() {
            @Override
            public void onSuccess(final MessageListResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));

            }
        });
    }


    public static void uploadFile(File file, int seenMessageCount, ResultCallback<MessageListResult> callback){
        // The seen count is sent as a string, for example 3 becomes "3", and the third argument is
        // always the literal "false".
        getApi().ticketOwnChatUploadPostAsync(file, String.valueOf(seenMessageCount), "false", new BrivinoApiCallback<MessageListResult>() {
            @Override
            public void onSuccess(final MessageListResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
            }
        });
    }

    public static void uploadFiles(List<File> files, int seenMessageCount, ResultCallback<MessageListResult> callback){
        // Sends the whole list in one multi-file request, with the same string-converted count and
        // the same fixed "false" argument as uploadFile.
        getApi().ticketOwnChatUploadmultiPostAsync(files, String.valueOf(seenMessageCount), "false", new BrivinoApiCallback<MessageListResult>() {
            @Override
            public void onSuccess(final MessageListResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
            }
        });
    }


    /**
     * Closing the ticket returns only a status, so the wrapper holds a StatusOnlyResult.
     */
    public static void closeTicket(ResultCallback<StatusOnlyResult> callback){
        getApi().ticketClosePostAsync(new BrivinoApiCallback<StatusOnlyResult>() {
            @Override
            public void onSuccess(final StatusOnlyResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
            }
        });
    }


    public static void reopenTicket(int lastId, ResultCallback<MessageListResult> callback){
        // lastId is passed through unchanged, and the reply is a message list like the other chat
        // calls.
        getApi().ticketReopenPostAsync(lastId, new BrivinoApiCallback<MessageListResult>() {
            @Override
            public void onSuccess(final MessageListResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));

            }
        });
    }

    public static void getFAQList(ResultCallback<FaqListResult> callback){
        // Takes no parameters beyond the callback; the FAQ list and its status arrive together on
        // the main thread.
        getApi().applicationOwnFaqListGetAsync(new BrivinoApiCallback<FaqListResult>() {
            @Override
            public void onSuccess(final FaqListResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
            }
        });
    }

    public static void faqVote(String id, boolean buttonUp, ResultCallback<StatusOnlyResult> callback){
        // buttonUp becomes the upvote flag: true sends upvote=true, false sends upvote=false.
        FaqVoteRequest request = new FaqVoteRequest()
                .upvote(buttonUp);
        // The FAQ id is passed as its own argument, separate from the vote request body.
        getApi().applicationOwnFaqFaqIdVotePostAsync(id, request, new BrivinoApiCallback<StatusOnlyResult>() {
            @Override
            public void onSuccess(final StatusOnlyResult result, int statusCode, Map<String, List<String>> responseHeaders) {
                super.onSuccess(result, statusCode, responseHeaders);
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new ResultCallback.ResultWrapper<>(result, result.getStatus())));
            }
        });
    }
}
