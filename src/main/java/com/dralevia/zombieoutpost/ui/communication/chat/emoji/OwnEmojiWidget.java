/*
 * Own-message emoji row that shows the player's clan tag after the name and binds the avatar with
 * the player's clan role, filtered by whether the message is in the clan room. With no player
 * info, the role is removed through clearClanRole.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.emoji;

import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;

public class OwnEmojiWidget extends AOwnEmojiChatWidget<PlayerAvatarWithRoleWidget> {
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
        avatarWidget.clearClanRole();
    }

    @Override
    protected boolean shouldShowClanTag() {
        return true;
    }
}
