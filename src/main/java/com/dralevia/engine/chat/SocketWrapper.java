/*
 * Wraps one websocket connection for a ChatClient. connect builds the socket and attaches a
 * listener that turns each incoming binary packet into a call on the client. A packet starting
 * with byte 2 is a heartbeat pong; any other packet is parsed as a protobuf Notification, and its
 * type picks which payload message to parse. Open and message events reach the client through
 * Gdx.app.postRunnable, while error and close events are passed on directly. dispose sets a flag
 * that makes connect and every callback do nothing and clears the socket, after which send throws.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.github.czyzby.websocket.WebSocket;
import com.github.czyzby.websocket.WebSocketAdapter;
import com.github.czyzby.websocket.WebSockets;
import com.github.czyzby.websocket.data.WebSocketCloseCode;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.protobuf.ChatProtocol;
import com.dralevia.engine.platform.PlatformUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketWrapper {


    private static final Logger logger = LoggerFactory.getLogger(SocketWrapper.class);

    private final ChatClient client;
    private WebSocket socket;
    /**
     * Once dispose sets this it is never cleared, so a disposed wrapper cannot open a new
     * connection.
     */
    private boolean disposed = false;

    public WebSocket getSocket() {
        return socket;
    }

    public SocketWrapper(ChatClient client) {

        this.client = client;
    }

    /**
     * Each call creates a fresh socket and listener. The listener is added before connect so that
     * no event can arrive unobserved.
     */
    public void connect(String host) {
        if (disposed) return;

        String hostURL = "https://" + host;

        socket = WebSockets.newSocket(hostURL);
        socket.addListener(new WebSocketAdapter() {
            @Override
            public boolean onOpen(WebSocket webSocket) {
                // Once the wrapper is disposed, returning false reports the event as not handled.
                if (disposed) return false;

                logger.info("Socket connection opened");

                // Posting defers the client callback to the libGDX application thread instead of
                // running it on the socket's thread.
                Gdx.app.postRunnable(client::onSocketOpen);

                return true;
            }

            @Override
            public boolean onMessage(WebSocket webSocket, byte[] packet) {
                if (disposed) return false;

                // a leading byte of 2 marks a heartbeat pong
                if (packet.length > 0 && packet[0] == 2) {
                    Gdx.app.postRunnable(client::onHeartBeatPongReceived);
                    return true;
                }

                // Any other packet must be a Notification envelope. Each case parses its payload
                // here, on the socket thread, and posts only the handler call.
                try {
                    ChatProtocol.Notification notification = ChatProtocol.Notification.parseFrom(ByteString.copyFrom(packet));
                    // Notification types with no case here are ignored, and the method still
                    // returns true.
                    switch (notification.getNotificationType()) {
                        case ACK:
                            // The parsed value is held in an effectively final local so that the
                            // Runnable posted below can capture it.
                            ChatProtocol.CommandAck ack = ChatProtocol.CommandAck.parseFrom(notification.getPayload());
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    client.handleAck(ack);
                                }
                            });
                            break;
                        case GIFT_DATA_UPDATED:
                            ChatProtocol.GiftShortData shortGiftUpdateData = ChatProtocol.GiftShortData.parseFrom(notification.getPayload());
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    client.updateLocalGiftShortData(shortGiftUpdateData);
                                }
                            });
                            break;
                        case NEW_MESSAGE_LIST:
                            ChatProtocol.NewMessageList newMessageList = ChatProtocol.NewMessageList.parseFrom(notification.getPayload());
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    client.handleMessageList(newMessageList);
                                }
                            });
                            break;
                        case MESSAGE_DELETED:
                            ChatProtocol.MessageDeletedPayload data = ChatProtocol.MessageDeletedPayload.parseFrom(notification.getPayload());
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    client.onMessageDeleted(data.getMessageId());
                                }
                            });
                            break;
                        // This type carries no payload to parse; the client only reconnects.
                        case SHOULD_RECONNECT:
                            Gdx.app.postRunnable(client::forceReconnect);
                            break;
                        case ROOM_KICK:
                            ChatProtocol.RoomKickNotification roomKickNotification = ChatProtocol.RoomKickNotification.parseFrom(notification.getPayload());
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    client.handleRoomKick(roomKickNotification);
                                }
                            });

                            break;


                    }
                } catch (InvalidProtocolBufferException e) {
                    // A payload that fails protobuf parsing is rethrown unchecked out of the
                    // listener instead of being reported like other failures.
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    // Other exceptions are reported as a non-fatal error on the application
                    // thread, and any failure of that report is swallowed.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                API.get(PlatformUtils.class).Firebase().recordNonFatal(new Exception("Error on parsing notification", e), true);
                            } catch (Exception exception) {
                                // ignore
                            }
                        }
                    });
                }

                return true;
            }

            @Override
            public boolean onError(WebSocket webSocket, Throwable error) {
                if (disposed) return false;

                logger.info("Error on socket: {}", error.getMessage());

                // Called directly, not posted, so the client handler runs on whichever thread
                // delivers the socket error.
                client.handleSocketError(error.getMessage());
                return true;
            }

            @Override
            public boolean onClose(WebSocket webSocket, WebSocketCloseCode closeCode, String reason) {
                if (disposed) return false;

                logger.info("Closed from socket: {}, {}", closeCode, reason);

                // Only the numeric value of the close code is passed on, together with the reason
                // text.
                client.handleSocketClose(closeCode.getCode(), reason);
                return true;
            }
        });

        try {
            // Failures thrown while starting the connection are only logged here; failures after
            // that arrive through onError.
            socket.connect();
        } catch (Exception e) {
            logger.error("Error on trying to connect socket", e);
        }
    }

    public void dispose() {
        // The flag is set before closing so that any close callback that follows is ignored and
        // the client is not told about a close it asked for.
        disposed = true;
        if (socket != null) socket.close();
        socket = null;
    }

    public boolean isConnected() {
        // Needs a socket that reports open and not closed, so this is false before connect and
        // after dispose.
        return socket != null && socket.isOpen() && !socket.isClosed();
    }

    public void send(byte[] bytes) {
        // Throws before connect or after dispose, when no socket exists.
        if (this.socket == null) throw new GdxRuntimeException("Socket is null");

        this.socket.send(bytes);
    }

    public void closeSocket(int reason) {
        // A code with no matching WebSocketCloseCode constant is sent as NORMAL.
        socket.close(WebSocketCloseCode.getByCodeOrElse(reason, WebSocketCloseCode.NORMAL));
    }
}
