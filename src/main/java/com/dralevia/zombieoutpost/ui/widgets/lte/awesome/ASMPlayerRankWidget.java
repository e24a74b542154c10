/*
 * Renders one leaderboard row as a pressable table, with a place badge, the player's avatar, a
 * column for name, online state and title, and a tinted points segment on the right. The
 * constructor lays out the cells once. setData then fills each part from an ILeaderboardPlayerData
 * and ends with setPlace, which either puts a first-place icon in the badge cell or restores the
 * numbered circle. A border overlay is created hidden, setBorder or setOwnView shows it, and
 * hideBorder hides it again.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASMPlayerRankWidget extends PressableTable {

    private static final Logger log = LoggerFactory.getLogger(ASMPlayerRankWidget.class);

    private TitleWidget titleWidget;
    private Image pointsIcon;
    private ILabel pointsAmountLabel;

    /**
     * Last record passed to setData and returned unchanged by getData; it is null until setData is
     * first called.
     */
    private ILeaderboardPlayerData<?> data;
    private OnlineWidget onlineWidget;

    private Image borderImg;

    public ILeaderboardPlayerData<?> getData() {
        return data;
    }

    public PlayerAvatarWidget getAvatarWidget() {
        return avatarWidget;
    }

    /**
     * Gives access to the first cell of the row so its actor can be swapped; any later setPlace
     * call replaces the actor again.
     */
    public Cell<?> getPlaceCell() {
        return placeCell;
    }

    public ILabel getPlaceLabel() {
        return placeLabel;
    }

    protected final PlayerAvatarWidget avatarWidget;

    protected Label playerNameLabel;

    protected final ILabel placeLabel;

    private final Table border;

    protected final Cell<?> placeCell;
    private final Table placeLabelCircleContainer;

    protected PressableTable progressSegment;

    public ASMPlayerRankWidget() {
        // A pressed scale of 1 keeps the whole row from shrinking on touch, while the points
        // segment scales to 0.95 on its own.
        setPressedScale(1f);
        // This starting background is replaced by a tinted SQUIRCLE_25 drawable as soon as
        // setBackgroundColor runs through setData or setOwnView.
        setBackground(Squircle.SQUIRCLE_35.getDrawable());

        left();

        this.avatarWidget = new PlayerAvatarWidget();



        Table infoTable = new Table();

        // ---------------------- Left Info Table --------------------------
        constructInfoLabels(infoTable);

        this.placeLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        this.placeLabel.setAlignment(Align.center);

        // The border is added as a free actor, not a cell, so setFillParent lets it cover the
        // whole row without taking a slot in the layout.
        this.border = constructBorderWrapper();
        this.border.setVisible(false);



        // An empty cell reserves the 130-unit badge slot at the left; its actor is set further
        // down and replaced later by setPlace.
        this.placeCell = add().size(130).padLeft(18);

        add(this.avatarWidget).size(140).spaceLeft(15);
        add(infoTable).spaceLeft(35).expandY();

        // The border is added before the progress segment, so the segment ends up above it in draw
        // order until setBorder raises the border again.
        addActor(this.border);

        placeLabelCircleContainer = new Table();
        placeLabelCircleContainer.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#75706B80")));
        placeLabelCircleContainer.add(placeLabel).growX().padBottom(7);
        placeCell.setActor(placeLabelCircleContainer);

        // ---------------------- Right Value Segment Table --------------------------
        this.progressSegment = constructProgressSegment();

        // expandX with right pins the 257-wide points segment to the right edge, and growY
        // stretches it to the full row height.
        add(this.progressSegment).expandX().right().growY().width(257);
    }

    private Table constructBorderWrapper() {
        Table table = new Table();
        this.borderImg = new Image(Resources.getDrawable("ui-white-squircle-border-thick-25"));

        // The overlay covers the whole row, so touch is disabled to keep presses going to the row
        // beneath it.
        table.setTouchable(Touchable.disabled);
        // A padding of -1 lets the border image overhang the row by one unit on each side, so it
        // covers the background's edge.
        table.pad(-1);
        table.add(borderImg).grow();
        table.setFillParent(true);

        return table;
    }

    private PressableTable constructProgressSegment() {
        Table pointsTable = makePointsWidget();

        PressableTable segmentTable = new PressableTable();
        // The segment is its own pressable table, so it can shrink to 0.95 on press independently
        // of the row.
        segmentTable.setPressedScale(0.95f);
        segmentTable.setBackground(Squircle.SQUIRCLE_25_RIGHT.getDrawable(Color.valueOf("#769875")));
        segmentTable.add(pointsTable);

        return segmentTable;
    }

    private Table makePointsWidget() {
        pointsAmountLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#534e49"));

        this.pointsIcon = new Image();
        this.pointsIcon.setScaling(Scaling.fit);
        // pointsIcon must exist before this call, because updatePointsIcon writes its drawable.
        updatePointsIcon();


        Table table = new Table();
        table.add(this.pointsIcon);
        table.add(this.pointsAmountLabel).spaceLeft(15);

        return table;
    }

    /**
     * Background for every place except first; it is protected so a subclass can return another
     * colour.
     */
    protected Color getDefaultBackgroundColor() {
        return Color.valueOf("#bebab7");
    }

    /**
     * Example: place 1 gets the gold background and the first-place icon, while places 2 or 0 get
     * the default background and a number in the circle.
     */
    public void setPlace(int place) {
        if (place == 1) {
            setBackgroundColor(Color.valueOf("#ffbb4b"));
            setImageForFirstPlace();
        } else {
            setBackgroundColor(getDefaultBackgroundColor());
            setPlaceText(place);
        }
    }

    protected void setPlaceText(int place) {
        // The circle goes back into the cell first, because an earlier setPlace(1) may have
        // replaced it with the icon image.
        placeCell.setActor(placeLabelCircleContainer);

        Resources resources = API.get(Resources.class);

        // Zero shows the literal text "0" in the smaller 28 font and returns early.
        if (place == 0) {
            placeLabel.setText("0");
            Label.LabelStyle labelStyle = resources.getLabelStyle(GameFont.STROKED_28.getFontName());
            placeLabel.setStyle(labelStyle);
            return;
        }
        placeLabel.setText(place);
        // Places with three or more digits use the 28 font so they fit the circle; for example,
        // 150 uses 28 and 42 uses 36.
        Label.LabelStyle style = place > 99 ? resources.getLabelStyle(GameFont.STROKED_28.getFontName()) : resources.getLabelStyle(GameFont.STROKED_36.getFontName());
        placeLabel.setStyle(style);
    }

    protected void constructInfoLabels(Table infoTable) {
        playerNameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#534e49"));
        playerNameLabel.setAlignment(Align.left);

        titleWidget = new TitleWidget(GameFont.STROKED_22);
        onlineWidget = new OnlineWidget();

        Table nameRow = new Table();
        nameRow.add(playerNameLabel).height(50).growX();
        nameRow.add(onlineWidget).size(40).spaceLeft(10);

        // These defaults make every later cell expand horizontally and hug the left edge.
        infoTable.left().defaults().expandX().left();

        infoTable.add(nameRow);
        infoTable.row();
        infoTable.add(titleWidget).height(70).growX().expandX().left().spaceTop(10);
    }

    /**
     * data and its getPlayerGeneralData result are used without null checks, so both must be
     * non-null.
     */
    public void setData(ILeaderboardPlayerData<?> data) {
        this.data = data;
        titleWidget.setData(data.getPlayerGeneralData().getTitleName());

        this.updatePointsIcon();
        // The raw points string is shortened by BigNumber.getFriendlyString; setPoints can later
        // overwrite it with any text as given.
        this.pointsAmountLabel.setText(BigNumber.getFriendlyString(data.getPointsString()));

        PlayerGeneralData playerGeneralData = data.getPlayerGeneralData();


        avatarWidget.setData(playerGeneralData);

        setUsername(playerGeneralData.getUsername());

        setPlace(data.getRank());

        onlineWidget.setData(playerGeneralData.getUserId());
    }

    public void setPoints(CharSequence points) {
        pointsAmountLabel.setText(points);
    }

    public void setBackgroundColor(Color color) {
        setBackground(Squircle.SQUIRCLE_25.getDrawable(color));
    }

    public void setOwnView() {
        // Used for the viewer's own row, which gets both a tinted background and a visible tinted
        // border.
        this.setBackgroundColor(Color.valueOf("#e0b799"));
        this.setBorder(Color.valueOf("#9e7c63"));
    }

    public void setUsername(String username) {
        playerNameLabel.setText(username);
    }

    public void setBorder(Color color) {
        border.setVisible(true);
        borderImg.setDrawable(Resources.getDrawable("ui-white-squircle-border-thick-25", color));

        // A z-index beyond the child count moves the border to the last child, so it draws above
        // the progress segment that the constructor added after it.
        border.setZIndex(1000);
    }

    public void hideBorder() {
        border.setVisible(false);
    }

    protected void setImageForFirstPlace() {
        Image image = new Image(Resources.getDrawable("ui-arena-1-icon"));
        image.setScaling(Scaling.fit);
        placeCell.setActor(image);
    }

    /**
     * If the region cannot be loaded, the icon is cleared and the error logged, so the row still
     * builds without an icon.
     */
    private void updatePointsIcon() {
        try {
            final String regionName = "asm/ui-asm-points-mini-icon";
            pointsIcon.setDrawable(Resources.getDrawable(regionName));
        } catch (Exception e) {
            pointsIcon.setDrawable(null);
            log.error("Failed to load icon " + "asm/ui-asm-points-mini-icon", e);
        }

    }
}
