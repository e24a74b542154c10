/*
 * Own-message emoji row for clan chat: the avatar shows the player's clan role as filtered for the
 * current room, and the role is set to null when no player info exists. It keeps the base default,
 * so no clan tag is shown.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.emoji;

import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;

public class ClanOwnEmojiWidget extends AOwnEmojiChatWidget<PlayerAvatarWithRoleWidget> {
    @Override
    protected PlayerAvatarWithRoleWidget createAvatarWidget() {
        return new PlayerAvatarWithRoleWidget();
    }

    @Override
    protected void bindAvatar(ChatUserInfoModel userInfo) {
        avatarWidget.setData(userInfo);
        avatarWidget.setClanRole(ClansRoleManager.getVisibleChatRole(userInfo.getClanRole(), isClanRoomMessage()));
    }

    @Override
    protected void clearAvatarState() {
        avatarWidget.setClanRole(null);
    }
}
