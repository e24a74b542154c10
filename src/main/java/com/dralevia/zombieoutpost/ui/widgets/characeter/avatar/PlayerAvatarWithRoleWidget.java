/*
 * Extends the player avatar with a clan role badge that is a hidden child actor until setClanRole
 * receives a non-null role. Each setData overload passes non-null data to the superclass and then
 * hides the badge, so a caller that wants a badge must call setClanRole after setData. Null data
 * only hides the badge and leaves the earlier avatar data in place. layout runs the superclass
 * layout first and then sizes the badge from the avatar's width, but only while the badge is
 * visible.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanRoleBadgeWidget;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.IPlayerInfoDialogData;

public class PlayerAvatarWithRoleWidget extends PlayerAvatarWidget {

    /**
     * Default badge width as a multiple of the avatar width, used by the no-argument constructor.
     */
    private static final float CLAN_ROLE_BADGE_WIDTH_SCALE = 1.5f;
    /**
     * Fraction of the badge height placed below the avatar's bottom edge, which gives the badge a
     * negative y in layout.
     */
    private static final float CLAN_ROLE_BADGE_BOTTOM_OVERFLOW_SCALE = 0.8f;

    private final float clanRoleBadgeWidthScale;
    private final ClanRoleBadgeWidget clanRoleBadgeWidget;

    public PlayerAvatarWithRoleWidget() {
        this(CLAN_ROLE_BADGE_WIDTH_SCALE);
    }

    public PlayerAvatarWithRoleWidget(float clanRoleBadgeWidthScale) {
        this.clanRoleBadgeWidthScale = clanRoleBadgeWidthScale;
        this.clanRoleBadgeWidget = new ClanRoleBadgeWidget(GameFont.STROKED_16);
        // Starting hidden makes layout skip the badge until a role is set.
        this.clanRoleBadgeWidget.setVisible(false);
        addActor(this.clanRoleBadgeWidget);
    }

    @Override
    public void setData(ChatUserInfoModel chatUserInfoModel) {
        if (chatUserInfoModel == null) {
            clearClanRole();
            return;
        }

        super.setData(chatUserInfoModel);

        // Cleared after super.setData so new player data never keeps the previous player's badge.
        clearClanRole();
    }

    public void setData(IPlayerInfoDialogData data) {
        if (data == null) {
            clearClanRole();
            return;
        }

        super.setData(data);

        clearClanRole();
    }

    @Override
    public void setData(IPlayerAvatarWidgetData playerAvatarWidgetData) {
        if (playerAvatarWidgetData == null) {
            clearClanRole();
            return;
        }

        super.setData(playerAvatarWidgetData);

        clearClanRole();
    }

    @Override
    public void setDuelablePlayerInfo(boolean duelablePlayerInfo) {
        super.setDuelablePlayerInfo(duelablePlayerInfo);
    }

    public void setClanRole(ClanRole clanRole) {
        if (clanRole == null) {
            clearClanRole();
            return;
        }

        clanRoleBadgeWidget.setRole(clanRole);
        clanRoleBadgeWidget.setVisible(true);
        // Makes the layout run again so the newly visible badge gets bounds.
        invalidateHierarchy();
    }

    public void clearClanRole() {
        clanRoleBadgeWidget.setRole(null);
        clanRoleBadgeWidget.setVisible(false);
        invalidateHierarchy();
    }

    @Override
    public void layout() {
        super.layout();

        if (!clanRoleBadgeWidget.isVisible()) {
            return;
        }

        // badge is wider than the avatar, centered and hanging below its bottom edge
        float targetWidth = getWidth() * clanRoleBadgeWidthScale;
        float prefWidth = clanRoleBadgeWidget.getPrefWidth();
        float prefHeight = clanRoleBadgeWidget.getPrefHeight();
        // Height keeps the badge's preferred aspect ratio, and a preferred width of zero or less
        // gives zero height instead of a division by zero. Example: avatar width 100, scale 1.5
        // and preferred size 60x20 give a width of 150 and a height of 20 * 150 / 60 = 50.
        float targetHeight = prefWidth <= 0f ? 0f : (prefHeight * targetWidth / prefWidth);

        // Continuing the example, x = (100 - 150) * 0.5 = -25 centres the wider badge, and y = -50
        // * 0.8 = -40 leaves 40 of its 50 pixels below the avatar.
        float x = (getWidth() - targetWidth) * 0.5f;
        float y = -targetHeight * CLAN_ROLE_BADGE_BOTTOM_OVERFLOW_SCALE;
        clanRoleBadgeWidget.setBounds(x, y, targetWidth, targetHeight);
    }
}
