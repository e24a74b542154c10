/*
 * Realm chat room whose footer message box reflects chat availability. Chat disabled shows an info
 * text, no primary room disables the box fully, and otherwise the box is enabled or shows a
 * reconnect view depending on the socket connection.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;

public class ChatRealmContent extends AMessageDisplayRoom {

    @Override
    public void onFooterContentShown() {
        ChatManager chatManager = API.get(ChatManager.class);
        // The disabled-chat check comes first, so it overrides both the room and connection
        // states.
        if (!chatManager.isBasicChatEnabled()) {
            messageBox.disableWithText(I18NKeys.CHAT_DISABLED_INFO.getKey());
            return;
        }
        if (chatManager.getPrimaryRoomId(getChatRoomType()) == null) {
            messageBox.disableFull();
        } else {
            if (API.get(ChatManager.class).getClient().isSockConnected()) {
                messageBox.setEnabledView();
            } else {
                messageBox.disableWithReconnectView();
            }
        }
    }

    @Override
    public void onPrimaryRoomChanged() {
        super.onPrimaryRoomChanged();

        // Refreshes the footer only while visible; otherwise it is set the next time the footer is
        // shown.
        if (isShown()) {
            onFooterContentShown();
        }
    }

    @Override
    public ChatRoomType getChatRoomType() {
        return ChatRoomType.REALM;
    }
}
