/*
 * Fans each chat event out to a list of listeners. Every event except onMessagesListUpdated is
 * wrapped in a runnable and posted with Gdx.app.postRunnable, so listeners receive it later on the
 * libGDX app thread. onMessagesListUpdated calls the listeners at once on the caller's thread. A
 * listener that throws stops the loop, and the remaining listeners miss that event.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.chat.protobuf.ChatProtocol;

public class ListenerWrapper implements IChatEventListener {

    /**
     * Read when a posted runnable runs, not when the event came in, so a listener added or removed
     * in between sees that change.
     */
    private Array<IChatEventListener> listeners = new Array<>();

    public void addListener(IChatEventListener listener) {
        if(listener == null) {
            return;
        }
        // Duplicates are found with equals, while removeListener matches by identity. An equal but
        // distinct object is refused here, and passing it to removeListener would not remove the
        // stored one.
        if(listeners.contains(listener, false)) {
            return;
        }
        listeners.add(listener);
    }

    public void clearListeners(){
        listeners.clear();
    }

    public void removeListener(IChatEventListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public void onOnlineUserListReceived(final Array<String> userIds) {
        // Gdx.app must exist before this runs; in ExampleChatImpl the headless application
        // provides it.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    // The same userIds array goes to every listener with no copy made here, in
                    // whatever state it is in when the runnable runs.
                    listener.onOnlineUserListReceived(userIds);
                }
            }
        });

    }

    @Override
    public void onMessagesListUpdated(String roomId, Array<ChatClient.MessageData> msg) {
        // Runs immediately on the calling thread, so listeners must cope with this call arriving
        // off the libGDX thread.
        for (IChatEventListener listener : listeners) {
            listener.onMessagesListUpdated(roomId, msg);
        }
    }

    @Override
    public void onKickedFromRoom(final String roomId) {
        // The posted events from here on follow the same pattern: capture the arguments, then loop
        // over the listeners when the runnable runs.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onKickedFromRoom(roomId);
                }
            }
        });

    }

    @Override
    public void onAuthenticationComplete() {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onAuthenticationComplete();
                }
            }
        });
    }

    @Override
    public void onRoomJoined(final String roomId) {

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onRoomJoined(roomId);
                }
            }
        });
    }

    @Override
    public void onRoomJoinFailed(final String roomId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onRoomJoinFailed(roomId);
                }
            }
        });
    }

    @Override
    public void onError(final String s) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onError(s);
                }
            }
        });

    }

    @Override
    public void onConnectionClosed(final int code, final String reason) {
        // Posted runnables run in posting order, so this arrives after any events posted earlier,
        // but it may trail a direct onMessagesListUpdated call made later.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {

                for (IChatEventListener listener : listeners) {
                    listener.onConnectionClosed(code, reason);
                }
            }
        });
    }

    @Override
    public void onGiftInfoUpdated(final String giftId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onGiftInfoUpdated(giftId);
                }
            }
        });
    }

    @Override
    public void onFailedToClaimGift(final ChatProtocol.Error error) {
        // The error object is handed unchanged to each listener.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onFailedToClaimGift(error);
                }
            }
        });
    }

    @Override
    public void onUserInfoUpdated(final String userId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onUserInfoUpdated(userId);
                }
            }
        });
    }

    @Override
    public void onGiftClaimed(final String giftId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onGiftClaimed(giftId);
                }
            }
        });
    }

    @Override
    public void onMessageDeleted(final String messageId) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                for (IChatEventListener listener : listeners) {
                    listener.onMessageDeleted(messageId);
                }
            }
        });
    }
}
