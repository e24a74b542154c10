/*
 * Shows the local player's own clan standing in a bordered panel: a role badge with its title
 * overlaid at the top, a wrapped role description, the player's own member row and their weekly
 * clan war contribution points. The constructor builds the layout once, and update refills it from
 * a ClanMemberData. update always clears through setEmpty first, so nothing from a previous member
 * stays on screen when the data or its role is null.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanPointWidget;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class ClanCabinetOwnRankWidget extends BorderedTable {

    private final ILabel roleDescriptionLabel;
    private final ClanMemberOwnRowWidget ownMemberWidget;
    private final ClanPointWidget clanPointWidget;
    private final ILabel roleTitle;
    private final Image roleBadge;
    /**
     * Kept so update can resize the badge cell to fit each role's badge drawable.
     */
    private final Cell<Image> roleBadgeCell;

    public ClanCabinetOwnRankWidget() {
        setPressedScale(1);
        set(
                Squircle.SQUIRCLE_60.getDrawable(ColorLibrary.WHITE.getColor()),
                Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a"))
        );

        roleDescriptionLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453735"));
        roleDescriptionLabel.setWrap(true);
        roleDescriptionLabel.setAlignment(Align.center);

        ownMemberWidget = new ClanMemberOwnRowWidget();
        ownMemberWidget.setOnPlayerClick(null);
        ownMemberWidget.showRoleBadgeWidget(false);

        clanPointWidget = new ClanPointWidget();

        roleTitle = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
        roleBadge = new Image();
        roleBadge.setScaling(Scaling.fit);

        // Fills the badge table and sits over the badge image; the 30 of bottom padding lifts the
        // title text up from the badge's centre.
        Table titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.add(roleTitle).padBottom(30);

        Table roleBadgeTable = new Table();
        roleBadgeCell = roleBadgeTable.add(roleBadge);
        roleBadgeTable.addActor(titleTable);

        // Fills the whole panel and pins the badge group to the top with a negative top pad, so
        // the badge overhangs the panel's top edge by 20. The 120 top padding below keeps the
        // description clear of it.
        Table badgeTable = new Table();
        badgeTable.setFillParent(true);
        badgeTable.add(roleBadgeTable).expand().top().padTop(-20);

        pad(120, 30, 30, 30);
        defaults().growX();

        add(roleDescriptionLabel).padBottom(35);
        row();

        add(ownMemberWidget).height(244);
        row();

        add(clanPointWidget).padTop(20);

        addActor(badgeTable);
    }

    public void update(ClanMemberData memberData) {

        setEmpty();

        if (memberData == null) return;

        final ClanRole clanRole = memberData.getRole();

        if (clanRole != null) {
            roleDescriptionLabel.setText(clanRole.getDescription());

            roleTitle.setText(clanRole.getTitle());
            roleBadge.setDrawable(Resources.getDrawable(clanRole.getBadgeDrawablePath()));
            // The cell is sized to 1.3 times the drawable's preferred size, so a 100 by 80 badge
            // is laid out at 130 by 104.
            roleBadgeCell.size(roleBadge.getPrefWidth() * 1.3f, roleBadge.getPrefHeight() * 1.3f);
        }

        ownMemberWidget.setData(memberData);
        // The row itself gets no click action; only the avatar opens the player info dialog, on
        // the FIGHT tab, for this member's user id.
        ownMemberWidget.setOnRowClick(null);
        ownMemberWidget.setOnAvatarClick(() -> PlayerInfoDialogOpener.show(memberData.getUserId(), PlayerInfoDialog.InitialTab.FIGHT, true));
        // Hidden again after setData so the row's small role badge stays off, leaving the large
        // badge above as the only one shown.
        ownMemberWidget.showRoleBadgeWidget(false);

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        // Points are looked up in the ClanWarManager service by this user id and shown through
        // BigNumber's friendly formatting.
        final int weeklyContributionPoints = clanWarManager.getWeeklyContributionPointsForPlayer(memberData.getUserId());
        clanPointWidget.setPoints(BigNumber.getFriendlyString(weeklyContributionPoints));
    }

    @Override
    public void setEmpty() {
        roleDescriptionLabel.setText("");

        roleTitle.setText("");
        roleBadge.setDrawable(null);

        ownMemberWidget.setEmpty();
        ownMemberWidget.showRoleBadgeWidget(false);

        clanPointWidget.setPoints("");
    }
}
