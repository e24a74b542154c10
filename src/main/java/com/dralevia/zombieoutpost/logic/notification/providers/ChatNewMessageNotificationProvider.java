/*
 * Tracks which chat rooms have messages the player has not seen, and reports how many such rooms
 * there are. Incoming message lists go through messageListReceived, which compares each room's
 * newest message with the last one recorded; a change marks the room unseen, and registerSeen
 * clears it again. Both changes ask NotificationsManager to refresh this provider, and the
 * refreshed count is the size of the unseen set.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

public class ChatNewMessageNotificationProvider extends ANotificationProvider {

    private final ObjectSet<ChatRoomType> notSeenRooms;
    private final ObjectMap<ChatRoomType, String> lastSeenMessageMap;
    /**
     * Rooms absent from this map, or set to SYSTEM_ONLY (WORLD here), never become unseen through
     * messageListReceived.
     */
    private final ObjectMap<ChatRoomType, NotificationShowSettings> notificationSettingsMap;

    private enum NotificationShowSettings {
        ALL,
        SYSTEM_ONLY
    }

    public ChatNewMessageNotificationProvider() {
        notSeenRooms = new ObjectSet<>();
        lastSeenMessageMap = new ObjectMap<>();

        notificationSettingsMap = new ObjectMap<>();

        notificationSettingsMap.put(ChatRoomType.WORLD, NotificationShowSettings.SYSTEM_ONLY);
        notificationSettingsMap.put(ChatRoomType.ACTIVITY, NotificationShowSettings.ALL);
        notificationSettingsMap.put(ChatRoomType.EVENT, NotificationShowSettings.ALL);
    }

    @Override
    public Priority getMinPriority() {
        return Priority.ORANGE;
    }

    @Override
    public void updateNotificationCount() {
        // Counts rooms, not messages: three new messages in one room still give 1.
        notificationCount = notSeenRooms.size;

        DialogManager.get(ChatDialog.class).updateMessageTabNotifications();
    }

    public void registerSeen(ChatRoomType chatRoomType) {
        notSeenRooms.remove(chatRoomType);
        NotificationsManager.updateNotificationState(this);
    }

    private void registerNotSeen(ChatRoomType chatRoomType) {
        notSeenRooms.add(chatRoomType);
        NotificationsManager.updateNotificationState(this);
    }

    public boolean isSeen(ChatRoomType chatRoomType) {
        return !notSeenRooms.contains(chatRoomType);
    }

    public void messageListReceived(ChatRoomType chatRoomType, String lastMessage) {
        final NotificationShowSettings settings = notificationSettingsMap.get(chatRoomType);

        if (settings == null) return;

        if (settings == NotificationShowSettings.SYSTEM_ONLY) return;

        final String lastSeenMessage = lastSeenMessageMap.get(chatRoomType);
        // The first list seen for a room only records its last message, so no notification is
        // raised for it. For example, a first list ending "a" just records it, a later "b" marks
        // the room unseen, and "b" again changes nothing.
        if (lastSeenMessage == null) {
            lastSeenMessageMap.put(chatRoomType, lastMessage);
            return;
        }

        if (lastMessage.equals(lastSeenMessage)) return;

        lastSeenMessageMap.put(chatRoomType, lastMessage);

        registerNotSeen(chatRoomType);
    }
}
