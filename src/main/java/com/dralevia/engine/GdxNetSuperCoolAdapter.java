/*
 * Wraps another Net implementation, passing every call straight through, while keeping a set of
 * the HTTP requests it has sent so they can later be cancelled together. sendHttpRequest hands
 * each request to the wrapped Net with a listener that forwards every callback to the caller's
 * listener, and removes the request from the set once a response has been handled. clearRequests
 * walks a copy of that set, cancels the entries the wrapped Net still reports as pending, and then
 * empties it. The set is the only shared state, and it has its own lock because response callbacks
 * can run off the caller's thread.
 */
package com.dralevia.engine;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GdxNetSuperCoolAdapter implements Net {
    private static final Logger log = LoggerFactory.getLogger(GdxNetSuperCoolAdapter.class);

    private final Net gdxNet;

    /**
     * Requests are added here after the send call returns. The response callback removes them
     * again.
     */
    private final ThreadSafeSet<HttpRequest> currentRequests = new ThreadSafeSet<HttpRequest>();

    public GdxNetSuperCoolAdapter(Net gdxNet) {
        this.gdxNet = gdxNet;
    }

    @Override
    public void sendHttpRequest(HttpRequest httpRequest, HttpResponseListener httpResponseListener) {
        gdxNet.sendHttpRequest(httpRequest, new HttpResponseListener() {
            @Override
            public void handleHttpResponse(HttpResponse httpResponse) {
                // The caller's listener runs first. The request stays in the set until that
                // handler has returned.
                httpResponseListener.handleHttpResponse(httpResponse);
                currentRequests.remove(httpRequest);
            }

            @Override
            public void failed(Throwable t) {
                httpResponseListener.failed(t);
            }

            @Override
            public void cancelled() {
                httpResponseListener.cancelled();
            }
        });
        // Registration follows the send, so the wrapped Net already owns the request by the time
        // it is tracked.
        currentRequests.add(httpRequest);
    }

    public void clearRequests() {
        // Iterates a copy so that response callbacks removing entries at the same time cannot
        // disturb the loop.
        for (HttpRequest httpRequest : currentRequests.snapshot()) {
            if (this.isHttpRequestPending(httpRequest)) {
                this.cancelHttpRequest(httpRequest);
            }
        }
        // Clearing afterwards also drops the requests that were no longer pending and so were not
        // cancelled.
        currentRequests.clear();
    }

    @Override
    public void cancelHttpRequest(HttpRequest httpRequest) {
        gdxNet.cancelHttpRequest(httpRequest);
    }

    @Override
    public boolean isHttpRequestPending(HttpRequest httpRequest) {
        return gdxNet.isHttpRequestPending(httpRequest);
    }

    @Override
    public ServerSocket newServerSocket(Protocol protocol, String s, int i, ServerSocketHints serverSocketHints) {
        return gdxNet.newServerSocket(protocol, s, i, serverSocketHints);
    }

    @Override
    public ServerSocket newServerSocket(Protocol protocol, int i, ServerSocketHints serverSocketHints) {
        return gdxNet.newServerSocket(protocol, i, serverSocketHints);
    }

    @Override
    public Socket newClientSocket(Protocol protocol, String s, int i, SocketHints socketHints) {
        return gdxNet.newClientSocket(protocol, s, i, socketHints);
    }

    @Override
    public boolean openURI(String s) {
        return gdxNet.openURI(s);
    }
}
