/*
 * Other-sender emoji row that, unlike the clan variant, shows the sender's clan tag next to the
 * name. The avatar enables setDuelablePlayerInfo and gets the clan role filtered by
 * ClansRoleManager for whether the message belongs to the clan room.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.emoji;

import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWithRoleWidget;

public class OtherEmojiWidget extends AOtherEmojiChatWidget<PlayerAvatarWithRoleWidget> {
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

    @Override
    protected boolean shouldShowClanTag() {
        return true;
    }
}
