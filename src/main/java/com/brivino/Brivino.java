package com.brivino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivino.auth.OAuth;
import com.brivino.model.Status;
import com.brivino.model.TicketStatus;
import com.safedk.android.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide SDK entry point: authenticates, tracks whether an open ticket exists and polls for
 * unread support messages.
 */
public class Brivino {
    public static final String SHARED_PREF_NAME = "support_preferences";
    private static final String seen_message_count_PREF_NAME = "seen_message_count";

    private Timer timer = new Timer();

    private BrivinoUser user;
    private BrivinoCallback supportCallback;
    private int seenMessageCount;
    private int newMessagesCount;
    private boolean hasActiveTicket = false;


    private static Brivino instance;

    private Brivino() {

    }

    /**
     * Created lazily on first call; every caller shares the one instance.
     */
    public static Brivino getInstance() {
        if (instance == null) {
            instance = new Brivino();
        }
        return instance;

    }

    /**
     * This mannually opens up support chat
     */
    public void showSupport(Activity parentActivity) {
        APIWrapper.getTicket(response -> {
            // Polling stops whenever support is opened, even on a non-OK response; a cancelled
            // Timer cannot be rescheduled, which is why startChatPoll creates a new one.
            timer.cancel();
            newMessagesCount = 0;
            if (response.getStatus() == Status.ValueEnum.OK) {
                // check if user has opened ticket before
                if (response.getResult().isHasOpenTicket()) {
                    // Screen choice: an open ticket goes to chat, otherwise the FAQ screen if FAQs
                    // exist, else a new ticket.
                    Intent intent = new Intent(parentActivity, ChatActivity.class);
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(parentActivity, intent);

                } else {
                    Intent intent;
                    if (response.getResult().isHasFaq()) {
                        intent = new Intent(parentActivity, BrivinoActivity.class);

                    } else {
                        intent = new Intent(parentActivity, TicketActivity.class);
                    }
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(parentActivity, intent);
                }
            }
        });
    }

    /**
     * Initialise the SDK
     * This will authenticate and get the ticket status.
     * You must call this
     *
     * @param apiKey
     * @param user
     * @param basePath
     * @param supportCallback
     * @throws BrivinoException
     */
    public void initSupport(String apiKey, BrivinoUser user, String basePath, BrivinoCallback supportCallback) throws BrivinoException {
        // Stored before validation because throwException reports through this callback, including
        // the invalid-data error.
        this.supportCallback = supportCallback;
        try {
            if (apiKey == null || user == null || user.getUserId() == null || basePath == null || supportCallback == null) {
                throwException(new BrivinoException("invalid data", true));
                return;
            }
            APIWrapper.getApi().getApiClient().setBasePath(basePath);
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            // get seen message count
            seenMessageCount = preferences.getInt(seen_message_count_PREF_NAME, 0);
            this.user = user;
            APIWrapper.authenticate(user, apiKey, response -> {
                try {
                    if (response.getStatus() == Status.ValueEnum.OK) {
                        Integer fileUploadLimit = response.getResult().getConfig().getFileUploadLimit();
                        if (fileUploadLimit != null) {
                            // A null limit keeps the current ChatActivity value.
                            ChatActivity.FILE_UPLOAD_LIMIT = fileUploadLimit;
                        }
                        Object auth = APIWrapper.getApi().getApiClient().getAuthentications().get("basicAuth");
                        if (auth instanceof OAuth) {
                            ((OAuth) auth).setAccessToken(response.getResult().getAccessToken());

                            // initTicket runs only when the "basicAuth" entry is an OAuth, so
                            // onInitialised is never called otherwise.
                            initTicket();

                        }
                    }
                } catch (Throwable e) {
                    throwException(new BrivinoException(e, true));
                }

            });
        } catch (Throwable e) {
            throwException(new BrivinoException(e, true));
        }

    }


    /**
     * Initialise the SDK
     * This will authenticate and get the ticket status.
     * You must call this
     *
     * @param apiKey
     * @param user
     * @param supportCallback
     * @throws BrivinoException
     */
    public void initSupport(String apiKey, BrivinoUser user, BrivinoCallback supportCallback) throws BrivinoException {
        initSupport(apiKey, user, "https://api.support-service.example", supportCallback);
    }

    private void startChatPoll() {
        timer = new Timer();
        long delay = 5000;
        // First poll after 5 seconds, then every 5 seconds on the Timer's background thread.
        long period = 5000;
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               pollMessages();
                           }
                       }
                , delay, period);
    }

    private void pollMessages() {
        APIWrapper.chatPoll(seenMessageCount, chatPollResponse -> {
            if (chatPollResponse.getStatus() == Status.ValueEnum.OK) {
                // Closed tickets produce no new-message callback.
                if (chatPollResponse.getResult().getTicketStatus() != TicketStatus.CLOSED) {
                    int total = chatPollResponse.getResult().getTotalMessageCount();
                    int newMessages = total - seenMessageCount;
                    onChatPoll(newMessages);
                }
            }
        });
    }

    private void onChatPoll(int newMessages) {
        // Reports only the growth since the last report. Example: seen 10, total 13 reports 3; the
        // next poll with total 14 reports 1.
        if (newMessages > 0 && newMessagesCount != newMessages) {
            supportCallback.onNewMessages(newMessages - newMessagesCount);
            newMessagesCount = newMessages;
        }
    }

    private void initTicket() throws BrivinoException {
        APIWrapper.getTicket(response -> {
            if (response.getStatus() == Status.ValueEnum.OK) {
                // Recorded before onInitialised so the callback sees the current ticket state.
                hasActiveTicket = response.getResult().isHasOpenTicket();
                if (response.getResult().isHasOpenTicket()) {
                    startChatPoll();
                }
                supportCallback.onInitialised();
            } else {
                throwException(new BrivinoException("can't get ticket info", true));
            }
        });
    }

    /**
     * Get user
     *
     * @return
     */
    BrivinoUser getUser() {
        return user;
    }

    /**
     * This is called when the chat activity close so we can get the latest seen count value and start polling again.
     */
    void onChatClose() {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // get seen message count
        seenMessageCount = preferences.getInt(seen_message_count_PREF_NAME, 0);
        if (hasActiveTicket) {
            startChatPoll();
        }
    }

    /**
     * This may be called if any exception is occurred.
     */
    public void throwException(BrivinoException e) {
        supportCallback.onException(e);
    }

    public boolean isHasActiveTicket() {
        return hasActiveTicket;
    }

    public void setHasActiveTicket(boolean hasActiveTicket) {
        this.hasActiveTicket = hasActiveTicket;
    }

    /**
     * Logs the call, returns silently on a null intent, otherwise starts the activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
    }
}
