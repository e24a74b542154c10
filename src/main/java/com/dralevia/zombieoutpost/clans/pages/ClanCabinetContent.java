/*
 * Lays out the clan cabinet page as three rows: the clan header, the member's own rank widget, and
 * a row of three buttons for join requests, recruiting and leaving. The buttons hand their clicks
 * to the dialog manager or to ClanApplicationsManager. update passes the clan data to the header
 * and the member data to the rank widget, then sets the visibility of the join-requests and
 * recruit buttons from ClansRoleManager permissions. The leave button's visibility is never
 * changed here.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.clans.ClanApplicationsManager;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.clans.dialogs.apply.list.ClanApplicationListDialog;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.clans.ClanJoinRequestsNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;

public class ClanCabinetContent extends Table {
    private ClanCabinetJoinRequestsButton joinRequestsButton;

    private ClanCabinetRecruitButton recruitButton;

    private ClanCabinetLeaveButton leaveButton;

    private final ClanCabinetOwnRankWidget ownRankWidget;
    private final OwnClanInfoHeaderContent headerContent;

    public ClanCabinetContent() {
        headerContent = new OwnClanInfoHeaderContent();
        // Replaces the header's bottom line with the crack asset used on this page.
        headerContent.setBottomCrackAsset("ui-clan-versus-bottom-line-crack");
        ownRankWidget = new ClanCabinetOwnRankWidget();
        final Table buttonsSegment = constructButtonsSegment();

        // Uses the same bottom inset constant as OwnClanPage.
        padBottom(OwnClanPage.BOTTOM_INSENT);

        defaults().growX();
        add(headerContent).height(502);
        row();
        // expandY makes this row take any spare height beyond its 772, with 30 padding on each
        // side.
        add(ownRankWidget).height(772).growX().expandY().padLeft(30).padRight(30);
        row();
        add(buttonsSegment).padLeft(85).padRight(85).padBottom(30).growX();
    }

    private Table constructButtonsSegment() {
        // join requests button
        joinRequestsButton = new ClanCabinetJoinRequestsButton();
        joinRequestsButton.setOnClick(() -> DialogManager.show(ClanApplicationListDialog.class));
        // Links this button to the join-requests notification provider through
        // NotificationsManager.
        NotificationsManager.registerButton(ClanJoinRequestsNotificationProvider.class, joinRequestsButton);

        // recruit button
        recruitButton = new ClanCabinetRecruitButton();
        recruitButton.setOnClick(ClanApplicationsManager::onRecruitClicked);

        //leave button
        leaveButton = new ClanCabinetLeaveButton();
        leaveButton.setOnClick(ClanApplicationsManager::onLeaveClanClicked);

        final Table buttons = new Table();
        // All three buttons are 360x200. Only the middle cell expands, so join requests sits at
        // the left edge, leave at the right edge, and recruit is centred between them.
        buttons.defaults().width(360).height(200);
        buttons.add(joinRequestsButton);
        buttons.add(recruitButton).expandX();
        buttons.add(leaveButton);

        return buttons;
    }

    public void update(ClanMemberData ownData, ClanData clanData) {
        headerContent.update(clanData);
        ownRankWidget.update(ownData);

        // Visibility is checked again on every update instead of once at construction, so it
        // follows whatever ClansRoleManager reports at that moment.
        updateButtonsVisibility();
    }

    private void updateButtonsVisibility(){
        // A hidden actor still keeps its Table cell, so the other buttons do not move when one is
        // hidden.
        joinRequestsButton.setVisible(ClansRoleManager.hasApproveRequestsPermission());
        recruitButton.setVisible(ClansRoleManager.hasRecruitPermission());
    }
}
