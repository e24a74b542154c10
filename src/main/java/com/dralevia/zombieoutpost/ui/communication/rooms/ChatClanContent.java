/*
 * Clan room: the inherited room behavior, reporting the CLAN type.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

public class ChatClanContent extends ChatRealmContent {

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.CLAN;
    }

}
