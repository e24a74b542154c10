/*
 * Combines the realm, world, clan, event and activity tab providers into a single chat count. It
 * also maps chat room types to their provider classes. The gift tab provider is mapped but is not
 * a dependency, so it adds nothing to this total.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

public class ChatNotificationProvider extends ANotificationProvider {
    public ChatNotificationProvider() {
        NotificationsManager.addDependency(this, ChatRealmTabNotificationProvider.class);
        NotificationsManager.addDependency(this, ChatWorldTabNotificationProvider.class);
        NotificationsManager.addDependency(this, ChatClanTabNotificationProvider.class);
        NotificationsManager.addDependency(this, ChatEventTabNotificationProvider.class);
        NotificationsManager.addDependency(this, ChatActivityTabNotificationProvider.class);
    }


    /**
     * Maps each of the six handled room types to its tab provider, and returns null for any other
     * type, so callers must handle null.
     */
    public static Class<? extends INotificationProvider> getTabNotificationProviderClass(ChatRoomType roomType) {
        switch (roomType) {
            case GIFT -> {
                return ChatGiftTabNotificationProvider.class;
            }
            case REALM -> {
                return ChatRealmTabNotificationProvider.class;
            }
            case WORLD -> {
                return ChatWorldTabNotificationProvider.class;
            }
            case CLAN -> {
                return ChatClanTabNotificationProvider.class;
            }
            case ACTIVITY -> {
                return ChatActivityTabNotificationProvider.class;
            }
            case EVENT -> {
                return ChatEventTabNotificationProvider.class;
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * Same mapping, limited to message room providers. GIFT therefore falls to the default branch
     * and returns null, because its provider does not extend AChatMessageRoomNotificationProvider.
     */
    public static Class<? extends AChatMessageRoomNotificationProvider> getMessageRoomNotificationProviderClass(ChatRoomType roomType) {
        switch (roomType) {
            case REALM -> {
                return ChatRealmTabNotificationProvider.class;
            }
            case WORLD -> {
                return ChatWorldTabNotificationProvider.class;
            }
            case CLAN -> {
                return ChatClanTabNotificationProvider.class;
            }
            case ACTIVITY -> {
                return ChatActivityTabNotificationProvider.class;
            }
            case EVENT -> {
                return ChatEventTabNotificationProvider.class;
            }
            default -> {
                return null;
            }
        }
    }
}
