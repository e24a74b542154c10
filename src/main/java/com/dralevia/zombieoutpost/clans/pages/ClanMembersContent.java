/*
 * Builds the own-clan members page: a fixed-height clan header sits above a segment that stacks an
 * announcement overlay, a roles info header and a scrolling list of member rows. update refreshes
 * the header and announcement from the clan. It then copies the members into a scratch array,
 * sorts them by role hierarchy and then by power, and fills the list with pooled row widgets,
 * using a distinct row type for the current player. The announcement sits in its own fill-parent
 * layer over the rows, while a spacer cell reserves only its collapsed height, so expanding it
 * covers the rows rather than pushing them down.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.roles.ClanRoleInfoDialog;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Comparator;

public class ClanMembersContent extends Table {

    private static final String DEFAULT_MEMBER_POWER = "0";
    /**
     * Rank given to a null member or null role, so such entries sort after every ranked member.
     */
    private static final int UNKNOWN_MEMBER_ROLE_RANK = Integer.MAX_VALUE;

    /**
     * Scratch list reused on each update; it is emptied again after the rows are built, so it
     * holds no member references between updates.
     */
    private final Array<ClanMemberData> sortedMembers = new Array<>();
    /**
     * Both buffers are reused by compareMemberPowerDescending, so sorting allocates no BigNumber
     * per comparison; each call overwrites them.
     */
    private final BigNumber leftPowerBuffer = BigNumber.make();
    private final BigNumber rightPowerBuffer = BigNumber.make();
    private final Comparator<ClanMemberData> memberRankComparator = new Comparator<ClanMemberData>() {
        @Override
        public int compare(ClanMemberData left, ClanMemberData right) {
            return compareMemberRank(left, right);
        }
    };

    private final OwnClanInfoHeaderContent headerContent;
    private final OwnClanAnnouncementContent announcementContent;
    private final WidgetsContainer<ClanStatusMemberWidget> rowsContainer;
    private final CustomScrollPane scrollPane;
    private final Table rowsSegment;
    private final Table announcementLayer;
    private final Cell<OwnClanAnnouncementContent> announcementCell;
    private final Cell<?> announcementSpacerCell;

    public ClanMembersContent() {
        this.headerContent = new OwnClanInfoHeaderContent();
        this.headerContent.setBottomCrackAsset("ui-clan-versus-bottom-line-crack-2");
        this.headerContent.setHideEditButtons(true);

        this.announcementContent = new OwnClanAnnouncementContent();
        // Any expand or collapse re-runs the overlay layout, so the spacer and the layer stay in
        // step.
        this.announcementContent.setAnnouncementExpansionListener(expanded -> updateAnnouncementLayerLayout());

        Image roleIcon = new Image(Resources.getDrawable("ui-clan-roles-icon"));
        PressableTable infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setClickBoxPad(130, 110);
        infoButton.setOnClick(() -> {
            DialogManager.show(ClanRoleInfoDialog.class);
        });
        Table header = new Table();
        header.background(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000033")));
        header.defaults().space(18);
        header.add(roleIcon).padTop(-4).padLeft(-4).padBottom(-6);
        header.add(infoButton).size(51);
        Table centeredHeader = new Table();
        centeredHeader.add(header).expandX().right().padRight(60);

        this.rowsContainer = new WidgetsContainer<>(1330, 272, 1, 25);
        this.rowsContainer.pad(25f, 0f, OwnClanPage.BOTTOM_INSENT + 52f, 0f);
        this.rowsContainer.center().top();
        this.scrollPane = WidgetLibrary.SCROLL_PANE(rowsContainer);

        this.rowsSegment = new Table();
        this.rowsSegment.top();

        this.announcementLayer = new Table();
        this.announcementLayer.setFillParent(true);
        this.announcementLayer.top();
        // The layer itself ignores touches and only the announcement inside it receives them, so
        // rows under the empty part of the layer stay clickable.
        this.announcementLayer.setTouchable(Touchable.childrenOnly);
        this.announcementCell = this.announcementLayer.add(announcementContent).top().width(1216f);
        // Added as a plain actor rather than a cell, so it overlays the segment without taking
        // part in its row layout.
        this.rowsSegment.addActor(this.announcementLayer);
        // Reserves only the collapsed announcement height in the layout; an expanded announcement
        // draws over the header and rows beneath it.
        this.announcementSpacerCell = this.rowsSegment.add().height(this.announcementContent.getCollapsedFootprintHeight()).growX();
        this.rowsSegment.row();
        this.rowsSegment.add(centeredHeader).growX().spaceTop(30);
        this.rowsSegment.row();
        this.rowsSegment.add(this.scrollPane).grow();
        // Raised after the other children are added, since actors added later would otherwise draw
        // over it.
        this.announcementLayer.toFront();

        this.defaults().growX();

        this.padBottom(OwnClanPage.BOTTOM_INSENT);

        this.add(headerContent).height(502);
        this.row();
        this.add(rowsSegment).grow();
        this.headerContent.toFront();
    }

    public void update(ClanMemberData currentMember, ClanData clan) {
        // Rows are rebuilt from scratch; when clan is null the list stays empty and the header and
        // announcement keep their previous content.
        rowsContainer.freeChildren();
        sortedMembers.clear();

        if (clan == null) return;

        headerContent.update(clan);
        announcementContent.update(clan);
        updateAnnouncementLayerLayout();

        sortedMembers.addAll(clan.getMembers());
        sortedMembers.sort(memberRankComparator);

        // A null current member means no row gets the own-row widget type.
        String currentUserId = currentMember == null ? null : currentMember.getUserId();
        for (ClanMemberData member : sortedMembers) {
            String userId = member.getUserId();
            ClanStatusMemberWidget widget;
            if (currentUserId != null && currentUserId.equals(userId)) {
                widget = Pooling.WIDGET_POOL.obtain(ClanMemberOwnRowWidget.class);
            } else {
                widget = Pooling.WIDGET_POOL.obtain(ClanStatusMemberWidget.class);
            }
            widget.setData(member);
            // userId is captured per iteration, so each row opens its own member's profile.
            widget.setOnPlayerClick(() -> ClansManager.showClanPlayerProfileDialog(userId));
            rowsContainer.add(widget);
        }
        sortedMembers.clear();
    }

    public void scrollToTop() {
        announcementContent.setExpanded(false, false);
        scrollPane.setScrollY(0f);
    }

    /**
     * Orders by role rank ascending, then by power descending; null members sort last and
     * identical references compare equal.
     */
    private int compareMemberRank(ClanMemberData left, ClanMemberData right) {
        if (left == right) return 0;
        if (left == null) return 1;
        if (right == null) return -1;

        int roleRankCompare = Integer.compare(getRoleRank(left), getRoleRank(right));
        if (roleRankCompare != 0) return roleRankCompare;

        return compareMemberPowerDescending(left, right);
    }

    private int compareMemberPowerDescending(ClanMemberData left, ClanMemberData right) {
        if (left == right) return 0;
        if (left == null) return 1;
        if (right == null) return -1;

        leftPowerBuffer.set(getComparablePower(left));
        rightPowerBuffer.set(getComparablePower(right));
        // Arguments are swapped to get descending order: with left power 500 and right power 1200,
        // right.compareTo(left) is positive, so the 1200 member comes first.
        return rightPowerBuffer.compareTo(leftPowerBuffer);
    }

    /**
     * Rank is the role id's index in the game data hierarchy list, falling back to the enum
     * ordinal when game data is missing or the id is not listed; a lower rank sorts earlier.
     */
    private int getRoleRank(ClanMemberData member) {
        if (member == null) return UNKNOWN_MEMBER_ROLE_RANK;

        ClanRole role = member.getRole();
        if (role == null) return UNKNOWN_MEMBER_ROLE_RANK;

        GameData gameData = GameData.get();
        if (gameData == null) return role.ordinal();

        int hierarchyIndex = gameData.getClansGameData()
                .getRolesGameData()
                .getHierarchy()
                .indexOf(role.getRoleId(), false);
        if (hierarchyIndex >= 0) return hierarchyIndex;

        return role.ordinal();
    }

    private String getComparablePower(ClanMemberData member) {
        if (member == null) return DEFAULT_MEMBER_POWER;
        String power = member.getPower();
        // Missing or empty power counts as "0", so within the same role such members sort after
        // anyone with greater power.
        if (power == null || power.isEmpty()) return DEFAULT_MEMBER_POWER;
        return power;
    }

    /**
     * Re-applies the announcement width and sets the spacer to the current collapsed footprint. It
     * then invalidates both tables so the next layout recomputes sizes, and raises the layer back
     * above the rows.
     */
    private void updateAnnouncementLayerLayout() {
        announcementCell.width(1216f);
        announcementSpacerCell.height(announcementContent.getCollapsedFootprintHeight());
        announcementLayer.invalidateHierarchy();
        rowsSegment.invalidateHierarchy();
        announcementLayer.toFront();
    }
}
