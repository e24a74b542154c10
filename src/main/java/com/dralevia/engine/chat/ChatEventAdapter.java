/*
 * Gives every IChatEventListener callback an empty body, so a listener overrides only the events
 * it handles, as the anonymous listener in ExampleChatImpl does with five of them.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.chat.protobuf.ChatProtocol;

/**
 * Abstract with no abstract methods, so it is used through a subclass, often an anonymous one; any
 * event the subclass does not override is dropped silently.
 */
public abstract class ChatEventAdapter implements IChatEventListener {
    @Override
    public void onOnlineUserListReceived(Array<String> userIds) {

    }

    @Override
    public void onMessagesListUpdated(String roomId, Array<ChatClient.MessageData> msg) {

    }

    @Override
    public void onKickedFromRoom(String roomId) {

    }

    @Override
    public void onAuthenticationComplete() {

    }

    @Override
    public void onRoomJoined(String roomId) {

    }

    @Override
    public void onRoomJoinFailed(String roomId) {

    }

    @Override
    public void onError(String s) {

    }

    @Override
    public void onConnectionClosed(int code, String reason) {

    }

    @Override
    public void onGiftInfoUpdated(String giftId) {

    }

    @Override
    public void onFailedToClaimGift(ChatProtocol.Error error) {

    }

    @Override
    public void onUserInfoUpdated(String userId) {

    }

    @Override
    public void onGiftClaimed(String giftId) {

    }

    @Override
    public void onMessageDeleted(String messageId) {

    }
}
