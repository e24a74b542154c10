/*
 * Avatar widget that keeps a global user id and opens that player's info dialog when clicked. Each
 * setData overload maps one data source onto the same three values: frame, avatar and user id. The
 * arena overload delegates to the general-data one. The click handler reads the id when clicked,
 * so whichever setData or setUserId call came last decides whose info opens.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

public class PlayerAvatarWidget extends AvatarFrameWidget {

    /**
     * Passed to the info dialog opener together with the user id; it should be set before the
     * player can click.
     */
    private boolean duelablePlayerInfo;

    protected String globalUserId;
    public String getGlobalUserId() {
        return globalUserId;
    }

    public void setDuelablePlayerInfo(boolean duelablePlayerInfo) {
        this.duelablePlayerInfo = duelablePlayerInfo;
    }

    public PlayerAvatarWidget() {
        setOnClick(() -> {
            // With no id there is nothing to show, for example after setEmpty.
            if (globalUserId == null) {
                return;
            }

            PlayerInfoDialogOpener.show(globalUserId, duelablePlayerInfo);
        });
    }

    public void setData(ChatUserInfoModel model) {
        setFrame(model.getFrame());
        setAvatar(model.getIcon());
        setUserId(model.getGlobalUserId());
    }

    public void setData(IFightData data) {
        setFrame(data.getFrame());
        setAvatar(data.getAvatar());
        setUserId(data.getUserId());
    }

    /**
     * This source supplies no user id, so the current game account's id is used and a click opens
     * the local player's own info.
     */
    public void setData(MissionGlobalPlayerData data) {
        setFrame(data.getFrame());
        setAvatar(data.getAvatar());
        setUserId(API.get(SaveData.class).getCurrentGameAccount().getGameAccountId());
    }

    public void setData(PlayerGeneralData data) {
        setFrame(data.getFrameName());
        setAvatar(data.getAvatarName());
        setUserId(data.getUserId());
    }

    public void setData(IPlayerAvatarWidgetData data) {
        setFrame(data.getFrameName());
        setAvatar(data.getAvatarName());
        setUserId(data.getUserId());
    }

    public void setData(ArenaPlayerData data) {
        setData(data.getGeneralData());
    }

    /**
     * Shows the fallback avatar and frame; clicks do nothing until a user id is set again.
     */
    @Override
    public void setEmpty() {
        super.setEmpty();
        setFrame(null);
        setUserId(null);
    }

    public void setUserId(String globalUserId) {
        this.globalUserId = globalUserId;
    }
}
