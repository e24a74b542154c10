/*
 * World chat room that reuses all realm footer logic under another room type.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

public class ChatWorldContent extends ChatRealmContent {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.WORLD;
    }
}
