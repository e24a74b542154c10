/*
 * Own message widget for clan chat. It binds the player's info and visible clan role, resets the
 * role to null when player info is missing, and keeps the clan tag hidden because it does not
 * override shouldShowClanTag.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.basic;

import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;

public class ClanOwnChatMessageWidget extends ABasicOwnChatMessageWidget<PlayerAvatarWithRoleWidget> {

    public ClanOwnChatMessageWidget() {
        super();
    }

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
        avatarWidget.setClanRole(null);
    }

}
