/*
 * Callbacks for chat events: authentication, joining a room, failing to join or being kicked,
 * message list changes and deletions, online users, user and gift updates, gift claims, errors and
 * a closed connection. ListenerWrapper forwards each event to its registered listeners.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.chat.protobuf.ChatProtocol;

public interface IChatEventListener {
    void onOnlineUserListReceived(Array<String> userIds);

    void onMessagesListUpdated(String roomId, Array<ChatClient.MessageData> msg);

    void onKickedFromRoom(String roomId);

    void onAuthenticationComplete();

    void onRoomJoined(String roomId);

    void onRoomJoinFailed(String roomId);

    void onError(String s);

    void onConnectionClosed(int code, String reason);

    void onGiftInfoUpdated(String giftId);

    void onFailedToClaimGift(ChatProtocol.Error error);

    void onUserInfoUpdated(String userId);

    void onGiftClaimed(String giftId);

    void onMessageDeleted(String messageId);
}
