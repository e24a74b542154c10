/*
 * Other-sender emoji row for clan chat, whose avatar shows the sender's clan role as filtered by
 * ClansRoleManager for whether the message is in the clan room. It keeps the base default of no
 * clan tag, and its avatar enables setDuelablePlayerInfo.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.emoji;

import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;

public class ClanOtherEmojiWidget extends AOtherEmojiChatWidget<PlayerAvatarWithRoleWidget> {
    @Override
    protected PlayerAvatarWithRoleWidget createAvatarWidget() {
        PlayerAvatarWithRoleWidget widget = new PlayerAvatarWithRoleWidget();
        widget.setDuelablePlayerInfo(true);
        return widget;
    }

    @Override
    protected void bindAvatar(ChatUserInfoModel userInfoModel, String uid) {
        avatarWidget.setData(userInfoModel);
        avatarWidget.setClanRole(ClansRoleManager.getVisibleChatRole(userInfoModel.getClanRole(), isClanRoomMessage()));
    }
}
