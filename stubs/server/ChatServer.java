package server;

import com.dralevia.engine.chat.protobuf.ChatProtocol;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the game's chat server: a TLS WebSocket of binary frames carrying ChatProtocol
 * commands and notifications, and the chat's REST service (report, block, text moderation).
 * It keeps rooms with their last messages, the users' profile blobs, gifts with their claims and
 * the direct messages waiting for a user, and answers the one-byte heartbeat with a pong frame.
 * The game's port (8081, property chat.port) takes the access token of the auth service; the
 * console example's port (3001, property chat.example.port) takes any token and names the user by
 * the universal id it sends.
 */
public final class ChatServer {

    private static final Logger log = LoggerFactory.getLogger(ChatServer.class);

    static final int HISTORY = 50;
    static final int ROOM_KEEP = 200;
    static final int GIFT_CLAIMS = 10;
    static final long GIFT_SECONDS = 24 * 3600;
    static final String SYSTEM_SENDER = "system";

    private final Store store;
    private final Tokens tokens;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    ChatServer(Store store, Tokens tokens) {
        this.store = store;
        this.tokens = tokens;
    }

    private static final class Session {
        final WebSocket socket;
        final boolean checkTokens;
        String userId;
        final Set<String> rooms = new LinkedHashSet<>();

        Session(WebSocket socket, boolean checkTokens) {
            this.socket = socket;
            this.checkTokens = checkTokens;
        }
    }

    /** One listening socket; the game's checks tokens, the example's does not. */
    private final class Listener extends WebSocketServer {
        final boolean checkTokens;
        final CountDownLatch started = new CountDownLatch(1);

        Listener(int port, boolean checkTokens) {
            super(new InetSocketAddress("localhost", port));
            this.checkTokens = checkTokens;
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            Session session = new Session(socket, checkTokens);
            socket.setAttachment(session);
            sessions.add(session);
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            sessions.remove((Session) socket.getAttachment());
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            log.warn("Chat: text frame ignored, the protocol is binary");
        }

        @Override
        public void onMessage(WebSocket socket, ByteBuffer frame) {
            byte[] bytes = new byte[frame.remaining()];
            frame.get(bytes);
            Session session = socket.getAttachment();
            if (bytes.length == 1 && bytes[0] == 1) {
                socket.send(new byte[]{2});
                return;
            }
            try {
                ChatProtocol.Command command = ChatProtocol.Command.parseFrom(bytes);
                synchronized (store) {
                    handle(session, command);
                }
            } catch (Exception e) {
                log.error("Chat: bad command", e);
            }
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            log.error("Chat socket error", e);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** Listens on the game's port and the example's port, each with the stand-in's certificate. */
    void listen() {
        SSLContext ssl = sslContext();
        listen(Integer.getInteger("chat.port", 8081), true, ssl);
        listen(Integer.getInteger("chat.example.port", 3001), false, ssl);
    }

    private void listen(int port, boolean checkTokens, SSLContext ssl) {
        Listener listener = new Listener(port, checkTokens);
        if (ssl != null) listener.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        listener.start();
        try {
            if (!listener.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("Chat did not start on " + port);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        listeners.add(listener);
        log.info("Chat socket listening on {}://localhost:{}", ssl == null ? "ws" : "wss", port);
    }

    private static SSLContext sslContext() {
        Path keystore = Paths.get(System.getProperty("chat.keystore", "stubs/server/tls/chat-keystore.p12"));
        char[] password = System.getProperty("chat.keystore.password", "changeit").toCharArray();
        if (!Files.exists(keystore)) {
            log.error("Chat keystore {} is missing: the chat socket speaks plain ws, which the game's https address can't reach", keystore.toAbsolutePath());
            return null;
        }
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            // One engine now sets up the JDK's TLS groups while its own EC provider answers; the
            // run's Android host later puts Conscrypt first, which can't describe every group.
            context.createSSLEngine();
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the chat keystore " + keystore, e);
        }
    }

    // -- commands

    private void handle(Session session, ChatProtocol.Command command) throws InvalidProtocolBufferException {
        ByteString payload = command.getPayload();
        if (command.getCommandType() == ChatProtocol.CommandType.AUTH) {
            auth(session, command.getUid(), ChatProtocol.AuthRequest.parseFrom(payload));
            return;
        }
        if (session.userId == null) {
            fail(session, command.getUid(), 7, "Not authenticated");
            return;
        }
        Store.Chat chat = store.state().chat;
        switch (command.getCommandType()) {
            case UPDATE_USER_INFO -> {
                chat.userInfo.put(session.userId, ChatProtocol.SelfInfoPayload.parseFrom(payload).getData());
                ack(session, command.getUid(), null);
            }
            case JOIN_ROOM -> {
                String room = ChatProtocol.JoinRoomRequest.parseFrom(payload).getRoomName();
                if (!mayJoin(session, room)) {
                    fail(session, command.getUid(), 7, "Not a member of " + room);
                    return;
                }
                session.rooms.add(room);
                ack(session, command.getUid(), null);
                List<Store.ChatMessage> messages = chat.rooms.getOrDefault(room, new ArrayList<>());
                send(session, ChatProtocol.NotificationType.NEW_MESSAGE_LIST,
                        messageList(messages.subList(Math.max(0, messages.size() - HISTORY), messages.size())).toByteString());
            }
            case MESSAGE -> {
                ChatProtocol.SendMessagePayload message = ChatProtocol.SendMessagePayload.parseFrom(payload);
                if (!session.rooms.contains(message.getRoomId())) {
                    fail(session, command.getUid(), 7, "Not in room " + message.getRoomId());
                    return;
                }
                post(session.userId, message.getRoomId(), message.getContent(), null);
                ack(session, command.getUid(), null);
            }
            case SEND_GIFT -> {
                ChatProtocol.SendGiftPayload gift = ChatProtocol.SendGiftPayload.parseFrom(payload);
                if (!session.rooms.contains(gift.getRoomId())) {
                    fail(session, command.getUid(), 7, "Not in room " + gift.getRoomId());
                    return;
                }
                postGift(session.userId, gift.getRoomId(), gift.getContent(), Math.max(1, gift.getGiftCount()));
                ack(session, command.getUid(), null);
            }
            case GET_GIFT_INFO -> {
                Store.Gift gift = chat.gifts.get(ChatProtocol.GiftIdPayload.parseFrom(payload).getGiftId());
                if (gift == null) {
                    fail(session, command.getUid(), 5, "No such gift");
                    return;
                }
                ChatProtocol.GiftData.Builder data = ChatProtocol.GiftData.newBuilder().setShortData(shortData(gift, session.userId));
                for (String claimer : gift.claimers) data.addClaimers(userInfo(claimer));
                ack(session, command.getUid(), data.build().toByteString());
            }
            case GET_GIFT_LIST_SHORT_INFO -> {
                ChatProtocol.GiftShortDataList.Builder list = ChatProtocol.GiftShortDataList.newBuilder();
                for (String id : ChatProtocol.GiftIdListPayload.parseFrom(payload).getGiftIdsList()) {
                    Store.Gift gift = chat.gifts.get(id);
                    if (gift != null) list.addGifts(shortData(gift, session.userId));
                }
                ack(session, command.getUid(), list.build().toByteString());
            }
            case CLAIM_GIFT -> claim(session, command.getUid(), ChatProtocol.ClaimGiftPayload.parseFrom(payload).getGiftId());
            case REQUEST_ONLINE_LIST -> {
                ChatProtocol.OnlineListRequest.Builder online = ChatProtocol.OnlineListRequest.newBuilder();
                for (String id : ChatProtocol.OnlineListRequest.parseFrom(payload).getIdListList()) {
                    if (isOnline(id)) online.addIdList(id);
                }
                ack(session, command.getUid(), online.build().toByteString());
            }
            case PULL_DIRECT_MESSAGES -> {
                List<Store.ChatMessage> waiting = chat.direct.remove(session.userId);
                ack(session, command.getUid(), null);
                if (waiting != null && !waiting.isEmpty()) {
                    send(session, ChatProtocol.NotificationType.NEW_MESSAGE_LIST, messageList(waiting).toByteString());
                }
            }
            default -> fail(session, command.getUid(), 5, "Unknown command " + command.getCommandType());
        }
        store.save();
    }

    private void auth(Session session, long uid, ChatProtocol.AuthRequest request) {
        Store.Account account = null;
        if (session.checkTokens) {
            String token = request.getToken().replaceFirst("^Bearer ", "");
            account = tokens.accountOf(token);
            if (account == null) {
                fail(session, uid, 20, "Invalid token");
                return;
            }
            session.userId = account.gameAccountId;
        } else {
            session.userId = request.getUniversalId().isEmpty() ? "guest-" + Integer.toHexString(session.hashCode()) : request.getUniversalId();
            account = store.state().accounts.get(session.userId);
        }
        ChatProtocol.AuthResponsePacket.Builder response = ChatProtocol.AuthResponsePacket.newBuilder();
        if (account != null) response.addAllBlockedUsers(account.blocked);
        log.info("Chat: {} authenticated", session.userId);
        ack(session, uid, response.build().toByteString());
    }

    /** A clan's room is open to its members only; the other rooms to everyone. */
    private boolean mayJoin(Session session, String room) {
        if (!room.startsWith("guild-")) return true;
        Store.Clan clan = store.state().clans.get(room.substring("guild-".length()));
        return clan != null && clan.members.containsKey(session.userId);
    }

    private void claim(Session session, long uid, String giftId) {
        Store.Gift gift = store.state().chat.gifts.get(giftId);
        String problem = null;
        if (gift == null) problem = "No such gift";
        else if (gift.claimers.contains(session.userId)) problem = "Already claimed";
        else if (gift.claimers.size() >= gift.totalClaims) problem = "No claims left";
        else if (gift.expiryTime < System.currentTimeMillis() / 1000) problem = "Gift expired";
        if (problem != null) {
            fail(session, uid, 5, problem);
            return;
        }
        gift.claimers.add(session.userId);
        ack(session, uid, null);
        for (Session other : sessions) {
            if (other.userId != null && other.rooms.contains(gift.roomId)) {
                send(other, ChatProtocol.NotificationType.GIFT_DATA_UPDATED, shortData(gift, other.userId).toByteString());
            }
        }
    }

    // -- what the other services post

    /** A player's published activity in their namespace's activity room, with a gift if it has one. */
    void postActivity(Store.Account account, JsonObject activity) {
        String room = account.namespaceId() + ".activity";
        JsonElement hasGift = activity.get("has_gift");
        if (hasGift != null && hasGift.getAsBoolean()) {
            postGift(account.gameAccountId, room, activity.toString(), GIFT_CLAIMS);
        } else {
            post(account.gameAccountId, room, activity.toString(), null);
        }
    }

    /** A guild system message ({type: guild, changeType, payload}) in the clan's room. */
    void guildEvent(String clanId, String changeType, JsonObject payload) {
        post(SYSTEM_SENDER, "guild-" + clanId, guildContent(changeType, payload), null);
    }

    /** A guild system message for one player: sent now if they are online, else kept for their pull. */
    void directGuildEvent(String userId, String changeType, JsonObject payload) {
        Store.ChatMessage message = message(SYSTEM_SENDER, "direct-" + userId, guildContent(changeType, payload), null);
        boolean delivered = false;
        for (Session session : sessions) {
            if (userId.equals(session.userId)) {
                send(session, ChatProtocol.NotificationType.NEW_MESSAGE_LIST, messageList(List.of(message)).toByteString());
                delivered = true;
            }
        }
        if (!delivered) store.state().chat.direct.computeIfAbsent(userId, k -> new ArrayList<>()).add(message);
    }

    /** Takes the user out of a room and tells each of their sockets. */
    void kickFromRoom(String userId, String room) {
        for (Session session : sessions) {
            if (userId.equals(session.userId) && session.rooms.remove(room)) {
                send(session, ChatProtocol.NotificationType.ROOM_KICK,
                        ChatProtocol.RoomKickNotification.newBuilder().setRoomId(room).build().toByteString());
            }
        }
    }

    boolean isOnline(String userId) {
        for (Session session : sessions) {
            if (userId.equals(session.userId) && session.socket.isOpen()) return true;
        }
        return false;
    }

    /** Removes a message from its room and tells the room; false when there is no such message. */
    boolean delete(String messageId) {
        for (List<Store.ChatMessage> messages : store.state().chat.rooms.values()) {
            for (Iterator<Store.ChatMessage> it = messages.iterator(); it.hasNext(); ) {
                Store.ChatMessage message = it.next();
                if (!message.uid.equals(messageId)) continue;
                it.remove();
                ByteString deleted = ChatProtocol.MessageDeletedPayload.newBuilder().setMessageId(messageId).build().toByteString();
                for (Session session : sessions) {
                    if (session.rooms.contains(message.roomId)) send(session, ChatProtocol.NotificationType.MESSAGE_DELETED, deleted);
                }
                return true;
            }
        }
        return false;
    }

    void registerRestRoutes(Http.Router r) {
        r.add("POST", "chat/api/pub/report", req -> {
            req.account();
            // a reported message is taken down at once
            boolean deleted = delete(AuthRoutes.str(req.obj(), "messageId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("satisfied", deleted);
            return Http.Reply.json(reply);
        });
        r.add("POST", "chat/api/pub/users/block", req -> {
            Store.Account me = req.account();
            String blocked = AuthRoutes.str(req.obj(), "blockedUserId");
            if (blocked != null && !me.blocked.contains(blocked)) me.blocked.add(blocked);
            return Http.Reply.ok();
        });
        r.add("POST", "chat/api/pub/text/moderate", req -> {
            req.account();
            JsonObject reply = new JsonObject();
            reply.addProperty("moderatedText", AuthRoutes.str(req.obj(), "text"));
            return Http.Reply.json(reply);
        });
    }

    // -- messages

    private static String guildContent(String changeType, JsonObject payload) {
        JsonObject content = new JsonObject();
        content.addProperty("type", "guild");
        content.addProperty("changeType", changeType);
        content.add("payload", payload);
        return content.toString();
    }

    private Store.ChatMessage message(String senderId, String roomId, String content, String giftId) {
        Store.Chat chat = store.state().chat;
        Store.ChatMessage message = new Store.ChatMessage();
        chat.seq++;
        message.uid = "m" + chat.seq + "-" + Long.toHexString(System.nanoTime());
        message.senderId = senderId;
        message.roomId = roomId;
        message.content = content;
        message.timestamp = System.currentTimeMillis();
        message.giftId = giftId;
        return message;
    }

    /** Keeps a message in its room and sends it to everyone in the room. */
    private void post(String senderId, String roomId, String content, String giftId) {
        Store.ChatMessage message = message(senderId, roomId, content, giftId);
        List<Store.ChatMessage> room = store.state().chat.rooms.computeIfAbsent(roomId, k -> new ArrayList<>());
        room.add(message);
        while (room.size() > ROOM_KEEP) room.remove(0);
        ByteString list = messageList(List.of(message)).toByteString();
        for (Session session : sessions) {
            if (session.rooms.contains(roomId)) send(session, ChatProtocol.NotificationType.NEW_MESSAGE_LIST, list);
        }
        log.info("Chat: {} in {}: {}", senderId, roomId, content.length() > 80 ? content.substring(0, 77) + "..." : content);
    }

    private void postGift(String senderId, String roomId, String content, int claims) {
        Store.Gift gift = new Store.Gift();
        gift.giftId = store.newId("gift");
        gift.senderId = senderId;
        gift.roomId = roomId;
        gift.totalClaims = claims;
        gift.expiryTime = System.currentTimeMillis() / 1000 + GIFT_SECONDS;
        store.state().chat.gifts.put(gift.giftId, gift);
        post(senderId, roomId, content, gift.giftId);
    }

    private ChatProtocol.NewMessageList messageList(List<Store.ChatMessage> messages) {
        ChatProtocol.NewMessageList.Builder list = ChatProtocol.NewMessageList.newBuilder();
        Set<String> senders = new LinkedHashSet<>();
        for (Store.ChatMessage message : messages) {
            ChatProtocol.ChatMessageStructure.Builder structure = ChatProtocol.ChatMessageStructure.newBuilder()
                    .setUid(message.uid).setSenderId(message.senderId).setRoomId(message.roomId)
                    .setContent(message.content).setTimestamp(message.timestamp);
            if (message.giftId != null) structure.setGiftId(message.giftId);
            list.addMessages(structure);
            if (!message.senderId.equals(SYSTEM_SENDER)) senders.add(message.senderId);
        }
        for (String sender : senders) list.addSenders(userInfo(sender));
        return list.build();
    }

    private ChatProtocol.UserInfoPayload userInfo(String userId) {
        String data = store.state().chat.userInfo.get(userId);
        return ChatProtocol.UserInfoPayload.newBuilder().setUid(userId).setData(data == null ? "{}" : data).build();
    }

    private ChatProtocol.GiftShortData shortData(Store.Gift gift, String forUser) {
        ChatProtocol.GiftShortData.Builder data = ChatProtocol.GiftShortData.newBuilder()
                .setUid(gift.giftId)
                .setRemainingClaims(gift.totalClaims - gift.claimers.size())
                .setTotalClaims(gift.totalClaims)
                .setExpiryTime(gift.expiryTime)
                .setClaimedByUser(gift.claimers.contains(forUser));
        if (!gift.claimers.isEmpty()) data.setLastClaimer(userInfo(gift.claimers.get(gift.claimers.size() - 1)));
        return data.build();
    }

    // -- frames

    private void ack(Session session, long uid, ByteString response) {
        ChatProtocol.CommandAck.Builder ack = ChatProtocol.CommandAck.newBuilder().setUid(uid).setSuccess(true);
        if (response != null) ack.setResponse(response);
        send(session, ChatProtocol.NotificationType.ACK, ack.build().toByteString());
    }

    private void fail(Session session, long uid, int code, String message) {
        log.warn("Chat: command {} of {} refused: {}", uid, session.userId, message);
        ChatProtocol.CommandAck ack = ChatProtocol.CommandAck.newBuilder().setUid(uid).setSuccess(false)
                .setError(ChatProtocol.Error.newBuilder().setErrorCode(code).setMessage(message)).build();
        send(session, ChatProtocol.NotificationType.ACK, ack.toByteString());
    }

    private void send(Session session, ChatProtocol.NotificationType type, ByteString payload) {
        if (!session.socket.isOpen()) return;
        session.socket.send(ChatProtocol.Notification.newBuilder().setNotificationType(type).setPayload(payload).build().toByteArray());
    }
}
