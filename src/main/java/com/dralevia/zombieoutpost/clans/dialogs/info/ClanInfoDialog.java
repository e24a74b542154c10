/*
 * Shows one clan's details: a header segment with flag, name, power, tag, tier, server and member
 * count, an optional slogan panel under it, a scrollable list of member rows and an optional
 * join-button strip. setData with a guild id records that id as current, enters the loading state
 * and asks ClanClient for the clan. The callback fills a ClanInfoDialogData through ClansManager
 * and passes it to the data overload of setData, which rebuilds every part. currentGuildId is the
 * shared state that decides whether a response is applied, and hide clears it. Member rows are
 * sorted by role rank, then by power from highest to lowest.
 */
package com.dralevia.zombieoutpost.clans.dialogs.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanClient;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.clans.dialogs.list.JuicyClanJoinButton;
import com.dralevia.zombieoutpost.clans.pages.ClanSloganContent;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPageHeaderBackground;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

import java.util.Comparator;

public class ClanInfoDialog extends AUniversalDialog implements IDataContainer<ClanInfoDialogData> {

    /**
     * Bottom padding under the main content, applied only while the join strip is hidden; when the
     * strip is shown it sits flush below instead.
     */
    private static final float MAIN_CONTENT_PAD_BOTTOM = 60f;
    /**
     * Height of the join strip; its cell is collapsed to 0 while the strip is hidden.
     */
    private static final float BOTTOM_SECTION_HEIGHT = 328f;

    /**
     * Kept so setBottomSectionEnabled can switch this cell's bottom padding.
     */
    protected Cell<Table> mainContentCell;

    private ClanSloganContent clanSloganContent;
    private Table bottomContent;
    private WidgetsContainer<ClanInfoMemberRowWidget> clanMemberRows;
    /**
     * Kept so setData can remove the slogan actor and collapse its height when the clan has no
     * slogan.
     */
    protected Cell<ClanSloganContent> clanSloganContentCell;

    /**
     * Id of the clan whose info is requested or shown; null after hide, so any response still in
     * flight fails the check in requestData.
     */
    private String currentGuildId;
    private Cell<Table> bottomContentCell;

    private ClanInfoSegment clanInfoSegment;
    private JuicyClanJoinButton joinButton;

    public ClanInfoDialog() {
        makeTitleFancy();
    }

    public String getCurrentGuildId() {
        return currentGuildId;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CLAN_INFO.getKey();
    }

    @Override
    protected void constructContent(Table contentTable) {
        // Both rows use the same 1320 width so the join strip lines up with the main content above
        // it.
        mainContentCell = contentTable.add(constructMainContent()).width(1320f).padBottom(MAIN_CONTENT_PAD_BOTTOM);
        contentTable.row();
        bottomContentCell = contentTable.add(bottomContent = constructBottomContent()).width(1320f).height(BOTTOM_SECTION_HEIGHT);
        // The strip starts hidden; setData enables it only when the data carries a primary button
        // type.
        setBottomSectionEnabled(false);
    }

    private Table constructBottomContent() {
        joinButton = new JuicyClanJoinButton();

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));

        table.add(joinButton).size(460f, 207f);
        return table;
    }

    private void setBottomSectionEnabled(boolean enabled) {
        // Does nothing until constructContent has created the cell.
        if (bottomContentCell == null) return;

        if (enabled) {
            // Showing puts the stored strip back and drops the main padding; hiding removes the
            // actor and sets height 0 so no empty gap is left, restoring the padding in its place.
            bottomContentCell.setActor(bottomContent);
            bottomContentCell.height(BOTTOM_SECTION_HEIGHT);
            mainContentCell.padBottom(0f);
        } else {
            bottomContentCell.setActor(null);
            bottomContentCell.height(0f);
            mainContentCell.padBottom(MAIN_CONTENT_PAD_BOTTOM);
        }
    }

    private Table constructMainContent() {
        clanMemberRows = new WidgetsContainer<>(1, 30);
        clanMemberRows.padTop(40f);
        // Every member row fills the width at a fixed height of 230.
        clanMemberRows.defaults().growX().height(230f);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(clanMemberRows);
        clanSloganContent = new ClanSloganContent();
        clanSloganContent.getTitleSegmentCell().height(160f);

        clanInfoSegment = new ClanInfoSegment();

        Table table = new Table();
        table.pad(35f, 50f, 0f, 50f);
        table.add(clanInfoSegment).growX().height(345f);
        table.row();
        // No size is set here; setData sizes this cell once it knows whether there is a slogan.
        clanSloganContentCell = table.add(clanSloganContent);

        table.row();
        // Keeps the info segment drawn above the slogan panel, which setData pulls up beneath it
        // with a negative top pad.
        clanInfoSegment.toFront();

        // A fixed 1224 height makes long member lists scroll instead of stretching the dialog.
        table.add(scrollPane).height(1224f).growX().spaceTop(30f);

        return table;
    }

    /**
     * A null or empty id is ignored, leaving the current id and the shown content unchanged.
     */
    public void setData(String guildId) {
        if (guildId == null || guildId.isEmpty()) {
            return;
        }

        this.currentGuildId = guildId;

        // The runnable handed to the loading state issues the same request again for this id.
        setLoadingState(() -> {
           requestData(guildId);
        });

        requestData(guildId);
    }

    /**
     * Results arrive through a callback; a failed or null response returns early, so setMainState
     * is not called for it.
     */
    private void requestData(String guildId) {
        ClanClient clanClient = API.get(ClanClient.class);

        clanClient.requestClanInfo(guildId, (response, isFailed) -> {
            if (isFailed || response == null) {
                return;
            }

            // Drops stale replies: if setData with another id or hide changed currentGuildId while
            // this request was pending, the reply is for a clan no longer shown. Example: request
            // A, then B; A's reply arrives, A does not equal B, so it is ignored.
            if (!guildId.equals(currentGuildId)) {
                return;
            }

            ClanInfoDialogData dialogData = ClansManager.getClanInfoDialogData();
            ClansManager.populateClanInfoDialogData(dialogData, response, guildId);
            setData(dialogData);
            currentGuildId = guildId;
            setMainState();
        });
    }

    /**
     * Clears everything first, so repeated calls replace rows instead of appending; a null
     * argument leaves the dialog empty with the join strip hidden.
     */
    @Override
    public void setData(ClanInfoDialogData data) {
        setEmpty();
        if (data == null) {
            return;
        }

        clanInfoSegment.setData(data.getClanInfoWidgetData());
        String slogan = data.getClanInfoWidgetData().getSlogan();
        // With a slogan the panel gets height 350 and a top pad of -95 so it slides under the info
        // segment, and toFront keeps the segment on top; otherwise the cell collapses to zero
        // height.
        if (slogan != null && !slogan.isEmpty()) {
            clanSloganContent.update(slogan);
            clanSloganContentCell.setActor(clanSloganContent);
            clanInfoSegment.toFront();
            clanSloganContentCell.growX().height(350f).padTop(-95f);
        } else {
            clanSloganContentCell.height(0f).padTop(0f);
            clanSloganContentCell.setActor(null);
        }

        // Members are copied into the reusable sortedMemberRows, so sorting does not reorder the
        // data object's own array.
        sortedMemberRows.addAll(data.getMemberRowWidgets());
        sortedMemberRows.sort(memberRankComparator);

        for (int i = 0; i < sortedMemberRows.size; i++) {
            ClanMemberData memberData = sortedMemberRows.get(i);
            // Row widgets come from the widget pool, and setEmpty empties the container through
            // freeChildren at the start of each fill.
            ClanInfoMemberRowWidget widget = Pooling.WIDGET_POOL.obtain(ClanInfoMemberRowWidget.class);
            widget.setData(memberData);
            final String userId = memberData.getUserId();
            // Members without a user id get no click handler, so their rows open no player dialog.
            if (userId != null) {
                widget.setOnPlayerClick(() -> PlayerInfoDialogOpener.show(userId, PlayerInfoDialog.InitialTab.FIGHT, true));
            }
            clanMemberRows.add(widget);
        }

        // A non-null button type shows the strip and passes the type and join callback to the
        // button; null keeps it hidden.
        if (data.getPrimaryButtonType() != null) {
            setBottomSectionEnabled(true);
            joinButton.setState(data.getPrimaryButtonType(), data.getOnJoinClick());
        } else {
            setBottomSectionEnabled(false);
        }
    }

    @Override
    public void setEmpty() {
        clanSloganContent.setEmpty();
        clanMemberRows.freeChildren();
        sortedMemberRows.clear();
        clanInfoSegment.setEmpty();
        if (joinButton != null) {
            joinButton.setEmpty();
        }
        setBottomSectionEnabled(false);
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    public void hide() {
        currentGuildId = null;
        super.hide();
        lastReloadTime = 0L;
    }

    /**
     * Rank given to members with no data or no role, so they sort after every ranked member.
     */
    private static final int UNKNOWN_MEMBER_ROLE_RANK = Integer.MAX_VALUE;
    /**
     * Power used when a member's power is missing or empty, so such members compare as zero.
     */
    private static final String DEFAULT_MEMBER_POWER = "0";
    private final Array<ClanMemberData> sortedMemberRows = new Array<>();
    /**
     * Reused buffers that hold the two power values during one comparison, so a compare call
     * allocates no new BigNumber.
     */
    private final BigNumber leftMemberPowerBuffer = BigNumber.make();
    private final BigNumber rightMemberPowerBuffer = BigNumber.make();
    private final Comparator<ClanMemberData> memberRankComparator = new Comparator<ClanMemberData>() {
        @Override
        public int compare(ClanMemberData left, ClanMemberData right) {
            return ClanInfoDialog.this.compareMemberRank(left, right);
        }
    };

    /**
     * Puts nulls last, then orders by ascending role rank, then by power descending. Example: a
     * member with rank 1 and power 900 comes before one with rank 2 and power 5000, and two rank-2
     * members with 5000 and 300 stay in that order.
     */
    private int compareMemberRank(ClanMemberData left, ClanMemberData right) {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return 1;
        }
        if (right == null) {
            return -1;
        }

        int roleComparison = Integer.compare(getMemberRoleRank(left), getMemberRoleRank(right));
        if (roleComparison != 0) {
            return roleComparison;
        }

        return compareMemberPowerDescending(left, right);
    }

    /**
     * Parses both powers into the shared buffers and compares right against left, reversing the
     * natural order: left 500, right 1200 gives a positive result, so left sorts after right.
     */
    private int compareMemberPowerDescending(ClanMemberData left, ClanMemberData right) {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return 1;
        }
        if (right == null) {
            return -1;
        }

        leftMemberPowerBuffer.set(getComparableMemberPower(left));
        rightMemberPowerBuffer.set(getComparableMemberPower(right));
        return rightMemberPowerBuffer.compareTo(leftMemberPowerBuffer);
    }

    /**
     * Uses the role id's position in the configured roles hierarchy from GameData; falls back to
     * the enum ordinal when game, clan or roles data is missing, or when the id is not in the
     * hierarchy and indexOf returns -1. Passing false makes indexOf compare with equals rather
     * than identity.
     */
    private int getMemberRoleRank(ClanMemberData memberData) {
        if (memberData == null) {
            return UNKNOWN_MEMBER_ROLE_RANK;
        }

        ClanRole role = memberData.getRole();
        if (role == null) {
            return UNKNOWN_MEMBER_ROLE_RANK;
        }

        GameData gameData = GameData.get();
        if (gameData == null
            || gameData.getClansGameData() == null
            || gameData.getClansGameData().getRolesGameData() == null) {
            return role.ordinal();
        }

        int configuredRank = gameData.getClansGameData().getRolesGameData().getHierarchy().indexOf(role.getRoleId(), false);
        return configuredRank >= 0 ? configuredRank : role.ordinal();
    }

    private static String getComparableMemberPower(ClanMemberData memberData) {
        if (memberData == null) {
            return DEFAULT_MEMBER_POWER;
        }

        String power = memberData.getPower();
        if (power == null || power.isEmpty()) {
            return DEFAULT_MEMBER_POWER;
        }

        return power;
    }

    /**
     * Header card: a bordered squircle with a gradient background actor, the clan flag on the left
     * and a two-column grid of info labels on the right.
     */
    public static class ClanInfoSegment extends BorderedTable implements IDataContainer<ClanInfoWidgetData> {

        private ILabel clanNameLabel;
        private SpineLabelWidget powerWidget;
        private ILabel memberCountLabel;
        private ILabel serverNameLabel;
        private ILabel tierLabel;
        private final ClanFlagWidget flagWidget;
        private ILabel tagLabel;

        public ClanInfoSegment() {
            OwnClanPageHeaderBackground headerBackgroundGradient = new OwnClanPageHeaderBackground();
            this.set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#5c7070")),
                Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a"))
            );
            // Added as a plain actor rather than a cell, so the gradient takes no layout space.
            addActor(headerBackgroundGradient);
            setPressedScale(1f);
            flagWidget = new ClanFlagWidget();
            Table infoSegment = constructInfoSegment();
            pad(20f, 46f, 30f, 38f);
            add(flagWidget).size(254f, 274f).padTop(28f);
            add(infoSegment).growX();


            bringBorderFront();
        }

        private Table constructInfoSegment() {
            Table tierInfoWrapper = constructTierWrapper();
            Table memberCountWrapper = constructMemberCountWrapper();

            serverNameLabel = Labels.make(GameFont.BOLD_20);
            tagLabel = Labels.make(GameFont.STROKED_28);

            Table tagWrapper = new Table();
            tagWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000050")));
            tagWrapper.add(tagLabel).padLeft(20f).padRight(20f).padBottom(5f);

            clanNameLabel = Labels.make(GameFont.STROKED_28);
            clanNameLabel.setEllipsis(true);
            Table clanNameWrapper = new Table();
            clanNameWrapper.padLeft(20f).padRight(20f);
            clanNameWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000050")));
            clanNameWrapper.add(clanNameLabel).width(500f);

            powerWidget = new SpineLabelWidget.Builder()
                .font(GameFont.STROKED_24)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(80)
                .spineScale(0.7f, 25f, 6f)
                .labelPad(0, 30, 0, 0)
                .labelAlignment(Align.center)
                .build();

            powerWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000050")));

            Table infoSegment = new Table();
            infoSegment.padLeft(30f);

            infoSegment.defaults().space(15f).expandX().left();

            // The grid has four rows: server name alone at the right, clan name with power, tag
            // with tier, and member count alone at the right; colspan 2 lets the single items span
            // both columns.
            infoSegment.add(serverNameLabel).expandX().right().colspan(2);
            infoSegment.row();

            infoSegment.add(clanNameWrapper).height(72f);

            infoSegment.add(powerWidget).minWidth(250f).maxWidth(300f).height(72f).padLeft(10f).expandX().right();
            infoSegment.row();

            infoSegment.add(tagWrapper).expandX().left().maxWidth(260f);
            infoSegment.add(tierInfoWrapper).expandX().right().height(72f).padLeft(10f).minWidth(250f);

            infoSegment.row();
            infoSegment.add(memberCountWrapper).minWidth(250f).height(72f).colspan(2).expandX().right();

            return infoSegment;
        }

        private Table constructTierWrapper() {
            tierLabel = Labels.make(GameFont.STROKED_28);
            Image tierCrownIcon = new Image(Resources.getDrawable("ui-clan-tier-icon"), Scaling.fit);
            Table slotImageWrapper = new Table();
            // The icon holder fills the wrapper and is added as a plain actor, so the crown
            // overlays the wrapper; negative pads push it past the top-left edge, and the
            // wrapper's left pad of 70 keeps the label clear of it.
            slotImageWrapper.setFillParent(true);
            slotImageWrapper.add(tierCrownIcon).size(81f, 89f).padLeft(-15f).padTop(-17f).expandX().left();

            Table tierWrapper = new Table();
            tierWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000050")));
            tierWrapper.padLeft(70f).padRight(33f);

            tierWrapper.add(tierLabel).padBottom(5f);
            tierWrapper.addActor(slotImageWrapper);

            return tierWrapper;
        }

        private Table constructMemberCountWrapper() {
            Image membersIcon = new Image(Resources.getDrawable("ui-clan-members-icon"), Scaling.fit);
            Table slotImageWrapper = new Table();
            slotImageWrapper.setFillParent(true);
            // Same overlay as the tier wrapper: negative pads shift the icon outward, and the
            // wrapper's left pad of 100 makes room for it.
            slotImageWrapper.add(membersIcon).size(77f, 74f).padLeft(-12f).padTop(-5f).expandX().left();

            memberCountLabel = Labels.make(GameFont.STROKED_24);
            Table memberCountWrapper = new Table();
            memberCountWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000050")));
            memberCountWrapper.padLeft(100f).padRight(33f);
            memberCountWrapper.add(memberCountLabel);
            memberCountWrapper.addActor(slotImageWrapper);
            return memberCountWrapper;
        }

        @Override
        public void setEmpty() {
            flagWidget.setEmpty();
            clanNameLabel.setText("");
            serverNameLabel.setText("");
            memberCountLabel.setText("");
            tierLabel.setText("");
            powerWidget.setText("");
            tagLabel.setText("");
        }

        @Override
        public void setData(ClanInfoWidgetData clanInfoWidgetData) {
            // Clears first, so a null argument leaves every label blank and the flag empty.
            setEmpty();
            if (clanInfoWidgetData == null) {
                return;
            }
            flagWidget.setClanFlagData(clanInfoWidgetData.getClanFlagData());
            clanNameLabel.setText(clanInfoWidgetData.getClanName());
            // Joins the current count, a slash and the max count, for example 12 and 30 give
            // 12/30.
            memberCountLabel.setText(MiscUtils.append(clanInfoWidgetData.getCurrentMemberCount(), "/", clanInfoWidgetData.getMaxMemberCount()));
            ClanTierData clanTierData = clanInfoWidgetData.getTier();
            // Without tier data the tier label stays blank from setEmpty.
            if (clanTierData != null) {
                Localization localization = API.get(Localization.class);

                tierLabel.setText(localization.getTranslatedKey(clanTierData.getTitleKey()));
                tierLabel.setColor(clanTierData.getTitleColor());
            }
            serverNameLabel.setText(clanInfoWidgetData.getNamespaceId());
            powerWidget.setText(clanInfoWidgetData.getPower());
            tagLabel.setText(ClanTagUtils.formatDisplay(clanInfoWidgetData.getClanTagData().getTag()));
            tagLabel.setColor(clanInfoWidgetData.getClanTagData().getColor());
        }
    }
}
