/*
 * Clan chat room whose unseen flag counts all messages, but it reports zero when the clan manager
 * is absent or the player has no clan.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.zombieoutpost.clans.ClansManager;

public class ChatClanTabNotificationProvider extends AChatMessageRoomNotificationProvider  {
    public ChatClanTabNotificationProvider() {
        super(NotificationShowSettings.ALL);
    }

    @Override
    protected boolean shouldCountRoom() {
        ClansManager clansManager = ClansManager.get();
        return clansManager != null && clansManager.hasClan();
    }
}
