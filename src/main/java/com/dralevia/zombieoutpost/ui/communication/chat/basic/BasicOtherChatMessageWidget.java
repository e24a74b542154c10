/*
 * Other-user message widget for the general chat. The avatar is a role-showing player avatar
 * marked as duelable, and bindAvatar sets both the user data and the clan role that
 * ClansRoleManager allows for this room. Clan tags are turned on.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.basic;

import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;

public class BasicOtherChatMessageWidget extends ABasicOtherChatMessageWidget<PlayerAvatarWithRoleWidget> {

    @Override
    protected PlayerAvatarWithRoleWidget createAvatarWidget() {
        PlayerAvatarWithRoleWidget playerAvatarWithRoleWidget = new PlayerAvatarWithRoleWidget();
        playerAvatarWithRoleWidget.setDuelablePlayerInfo(true);
        return playerAvatarWithRoleWidget;
    }

    @Override
    protected void bindAvatar(ChatUserInfoModel userInfoModel, String uuid) {
        avatarWidget.setData(userInfoModel);
        // The visible role depends on whether the message belongs to a clan room.
        avatarWidget.setClanRole(ClansRoleManager.getVisibleChatRole(userInfoModel.getClanRole(), isClanRoomMessage()));
    }

    @Override
    protected boolean shouldShowClanTag() {
        return true;
    }
}
