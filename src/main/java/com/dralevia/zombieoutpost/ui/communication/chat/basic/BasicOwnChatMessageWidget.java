/*
 * Own message widget for the general chat, with a role-showing avatar. It binds the player's info
 * and visible clan role, clears the role through clearClanRole when player info is missing, and
 * shows clan tags.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.basic;

import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;

public class BasicOwnChatMessageWidget extends ABasicOwnChatMessageWidget<PlayerAvatarWithRoleWidget> {

    @Override
    protected PlayerAvatarWithRoleWidget createAvatarWidget() {
        return new PlayerAvatarWithRoleWidget();
    }

    @Override
    protected void bindAvatar(ChatUserInfoModel playerInfoModel) {
        avatarWidget.setData(playerInfoModel);
        avatarWidget.setClanRole(ClansRoleManager.getVisibleChatRole(playerInfoModel.getClanRole(), isClanRoomMessage()));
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
