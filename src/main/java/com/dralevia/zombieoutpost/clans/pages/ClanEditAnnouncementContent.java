/*
 * Announcement content with an added edit icon in the bottom-right corner that opens the
 * make-announcement dialog. The icon is visible only when clan data is present and the player
 * holds the set-announcement permission, and this is checked again on every update.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;

public class ClanEditAnnouncementContent extends ClanAnnouncementContent {

    private final IconButton editButton = new IconButton(Resources.getDrawable("ui-character-edit-name-icon"));

    public ClanEditAnnouncementContent() {
        // Enlarges the touch area around the small icon by 40.
        editButton.setClickBoxPad(40);
        editButton.setOnClick(ClansManager::showMakeAnnouncementDialog);
        UIUtils.wrap(editButton, this).expand().right().bottom().padRight(25).padBottom(25);
    }

    @Override
    public void update(ClanData clanData) {
        super.update(clanData);
        editButton.setVisible(clanData != null && ClansRoleManager.hasSetAnnouncementPermission());
    }

}
