/*
 * Builds the header block of the player's own clan page and keeps it in step with the clan's data.
 * The constructor puts layered decoration actors behind three laid-out parts: a name and tag box
 * on the left, the clan flag in the middle, and a column of tier, member and power badges on the
 * right, along with a bottom line row. It registers itself for OwnClanDataUpdatedEvent, and each
 * event is routed through update. Update fills every widget, or blanks them all through setEmpty
 * when the data is null. The edit buttons show only when role permissions allow it and
 * setHideEditButtons has not suppressed them.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.clans.ClanTagUtils;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidget;
import com.dralevia.zombieoutpost.clans.widgets.ClanTierWidgetData;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;

public class OwnClanInfoHeaderContent extends Table implements EventListener {

    public static final float HEIGHT = 502f;
    private static final String BOTTOM_LINE_DRAWABLE = "ui-clan-versus-bottom-line";
    /**
     * Fixed width of the line image to the right of the crack; the left image grows, so the crack
     * always sits 400 units in from the row's right edge.
     */
    private static final float BOTTOM_LINE_RIGHT_WIDTH = 400f;

    /**
     * One reusable data object: update overwrites its tier id and hands it to tierTitleWidget
     * again, instead of building new data on each update.
     */
    private final ClanTierWidgetData tierTitleData = new ClanTierWidgetData();

    private ILabel clanNameLabel;
    private ILabel clanTagLabel;
    private ClanFlagWidget clanFlagWidget;
    private ClanTierWidget tierTitleWidget;
    private ILabel membersCountLabel;
    private ILabel powerLabel;
    private IconButton titleChangeButton;
    private IconButton flagChangeButton;
    private Image bottomCrackImage;
    /**
     * Set through setHideEditButtons and read by update; while true, update keeps both edit
     * buttons hidden whatever the player's permissions.
     */
    private boolean hideEditButtons;

    public OwnClanInfoHeaderContent() {

        OwnClanPageHeaderBackground bg = new OwnClanPageHeaderBackground();

        // The construct methods run before anything is placed because they also assign the label,
        // widget and button fields that update and setEmpty use later.
        Table decorations = constructHeaderDecorations();

        Table bottomLine = constructBottomCrackRow();

        Table clanInfoLabelSegment = constructNameSegment();

        Table flagSegment = constructFlagSegment();

        Table infoSegment = constructInfoSegment();

        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#5c7070")));

        // The background and decorations are added as free actors before any cell content, so they
        // are drawn first and sit under the laid-out segments.
        addActor(bg);
        addActor(decorations);

        // The negative bottom pad lets the bottom line row hang 9 units below the header's lower
        // edge.
        UIUtils.wrap(bottomLine, this).growX().bottom().padBottom(-9f);
        UIUtils.wrap(flagSegment, this).top().padTop(7f);
        // The name box and the info column share one row and both expand; the name box is pinned
        // bottom-left, 135 up and 70 in, and the info column bottom-right, 50 up and 62 in.
        add(clanInfoLabelSegment).height(171f).expand().bottom().padBottom(135f).left().padLeft(70f);
        add(infoSegment).expand().bottom().padBottom(50f).right().padRight(62f);

        // Registered last, after every field is assigned, so an incoming event reaches update only
        // once all widgets exist.
        API.get(EventModule.class).registerEventListener(this);
    }

    private Table constructBottomCrackRow() {
        // Starts without a drawable; setBottomCrackAsset fills or clears it later.
        bottomCrackImage = new Image();

        Image rightImage0 = new Image(Resources.getDrawable(BOTTOM_LINE_DRAWABLE));
        Image rightImage1 = new Image(Resources.getDrawable(BOTTOM_LINE_DRAWABLE));

        Table versusBottomLine = new Table();
        // The left line takes all leftover width, so the row stays continuous whatever the crack
        // image's width.
        versusBottomLine.add(rightImage0).growX().expand().bottom();
        versusBottomLine.add(bottomCrackImage).bottom();
        versusBottomLine.add(rightImage1).width(BOTTOM_LINE_RIGHT_WIDTH).expandY().bottom();
        return versusBottomLine;
    }

    private Table constructNameSegment() {
        titleChangeButton = new IconButton(Resources.getDrawable("ui-character-edit-name-icon"));
        // The click box is padded by 40 so the small icon is easier to hit.
        titleChangeButton.setClickBoxPad(40);
        titleChangeButton.setOnClick(ClansManager::showRenameClanDialog);

        clanNameLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        clanNameLabel.setDynamic(true);
        clanTagLabel = Labels.make(GameFont.STROKED_32, ClanTagData.getDefaultColor());

        Table clanInfoLabelSegment = new Table();
        clanInfoLabelSegment.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000033")));
        clanInfoLabelSegment.pad(5f, 10f, 5f, 10f);
        // Both labels get the same 400 by 60 cell with 15 units between them.
        clanInfoLabelSegment.defaults().width(400f).height(60f).space(15f);
        clanInfoLabelSegment.add(clanNameLabel);
        clanInfoLabelSegment.row();
        clanInfoLabelSegment.add(clanTagLabel);

        // The rename button overlays the box's bottom-right corner instead of taking a cell of its
        // own.
        UIUtils.wrap(titleChangeButton, clanInfoLabelSegment).bottom().right().padRight(5f).padBottom(5f);
        return clanInfoLabelSegment;
    }

    private Table constructFlagSegment() {
        flagChangeButton = new IconButton(Resources.getDrawable("ui-character-edit-name-icon"));
        flagChangeButton.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000033")));
        // The icon sits at the right end of the button as a 60 square, 20 units from the edge.
        flagChangeButton.getIconCell().expandX().right().padRight(20f).size(60f);
        flagChangeButton.setClickBoxPad(40);
        flagChangeButton.setOnClick(ClansManager::showFlagChangeDialog);
        clanFlagWidget = new ClanFlagWidget();

        Table clanFlagSegment = new Table();
        // The button is 200 by 70; the negative right pad of 80 lets it reach past the flag
        // segment's right side, and the 104 bottom pad raises it above the segment's lower edge.
        UIUtils.wrap(flagChangeButton, clanFlagSegment).bottom().right().size(200f, 70f).padBottom(104f).padRight(-80f);
        clanFlagSegment.add(clanFlagWidget).size(454f, 464f);
        return clanFlagSegment;
    }

    private Table constructInfoSegment() {
        Image tierIcon = new Image(Resources.getDrawable("ui-clan-tier-icon"));
        // As a free actor at x -10, the icon reaches 10 units past the badge's left edge and
        // ignores the cell padding.
        tierIcon.setPosition(-10f, 0f);
        tierTitleWidget = new ClanTierWidget(GameFont.STROKED_24);

        // tierTitleSegment
        Table tierTitleSegment = new Table();
        // A scene2d Table passes touches only to its children by default; enabling touch lets a
        // tap anywhere on the badge reach the click listener below.
        tierTitleSegment.setTouchable(Touchable.enabled);
        tierTitleSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000040")));
        tierTitleSegment.addActor(tierIcon);
        // The widget is right-aligned with 25 units of right pad, leaving the left side for the
        // overlaid icon.
        tierTitleSegment.add(tierTitleWidget).pad(10f, 10f, 10f, 25f).expandX().right();

        tierTitleSegment.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ClansManager.showClanTiersInfoDialog();
            }
        });

        // total members segment
        Image membersIcon = new Image(Resources.getDrawable("ui-clan-members-icon"));
        membersIcon.setPosition(-10f, 0f);
        membersCountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        Table totalMembersSegment = new Table();
        totalMembersSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000040")));
        totalMembersSegment.addActor(membersIcon);
        totalMembersSegment.add(membersCountLabel).pad(10f, 10f, 10f, 25f).expandX().right();

        // The power badge uses a Spine icon drawn with GameUI's shared skeleton renderer instead
        // of a static image.
        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("ui-power-icon");
        spineActor.addAnimation("idle-static", false);
        spineActor.setSpineScale(0.8f, 40, 0);

        powerLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        Table powerPointsSegment = new Table();
        powerPointsSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000040")));
        powerPointsSegment.addActor(spineActor);
        powerPointsSegment.add(powerLabel).pad(10f, 10f, 10f, 25f).expandX().right();

        Table info = new Table();
        // All three badges share a 300 width and stand 30 units apart.
        info.defaults().space(30f).width(300f);
        info.add(tierTitleSegment);
        info.row();
        info.add(totalMembersSegment);
        info.row();
        info.add(powerPointsSegment);

        return info;
    }

    private Table constructHeaderDecorations() {
        Image topPanelBackground = new Image();

        Image headerBackgroundOverlayTemp = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000020")));
        // ribbons left
        Image ribbonImage0 = new Image(Resources.getDrawable("ui-clan-bg-ribbon"));
        Image ribbonImage1 = new Image(Resources.getDrawable("ui-clan-bg-ribbon"));
        ribbonImage1.setScaleX(-1f);

        Image ribbonImage2 = new Image(Resources.getDrawable("ui-clan-bg-ribbon"));
        Image ribbonImage3 = new Image(Resources.getDrawable("ui-clan-bg-ribbon"));
        ribbonImage3.setScaleX(-1f);

        Table leftRibbonSegment = new Table();
        // Left group: a tall 49 by 414 ribbon at the edge, and a short mirrored 72 by 207 one
        // pushed right that overhangs by 36 units.
        leftRibbonSegment.add(ribbonImage0).size(49f, 414f);
        leftRibbonSegment.add(ribbonImage1).expand().right().top().padRight(-36f).size(72f, 207f);

        Table rightRibbonSegment = new Table();
        rightRibbonSegment.add(ribbonImage2).size(72f, 207f).expand().left().top();
        // The right group mirrors the left: the short ribbon comes first, and the tall mirrored
        // one sits at the far right with a 49 unit overhang.
        rightRibbonSegment.add(ribbonImage3).expand().right().top().padRight(-49f).size(49f, 414f);

        Table ribbonsSegment = new Table();
        ribbonsSegment.setFillParent(true);
        // Both groups fill the parent, split the width, keep at least 300 units apart and hang
        // from the top.
        ribbonsSegment.defaults().space(300f).growX().expandY().top();
        ribbonsSegment.add(leftRibbonSegment);
        ribbonsSegment.add(rightRibbonSegment);

        Image flagLeft = new Image(Resources.getDrawable("ui-clan-decor-flag"));
        Image flagRight = new Image(Resources.getDrawable("ui-clan-decor-flag"));

        Table flagsSegment = new Table();
        flagsSegment.defaults().size(294f, 178f).space(200f);
        flagsSegment.setFillParent(true);
        // A negative top pad of 15 raises each decor flag slightly above the top edge.
        flagsSegment.add(flagLeft).expand().top().padTop(-15f);
        flagsSegment.add(flagRight).expand().top().padTop(-15f);

        Table decorationsElement = new Table();
        decorationsElement.setFillParent(true);
        // The top cell is 270 high; the overlay image below it grows into all the remaining
        // height.
        decorationsElement.add(topPanelBackground).growX().height(270f);
        decorationsElement.row();
        decorationsElement.add(headerBackgroundOverlayTemp).grow();

        decorationsElement.addActor(ribbonsSegment);
        decorationsElement.addActor(flagsSegment);


        return decorationsElement;
    }

    /**
     * A null or empty name clears the crack, leaving the row as just the two line images.
     */
    public void setBottomCrackAsset(final String assetName) {
        if (assetName != null && !assetName.isEmpty()) {
            bottomCrackImage.setDrawable(Resources.getDrawable(assetName));
        } else {
            bottomCrackImage.setDrawable(null);
        }
    }

    /**
     * Fills every widget from one ClanData, or blanks the header through setEmpty for null. A
     * missing title becomes an empty string, a missing flag empties the flag widget, a missing
     * tier passes a null tier id, and a null power shows "0".
     */
    public void update(ClanData clanData) {
        if (clanData == null) {
            setEmpty();
            return;
        }
        clanNameLabel.setText(clanData.getTitle() == null ? "" : clanData.getTitle());
        clanTagLabel.setText(ClanTagUtils.formatDisplay(clanData.getTag()));
        clanTagLabel.setColor(clanData.getClanTagData().getColor());

        if (clanData.getClanFlagData() != null) {
            clanFlagWidget.setClanFlagData(clanData.getClanFlagData());
        } else {
            clanFlagWidget.setEmpty();
        }

        final ClanTierData tier = clanData.getTier();
        tierTitleData.setTierId(tier == null ? null : tier.getId());
        tierTitleWidget.setData(tierTitleData);
        // The member cap is read from ClansManager rather than from clanData.
        final int totalAllowedCount = ClansManager.getClanMaxMemberCount();

        membersCountLabel.setText(MiscUtils.append(clanData.getCurrentMemberCount(), "/", totalAllowedCount));
        powerLabel.setText(clanData.getPower() == null ? "0" : clanData.getPower());

        // Visibility is recomputed on each update: a button shows only while editing is not
        // suppressed and the role has the matching permission, so a role change takes effect on
        // the next update.
        titleChangeButton.setVisible(!hideEditButtons && ClansRoleManager.hasChangeClanNamePermission());
        flagChangeButton.setVisible(!hideEditButtons && ClansRoleManager.hasChangeClanFlagPermission());
    }

    @EventHandler
    public void onOwnClanDataUpdated(final OwnClanDataUpdatedEvent event) {
        // A null event is treated like missing clan data and blanks the header.
        update(event == null ? null : event.getClanData());
    }

    /**
     * Blanks all texts and the flag and tier widgets, and hides both edit buttons whatever the
     * permissions.
     */
    private void setEmpty() {
        clanNameLabel.setText("");
        clanTagLabel.setText("");
        clanFlagWidget.setEmpty();
        tierTitleWidget.setEmpty();
        membersCountLabel.setText("");
        powerLabel.setText("");
        titleChangeButton.setVisible(false);
        flagChangeButton.setVisible(false);
    }

    /**
     * Hiding takes effect at once; clearing the flag does not show the buttons again until the
     * next update rechecks permissions.
     */
    public void setHideEditButtons(final boolean hide) {
        hideEditButtons = hide;
        if (hide) {
            titleChangeButton.setVisible(false);
            flagChangeButton.setVisible(false);
        }
    }
}
