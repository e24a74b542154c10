/*
 * Listener that the host app implements; a failure is delivered to onException as a
 * BrivinoException object.
 */
package com.brivino;

/**
 * Told by Brivino when support is ready, when the open ticket has new messages, and of every
 * failure.
 */
public interface BrivinoCallback {
    void onInitialised();

    /**
     * @param count messages that arrived since the last report
     */
    void onNewMessages(int count);

    void onException(BrivinoException e);
}
