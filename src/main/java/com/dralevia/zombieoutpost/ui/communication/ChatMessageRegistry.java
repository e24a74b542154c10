/*
 * Keeps the chat messages shown in the UI, grouped by room type, and tracks which room ids back
 * each type. The chat client calls the overridden event methods; onMessagesListUpdated parses raw
 * message JSON into models, then posts handleNewMessages to the libGDX application thread, which
 * merges the messages into bounded per-type lists. A shared uid cache removes duplicates and owns
 * pooled ChatMessageInfo instances until they are trimmed, deleted or cleared. A room type must be
 * joined (joinRoom, then onRoomJoined) before it gets preview state or a connected id. Realm
 * messages are also copied into the world list under derived uids.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.chat.ChatEventAdapter;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.communication.system.SystemMessageDataModel;
import com.dralevia.zombieoutpost.events.ChatPrimaryRoomKickedEvent;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatRoomMessagesUpdatedEvent;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.utils.ChatMessageList;

import java.util.Comparator;

import org.zenretra.SignalChangeChecker;

/**
 * Room ids are tracked in two ways: primaryRoomIdentities records every primary join request at
 * once, and connectedPrimaryRooms records a type only after the client confirms the join. Anything
 * that needs a live room id reads the connected map, while joinRoom and clearPrimaryRoom also
 * accept a join that is still pending.
 */
public class ChatMessageRegistry extends ChatEventAdapter {
    /**
     * After this delay, a primary room that has had no message list delivered is still marked
     * preview-ready, so the UI stops waiting for an empty or slow room.
     */
    private static final float INITIAL_PREVIEW_LOAD_TIMEOUT_SECONDS = 0.75f;
    /**
     * Capacity handed to each per-type ChatMessageList; entries beyond it are trimmed away and
     * freed through removeFromCache.
     */
    public static final int MAX_MESSAGE_SHOW_AMOUNT = 100;
    /**
     * Appended to a realm message uid to build its world copy's uid, so "abc" becomes
     * "abc-world-realm". Deletion rebuilds the same key to find that copy.
     */
    private static final String WORLD_REALM_MIRROR_UID_SUFFIX = "-world-realm";

    private final ObjectMap<ChatRoomType, ChatMessageList<ChatMessageInfo>> roomTypeMessages = new ObjectMap<>();
    private final ObjectMap<String, ChatRoomType> primaryRoomIdentities = new ObjectMap<>();
    private final ObjectMap<String, ChatRoomType> externalRoomIdentities = new ObjectMap<>();
    private final ObjectMap<String, ChatMessageInfo> uidMessageInfoCache = new ObjectMap<>();
    /**
     * Entries are only added here, so a system message with a non-empty uid reaches the socket
     * system at most once for the life of this registry, even when the room history is delivered
     * again.
     */
    private final ObjectSet<String> consumedSystemMessageUids = new ObjectSet<>();
    private final ObjectMap<ChatRoomType, String> connectedPrimaryRooms = new ObjectMap<>();
    private final ObjectSet<ChatRoomType> previewReadyRoomTypes = new ObjectSet<>();
    private final ObjectSet<ChatRoomType> previewPendingRoomTypes = new ObjectSet<>();
    private final ObjectMap<ChatRoomType, Timer.Task> previewLoadTimeoutTasks = new ObjectMap<>();
    /**
     * Sorts ascending by timestamp, with entries that have no message data placed first. For
     * example, timestamps 200 and 150 with one data-less entry sort as the data-less entry, then
     * 150, then 200. Two data-less entries compare as equal.
     */
    private final Comparator<ChatMessageInfo> messageComparator = (first, second) -> {
        boolean firstMissingData = first == null || first.getMessageData() == null;
        boolean secondMissingData = second == null || second.getMessageData() == null;
        if (firstMissingData && secondMissingData) {
            return 0;
        }
        if (firstMissingData) {
            return -1;
        }
        if (secondMissingData) {
            return 1;
        }
        return Long.compare(first.getMessageData().getTimestamp(), second.getMessageData().getTimestamp());
    };

    /**
     * Returns null, not an empty array, for a type that has never received a message or has been
     * cleared. Callers must check for null.
     */
    public Array<ChatMessageInfo> getMessagesForRoomType(ChatRoomType roomType) {
        ChatMessageList<ChatMessageInfo> messageList = roomTypeMessages.get(roomType);
        return messageList == null ? null : messageList.orderedItems();
    }

    public void joinRoom(String roomIdentity, ChatRoomType roomType) {
        if (roomIdentity == null || roomType == null) return;

        // If the type already has a different room, connected or still pending, that room is
        // cleared first. Its messages, cache entries and preview state are released before the new
        // room is recorded. Rejoining the same id keeps everything.
        String currentRoomIdentity = findPrimaryRoomIdForType(roomType);
        if (currentRoomIdentity != null && !roomIdentity.equals(currentRoomIdentity)) {
            clearPrimaryRoom(roomType);
        }

        // The mapping is stored before the client join is sent, so onRoomJoined and any early
        // message delivery can recognise this room as primary.
        primaryRoomIdentities.put(roomIdentity, roomType);
        API.get(ChatManager.class).getClient().joinRoom(roomIdentity);
    }

    @Override
    public void onRoomJoined(String roomIdentity) {
        // Rooms joined through connectExternalRoom are not in this map, so they never get a
        // connected-primary entry or a preview timeout.
        if (!primaryRoomIdentities.containsKey(roomIdentity)) {
            return;
        }

        ChatRoomType roomType = primaryRoomIdentities.get(roomIdentity);
        connectedPrimaryRooms.put(roomType, roomIdentity);
        startInitialPreviewLoad(roomType);
        if (DialogManager.dialogExists(ChatDialog.class)) {
            DialogManager.get(ChatDialog.class).onRoomAssigned(roomType);
        }
    }

    /**
     * External rooms share message lists by type but are not tied to preview loading or the
     * primary-room clearing path. The mapping is replaced if the id is reused.
     */
    public void connectExternalRoom(String roomIdentity, ChatRoomType roomType) {
        externalRoomIdentities.put(roomIdentity, roomType);
        API.get(ChatManager.class).getClient().joinRoom(roomIdentity);
    }

    public String getPrimaryRoomIdForType(ChatRoomType roomType) {
        return connectedPrimaryRooms.get(roomType);
    }

    /**
     * Tears down a type in full: it drops the client's room data, both id mappings, the preview
     * state and every stored message, then tells ChatManager and any open ChatDialog. A type with
     * only a pending join is cleared as well.
     */
    public void clearPrimaryRoom(ChatRoomType roomType) {
        if (roomType == null) {
            return;
        }

        String roomId = findPrimaryRoomIdForType(roomType);
        if (roomId != null) {
            API.get(ChatManager.class).getClient().clearRoomData(roomId);
            primaryRoomIdentities.remove(roomId);
        }

        connectedPrimaryRooms.remove(roomType);
        clearPreviewLoadState(roomType);
        clearRoomTypeMessages(roomType);
        API.get(ChatManager.class).onRoomLeave(roomType);

        if (DialogManager.dialogExists(ChatDialog.class)) {
            DialogManager.get(ChatDialog.class).onRoomAssigned(roomType);
        }
    }

    /**
     * Sends fake messages through the same parse, validate and merge path as server data. It
     * returns false unless the type has a connected primary room or an external room. Each
     * message's room id is overwritten so it is filed under that room.
     */
    public boolean injectDebugMessages(ChatRoomType roomType, Array<ChatClient.MessageData> messages) {
        if (roomType == null || messages == null || messages.isEmpty()) {
            return false;
        }

        String connectedRoomId = getConnectedRoomIdForType(roomType);
        if (connectedRoomId == null) {
            return false;
        }

        for (int i = 0; i < messages.size; i++) {
            ChatClient.MessageData message = messages.get(i);
            if (message != null) {
                message.setRoomId(connectedRoomId);
            }
        }

        onMessagesListUpdated(connectedRoomId, messages);
        return true;
    }

    public boolean isPreviewDataReady(ChatRoomType roomType) {
        // A type whose message list exists counts as ready even if the preview timeout or delivery
        // never marked it, for example after realm messages were mirrored into the world list.
        return previewReadyRoomTypes.contains(roomType) || roomTypeMessages.containsKey(roomType);
    }

    /**
     * Every message passed in is owned by the registry afterwards. Inserted entries live in the
     * list and the cache, and duplicates or rejected entries are freed at once.
     */
    private boolean mergeToMainList(ChatRoomType destinationRoomType, Array<ChatMessageInfo> unsortedList) {
        return mergeToMainList(destinationRoomType, unsortedList, true);
    }

    private boolean mergeToMainList(ChatRoomType destinationRoomType, Array<ChatMessageInfo> unsortedList, boolean processMessages) {
        if (!roomTypeMessages.containsKey(destinationRoomType)) {
            roomTypeMessages.put(destinationRoomType, new ChatMessageList<>(MAX_MESSAGE_SHOW_AMOUNT));
        }

        ChatMessageList<ChatMessageInfo> messageList = roomTypeMessages.get(destinationRoomType);
        boolean insertedAny = false;
        boolean mirroredAny = false;
        for (ChatMessageInfo messageInfo : unsortedList) {
            if (messageInfo == null) continue;

            ChatClient.MessageData messageData = messageInfo.getMessageData();
            if (messageData == null) continue;

            String uid = messageInfo.getUid();
            // A uid already in the cache is a duplicate from an earlier delivery or overlapping
            // history. The new instance is freed so only the cached one stays alive.
            if (uidMessageInfoCache.containsKey(uid)) {
                messageInfo.free();
                continue;
            }

            if (!messageList.add(messageInfo)) {
                messageInfo.free();
                continue;
            }

            // Only entries the list accepted are cached, so the cache and the lists keep the same
            // set of live instances.
            addToCache(messageInfo);
            if (processMessages) {
                API.get(ChatManager.class).processMessage(messageInfo);
            }
            if (destinationRoomType == ChatRoomType.REALM) {
                // The mirror is attempted before the OR so that every realm message gets its copy,
                // whatever earlier mirrors returned.
                mirroredAny = mirrorRealmMessageToWorld(messageInfo) || mirroredAny;
            }
            insertedAny = true;
        }

        // Sorting, trimming and listener notification run once per merge rather than once per
        // message. The world list is refreshed separately because mirrors were added to it without
        // sorting.
        if (insertedAny) {
            notifyRoomListChanged(destinationRoomType, messageList);
        }
        if (mirroredAny) {
            notifyRoomListChanged(ChatRoomType.WORLD, roomTypeMessages.get(ChatRoomType.WORLD));
        }

        return insertedAny;
    }

    private boolean mirrorRealmMessageToWorld(ChatMessageInfo realmMessageInfo) {
        if (realmMessageInfo == null) return false;

        // With no world room id known from ChatManager, no copy is made. Realm messages received
        // before the world room is known are therefore never mirrored later.
        String worldRoomIdentity = API.get(ChatManager.class).getWorldRoomId();
        if (worldRoomIdentity == null) return false;

        ChatClient.MessageData originalMessageData = realmMessageInfo.getMessageData();
        if (originalMessageData == null) return false;

        String worldMirrorUid = originalMessageData.getUid() + WORLD_REALM_MIRROR_UID_SUFFIX;
        // The derived uid doubles as the dedupe key, so a realm message delivered twice gets only
        // one world copy.
        if (uidMessageInfoCache.containsKey(worldMirrorUid)) return false;

        if (!roomTypeMessages.containsKey(ChatRoomType.WORLD)) {
            roomTypeMessages.put(ChatRoomType.WORLD, new ChatMessageList<>(MAX_MESSAGE_SHOW_AMOUNT));
        }

        // The content is parsed into a new model instead of sharing the realm entry's model, so
        // the two entries can be freed independently. If validation fails, the new model is freed.
        AMessageDataModel mirroredModel = AMessageDataModel.make(MiscUtils.jsonReader.parse(originalMessageData.getContent()));
        if (!isValidMessage(originalMessageData, mirroredModel)) {
            mirroredModel.free();
            return false;
        }
        // A fresh MessageData carries the derived uid and the world room id, so deletion and room
        // lookup treat the copy as a world message. All other fields are copied from the original.
        ChatClient.MessageData mirroredMessageData = new ChatClient.MessageData();
        mirroredMessageData.setUid(worldMirrorUid);
        mirroredMessageData.setRoomId(worldRoomIdentity);
        mirroredMessageData.setContent(originalMessageData.getContent());
        mirroredMessageData.setSender(originalMessageData.getSender());
        mirroredMessageData.setTimestamp(originalMessageData.getTimestamp());
        mirroredMessageData.setGiftId(originalMessageData.getGiftId());

        ChatMessageInfo mirroredMessageInfo = ChatMessageInfo.obtain(mirroredMessageData, mirroredModel);
        roomTypeMessages.get(ChatRoomType.WORLD).add(mirroredMessageInfo);
        addToCache(mirroredMessageInfo);
        return true;
    }

    private void notifyRoomListChanged(ChatRoomType roomType, ChatMessageList<ChatMessageInfo> messageList) {
        if (messageList == null) return;

        // Sorting comes before trimming, so the trim sees the list in timestamp order. Entries it
        // drops are passed to removeFromCache, which removes and frees the cached instance.
        messageList.sort(messageComparator);
        messageList.trim(this::removeFromCache);
        API.get(ChatManager.class).onMessageListUpdated(roomType);
        ChatRoomMessagesUpdatedEvent.fire(roomType);
    }

    /**
     * Runs on the application thread after parsing. It re-checks the room mapping because the room
     * may have been cleared or kicked since the messages were parsed. In that case the messages
     * are freed and discarded.
     */
    public void handleNewMessages(String roomIdentity, Array<ChatMessageInfo> unsortedMessages, boolean notifyWhenEmpty) {
        ChatRoomType roomType = getAssociatedRoomType(roomIdentity);
        // An empty batch still fires an update when the caller asks, so a preview waiting on a
        // room with no history can stop waiting.
        if (unsortedMessages.isEmpty()) {
            if (notifyWhenEmpty && roomType != null) {
                ChatRoomMessagesUpdatedEvent.fire(roomType);
            }
            return;
        }

        boolean insertedMessages = false;
        if (primaryRoomIdentities.containsKey(roomIdentity)) {
            insertedMessages = mergeToMainList(primaryRoomIdentities.get(roomIdentity), unsortedMessages);
        } else if (externalRoomIdentities.containsKey(roomIdentity)) {
            insertedMessages = mergeToMainList(externalRoomIdentities.get(roomIdentity), unsortedMessages);
        } else {
            freeMessages(unsortedMessages);
        }

        // Every message may have been a duplicate or rejected. The update still fires in that
        // case, so the first delivery always ends the preview wait.
        if (!insertedMessages && notifyWhenEmpty && roomType != null) {
            ChatRoomMessagesUpdatedEvent.fire(roomType);
        }
    }

    /**
     * Primary mappings take precedence, so an id registered both ways resolves to its primary
     * type.
     */
    public ChatRoomType getAssociatedRoomType(String roomIdentity) {
        ChatRoomType primaryRoomType = primaryRoomIdentities.get(roomIdentity);
        if (primaryRoomType != null) {
            return primaryRoomType;
        }

        return externalRoomIdentities.get(roomIdentity);
    }

    /**
     * Unlike findPrimaryRoomIdForType, a pending primary join is not returned here. With several
     * external rooms of one type, whichever the map iterates first wins.
     */
    private String getConnectedRoomIdForType(ChatRoomType roomType) {
        String primaryRoomId = connectedPrimaryRooms.get(roomType);
        if (primaryRoomId != null) {
            return primaryRoomId;
        }

        for (ObjectMap.Entry<String, ChatRoomType> entry : externalRoomIdentities.entries()) {
            if (entry.value == roomType) {
                return entry.key;
            }
        }

        return null;
    }

    /**
     * The instance freed is the one stored in the cache under this uid. A null uid or an entry
     * that is not cached does nothing.
     */
    private void removeFromCache(ChatMessageInfo chatMessageInfo) {
        if (chatMessageInfo == null) return;

        String uid = chatMessageInfo.getUid();
        if (uid == null) return;

        ChatMessageInfo replacedMessageInfo = uidMessageInfoCache.remove(uid);
        if (replacedMessageInfo != null) {
            replacedMessageInfo.free();
        }
    }

    /**
     * The array is cleared after freeing so that no caller can reach the pooled instances through
     * it.
     */
    private void freeMessages(Array<ChatMessageInfo> messages) {
        if (messages == null) return;

        for (int i = 0; i < messages.size; i++) {
            ChatMessageInfo messageInfo = messages.get(i);
            if (messageInfo != null) {
                messageInfo.free();
            }
        }

        messages.clear();
    }

    /**
     * This overwrites an existing entry without freeing it. Callers check containsKey before
     * adding to avoid leaking a pooled instance.
     */
    private void addToCache(ChatMessageInfo chatMessageInfo) {
        uidMessageInfoCache.put(chatMessageInfo.getUid(), chatMessageInfo);
    }

    private boolean isValidMessage(ChatClient.MessageData messageData, AMessageDataModel messageDataModel) {
        if (messageData == null || messageDataModel == null) return false;

        // A null sender is allowed only for support messages and for the clan and brawl display
        // types from isSystemSenderMessage. Those are server-generated messages with no player
        // sender.
        if (messageData.getSender() == null && !(messageDataModel instanceof SupportMessageChatDataModel) && !isSystemSenderMessage(messageDataModel)) {
            return false;
        }

        if (messageData.getRoomId() == null) return false;

        // This is a plain substring test on the raw content. Any content containing the text
        // "type" anywhere passes, even if it is not in a key.
        return messageData.getContent().contains("type");
    }

    /**
     * These nine types are the same nine that createGuildChatDisplayModel can produce. Every guild
     * display model therefore passes the sender check.
     */
    private boolean isSystemSenderMessage(AMessageDataModel messageDataModel) {
        if (messageDataModel == null) return false;

        var type = messageDataModel.getType();
        return type == ChatMessageType.CLAN_JOINED
            || type == ChatMessageType.CLAN_LEFT
            || type == ChatMessageType.CLAN_KICKED
            || type == ChatMessageType.CLAN_ROLE_CHANGED
            || type == ChatMessageType.CLAN_ANNOUNCEMENT_UPDATED
            || type == ChatMessageType.CLAN_WAR_DAYS_STARTED
            || type == ChatMessageType.CLAN_WAR_DAYS_ENDED
            || type == ChatMessageType.CLAN_WAR_DAYS_RESULT
            || type == ChatMessageType.BRAWL_PVP_FIGHTS_RESULTS;
    }

    @Override
    public void onKickedFromRoom(String roomIdentity) {
        if (roomIdentity == null) return;

        // Client room data is dropped for any kicked id, primary or external. Only primary rooms
        // lose their stored messages and preview state, and only they raise
        // ChatPrimaryRoomKickedEvent.
        API.get(ChatManager.class).getClient().clearRoomData(roomIdentity);
        ChatRoomType roomType = primaryRoomIdentities.get(roomIdentity);
        if (roomType != null) {
            API.get(ChatManager.class).onRoomLeave(roomType);
            primaryRoomIdentities.remove(roomIdentity);
            connectedPrimaryRooms.remove(roomType);
            clearPreviewLoadState(roomType);
            clearRoomTypeMessages(roomType);

            if (DialogManager.dialogExists(ChatDialog.class)) {
                DialogManager.get(ChatDialog.class).onRoomAssigned(roomType);
            }
            ChatPrimaryRoomKickedEvent.fire(roomType);
        }

        // An external mapping is removed even when the id was also primary. Messages already
        // stored under the external room's type remain in that type's list.
        externalRoomIdentities.remove(roomIdentity);
    }

    @Override
    public void onMessagesListUpdated(String roomIdentity, Array<ChatClient.MessageData> messages) {
        if (roomIdentity == null) return;

        ChatRoomType roomType = getAssociatedRoomType(roomIdentity);
        // Readiness is marked before parsing, so the first delivery cancels the preview timeout
        // even if every message is later rejected. The result is carried into handleNewMessages,
        // which fires the update exactly when this delivery ended the wait.
        boolean shouldNotifyPreviewReady = markPreviewReady(roomType);
        if (messages.isEmpty()) {
            if (shouldNotifyPreviewReady && roomType != null) {
                ChatRoomMessagesUpdatedEvent.fire(roomType);
            }
            return;
        }

        Array<ChatMessageInfo> messageInfos = new Array<>();
        for (ChatClient.MessageData messageData :  messages) {
            try {
                SignalChangeChecker.check();
                // Each message is parsed on its own inside the try. Bad JSON or a failing model
                // load logs a warning and skips only that message.
                JsonValue content = MiscUtils.jsonReader.parse(messageData.getContent());

                String messageTypeValue = content.getString("type", null);
                if (messageTypeValue == null) {
                    ChatClient.logger.warn("Invalid message: {}, type not specified", messageData);
                    continue;
                }

                // Unknown type strings return null from fromString and are skipped with a warning,
                // not thrown.
                ChatMessageType messageType = ChatMessageType.fromString(messageTypeValue);
                if (messageType == null) {
                    ChatClient.logger.warn("Invalid message type '{}': {}", messageTypeValue, content);
                    continue;
                }

                AMessageDataModel messageDataModel = AMessageDataModel.make(messageType);
                messageDataModel.load(content);

                // System messages are never shown directly. They are consumed once, and only guild
                // changes in a clan room are shown, through a separate display model. The original
                // system model is freed whether or not a display model comes back.
                if (messageDataModel instanceof SystemMessageDataModel systemMessageDataModel) {
                    AMessageDataModel guildChatDisplayModel = createGuildChatDisplayModel(roomType, content);
                    consumeSystemMessageOnce(messageData, systemMessageDataModel);
                    messageDataModel.free();

                    if (guildChatDisplayModel == null) {
                        continue;
                    }
                    if (isValidMessage(messageData, guildChatDisplayModel)) {
                        ChatMessageInfo chatMessageInfo = ChatMessageInfo.obtain(messageData, guildChatDisplayModel);
                        if (chatMessageInfo.getMessageData() != null) {
                            messageInfos.add(chatMessageInfo);
                        }
                    } else {
                        guildChatDisplayModel.free();
                    }
                    continue;
                }

                // Valid messages become pooled ChatMessageInfo entries. An invalid model is freed
                // here because no entry took ownership of it.
                if (isValidMessage(messageData, messageDataModel)) {
                    ChatMessageInfo chatMessageInfo = ChatMessageInfo.obtain(messageData, messageDataModel);
                    if (chatMessageInfo.getMessageData() != null) {
                        messageInfos.add(chatMessageInfo);
                    }
                    continue;
                }

                messageDataModel.free();

            } catch (Exception e) {
                ChatClient.logger.warn("Invalid message: {}", e.getMessage());
            }
        }

        // Merging, cache updates and UI events all run on the application thread. Lists and the
        // cache are therefore changed only from that thread when messages arrive through this
        // method.
        Gdx.app.postRunnable(() -> handleNewMessages(roomIdentity, messageInfos, shouldNotifyPreviewReady));
    }

    /**
     * Returns null unless the room is CLAN and the raw type equals GUILD's value. The changeType
     * string is matched without regard to case, so "Kicked" and "kicked" both map to CLAN_KICKED.
     * The new display model loads the whole raw content.
     */
    private AMessageDataModel createGuildChatDisplayModel(ChatRoomType roomType, JsonValue rawMessageContent) {
        if (roomType != ChatRoomType.CLAN || rawMessageContent == null) {
            return null;
        }

        String rawMessageType = rawMessageContent.getString("type", null);
        if (!ChatMessageType.GUILD.getValue().equals(rawMessageType)) {
            return null;
        }

        String changeType = rawMessageContent.getString("changeType", null);
        if (changeType == null) {
            return null;
        }

        ChatMessageType displayType;
        if ("joined".equalsIgnoreCase(changeType)) {
            displayType = ChatMessageType.CLAN_JOINED;
        } else if ("left".equalsIgnoreCase(changeType)) {
            displayType = ChatMessageType.CLAN_LEFT;
        } else if ("kicked".equalsIgnoreCase(changeType)) {
            displayType = ChatMessageType.CLAN_KICKED;
        } else if ("rolechange".equalsIgnoreCase(changeType)) {
            displayType = ChatMessageType.CLAN_ROLE_CHANGED;
        } else if ("updated".equalsIgnoreCase(changeType) && hasAnnouncementUpdatePayload(rawMessageContent)) {
            displayType = ChatMessageType.CLAN_ANNOUNCEMENT_UPDATED;
        } else if ("clan_war_started".equalsIgnoreCase(changeType)) {
            displayType = ChatMessageType.CLAN_WAR_DAYS_STARTED;
        } else if ("clan_war_day_changed".equalsIgnoreCase(changeType)) {
            displayType = ChatMessageType.CLAN_WAR_DAYS_RESULT;
        } else if ("clan_war_ended".equalsIgnoreCase(changeType)) {
            displayType = ChatMessageType.CLAN_WAR_DAYS_ENDED;
        } else if ("brawl_pvp_fights_results".equalsIgnoreCase(changeType)) {
            // Brawl results need the same announcements payload check. If it is missing, no model
            // is built.
            if (!hasAnnouncementUpdatePayload(rawMessageContent)) return null;
            displayType = ChatMessageType.BRAWL_PVP_FIGHTS_RESULTS;
        } else {
            return null;
        }

        AMessageDataModel guildChatDisplayModel = AMessageDataModel.make(displayType);
        guildChatDisplayModel.load(rawMessageContent);
        return guildChatDisplayModel;
    }

    private void consumeSystemMessageOnce(ChatClient.MessageData messageData, SystemMessageDataModel systemMessageDataModel) {
        if (messageData == null || systemMessageDataModel == null) return;

        String messageUid = messageData.getUid();
        // A message with no uid cannot be deduplicated, so it is consumed on every delivery.
        if (messageUid == null || messageUid.isEmpty()) {
            API.get(ChatManager.class).getSockCommSystem().consumeMessage(systemMessageDataModel);
            return;
        }

        // ObjectSet.add returns false when the uid is already present. A repeated delivery is then
        // ignored.
        if (!consumedSystemMessageUids.add(messageUid)) {
            return;
        }

        API.get(ChatManager.class).getSockCommSystem().consumeMessage(systemMessageDataModel);
    }

    private boolean hasAnnouncementUpdatePayload(JsonValue rawMessageContent) {
        if (rawMessageContent == null) return false;

        var payload = rawMessageContent.get("payload");
        if (payload == null) return false;

        // Only the presence of a non-null announcements value under payload is checked; its
        // contents are not inspected.
        return payload.getString("announcements", null) != null;
    }

    @Override
    public void onMessageDeleted(String messageUid) {
        // Deletion works only for messages still in the cache. Messages already trimmed or never
        // accepted are ignored.
        ChatMessageInfo chatMessageInfo = uidMessageInfoCache.get(messageUid);
        if (chatMessageInfo == null) return;

        ChatClient.MessageData messageData = chatMessageInfo.getMessageData();
        if (messageData == null) return;

        String roomIdentity = messageData.getRoomId();
        if (roomIdentity == null) return;

        ChatRoomType roomType = getAssociatedRoomType(roomIdentity);
        if (roomType == null) return;

        ChatMessageList<ChatMessageInfo> messageList = roomTypeMessages.get(roomType);
        if (messageList == null || messageList.isEmpty()) return;

        // The cache entry is removed and freed even if the list no longer held it, so the registry
        // stops owning the instance either way.
        if (messageList.remove(chatMessageInfo)) {
            ChatRoomMessagesUpdatedEvent.fire(roomType);
        }
        removeFromCache(chatMessageInfo);
        if (roomType == ChatRoomType.REALM) {
            // The mirror key is built from the uid parameter, not from the entry, because
            // removeFromCache above may already have freed that entry.
            removeWorldMirrorMessage(messageUid + WORLD_REALM_MIRROR_UID_SUFFIX);
        }
    }

    /**
     * The returned instance stays owned by the registry and may be freed later by a trim, delete
     * or clear. Callers should not hold on to it.
     */
    public ChatMessageInfo getMessageFromCache(String messageUid) {
        return uidMessageInfoCache.get(messageUid);
    }

    private void removeWorldMirrorMessage(String worldMirrorUid) {
        ChatMessageInfo worldMirrorMessage = uidMessageInfoCache.get(worldMirrorUid);
        if (worldMirrorMessage == null) {
            return;
        }

        ChatMessageList<ChatMessageInfo> worldMessages = roomTypeMessages.get(ChatRoomType.WORLD);
        if (worldMessages != null && worldMessages.remove(worldMirrorMessage)) {
            ChatRoomMessagesUpdatedEvent.fire(ChatRoomType.WORLD);
        }
        removeFromCache(worldMirrorMessage);
    }

    /**
     * Prefers the confirmed room id. Otherwise it returns an id whose join was requested but not
     * yet confirmed, so joinRoom and clearPrimaryRoom can replace or cancel a join still in
     * flight.
     */
    private String findPrimaryRoomIdForType(ChatRoomType roomType) {
        String cachedRoomId = connectedPrimaryRooms.get(roomType);
        if (cachedRoomId != null) {
            return cachedRoomId;
        }

        for (ObjectMap.Entry<String, ChatRoomType> entry : primaryRoomIdentities) {
            if (entry.value == roomType) {
                return entry.key;
            }
        }

        return null;
    }

    private void clearRoomTypeMessages(ChatRoomType roomType) {
        // The list is removed from the map first, so isPreviewDataReady and getMessagesForRoomType
        // no longer report this type while its entries are freed through the cache.
        ChatMessageList<ChatMessageInfo> messageList = roomTypeMessages.remove(roomType);
        if (messageList == null) {
            return;
        }

        Array<ChatMessageInfo> orderedItems = messageList.orderedItems();
        for (int i = orderedItems.size - 1; i >= 0; i--) {
            removeFromCache(orderedItems.get(i));
        }

        messageList.clear();
    }

    private void startInitialPreviewLoad(ChatRoomType roomType) {
        if (roomType == null) return;
        // Preview loading starts only for a type with no list and no ready mark. A rejoin after
        // clearPrimaryRoom qualifies again because clearing reset both.
        if (roomTypeMessages.containsKey(roomType) || previewReadyRoomTypes.contains(roomType)) {
            return;
        }

        // Any earlier timeout for this type is cancelled, so only one timer task can end the wait.
        Timer.Task previous = previewLoadTimeoutTasks.remove(roomType);
        if (previous != null) {
            previous.cancel();
        }

        previewPendingRoomTypes.add(roomType);
        Timer.Task timeoutTask = new Timer.Task() {
            @Override
            public void run() {
                // The timer fires the update only if the wait had not already ended. If a message
                // delivery marked the type first, the task was cancelled or markPreviewReady
                // returns false.
                if (markPreviewReady(roomType)) {
                    ChatRoomMessagesUpdatedEvent.fire(roomType);
                }
            }
        };
        previewLoadTimeoutTasks.put(roomType, timeoutTask);
        Timer.schedule(timeoutTask, INITIAL_PREVIEW_LOAD_TIMEOUT_SECONDS);
    }

    /**
     * Returns true when this call ends a wait or marks the type ready for the first time. It
     * returns false only when the type was already ready and not pending. A delivery to a ready
     * type after clearing sees false, because clearing also removed the pending mark.
     */
    private boolean markPreviewReady(ChatRoomType roomType) {
        if (roomType == null) return false;

        Timer.Task timeoutTask = previewLoadTimeoutTasks.remove(roomType);
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        boolean wasPending = previewPendingRoomTypes.remove(roomType);
        boolean added = previewReadyRoomTypes.add(roomType);
        return wasPending || added;
    }

    /**
     * Unlike markPreviewReady, this also removes the ready mark, so the next join of this type
     * starts a fresh preview wait.
     */
    private void clearPreviewLoadState(ChatRoomType roomType) {
        if (roomType == null) return;

        Timer.Task timeoutTask = previewLoadTimeoutTasks.remove(roomType);
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        previewPendingRoomTypes.remove(roomType);
        previewReadyRoomTypes.remove(roomType);
    }

    /**
     * Delegates to the client with no local state change. Any messages that come back arrive
     * through the event methods above.
     */
    public void pullDirectMessages() {
        API.get(ChatManager.class).getClient().pullDirectMessages();
    }
}
