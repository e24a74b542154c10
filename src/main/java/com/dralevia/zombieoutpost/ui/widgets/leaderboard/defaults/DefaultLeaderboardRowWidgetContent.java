/*
 * Builds one leaderboard row as a horizontal table with five cells: a rank cell, a vertical
 * separator, an avatar, an info column (username, online indicator, title) and a points cell.
 * setData fills the cells from one player's data, and setStyle applies a Style's drawables and
 * colours. Style instances are parsed from XML attributes and cached by the hash of the raw
 * attribute strings. setRegularView reads the stored style, so a non-null Style must be set before
 * setData receives a rank outside 1 to 3.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Objects;

public class DefaultLeaderboardRowWidgetContent extends BorderedTable {
    private static final float TITLE_HEIGHT = 60f;
    private static final float TITLE_TOP_SPACE = 8f;

    private static final GameFont TITLE_FONT = GameFont.STROKED_20;

    private final ILabel rankLabel;
    /**
     * Assigned by initUsernameLabel during construction, so a subclass can supply its own label,
     * but it must be non-null before constructInfoSegment adds it.
     */
    protected ILabel usernameLabel;

    protected ILabel pointsValueLabel;
    private final Table rankWrapper;
    private final PlayerAvatarWidget avatarWidget;
    private final Table progressSegment;

    private final Image separator;
    /**
     * Not final because constructInfoSegment assigns this field and titleWidget while the
     * constructor runs.
     */
    private OnlineWidget onlineWidget;
    private TitleWidget titleWidget;

    private Style style;

    public PlayerAvatarWidget getAvatarWidget() {
        return avatarWidget;
    }

    public Table getProgressSegment() {
        return progressSegment;
    }

    /**
     * The overridable init hooks run from here, before any subclass field initializers, so an
     * override must not rely on its own class's fields.
     */
    public DefaultLeaderboardRowWidgetContent() {
        rankLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        rankWrapper = new Table();
        rankWrapper.add(rankLabel).padBottom(10);
        separator = new Image(Resources.getDrawable("ui-vertical-line-10"));

        avatarWidget = new PlayerAvatarWidget();
        Table infoSegment = constructInfoSegment();
        progressSegment = constructProgressSegment();

        // Every cell gets 40 units of spacing by default; the progress cell narrows its own
        // spacing to 30.
        padLeft(45).defaults().space(40);

        setPressedScale(.98f);

        add(rankWrapper).size(136);
        // Stretches to the row's height, minus 10 at the top and bottom, at a fixed width of 10.
        add(separator).growY().padTop(10).padBottom(10).width(10);
        add(avatarWidget).size(140, 140);
        // Takes all leftover width, which pushes the progress cell to the right edge.
        add(infoSegment).expandX().left();
        add(progressSegment).width(250).growY().space(30);
    }

    private Table constructInfoSegment() {
        initUsernameLabel();
        titleWidget = new TitleWidget(TITLE_FONT);
        onlineWidget = new OnlineWidget();

        Table usernameTable = new Table();
        usernameTable.add(usernameLabel).growX();
        // The username grows into the width the 40-unit online indicator leaves, and the ellipsis
        // set in initUsernameLabel cuts off long names.
        usernameTable.add(onlineWidget).size(40).spaceLeft(10);

        Table infoSegment = new Table();
        infoSegment.left().defaults().expandX().left();
        infoSegment.add(usernameTable).expandX().left();
        infoSegment.row();
        // Title sits on its own row at a fixed height of 60, 8 units below the username.
        infoSegment.add(titleWidget).height(TITLE_HEIGHT).expandX().left().spaceTop(TITLE_TOP_SPACE);

        return infoSegment;
    }

    protected void initUsernameLabel() {
        usernameLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor());
        usernameLabel.setAlignment(Align.left);
        usernameLabel.setEllipsis(true);
    }

    protected void initPointsValueLabel() {
        pointsValueLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor());
        pointsValueLabel.setAlignment(Align.left);
    }

    /**
     * Calls initPointsValueLabel first so the label exists before it is added; the right-rounded
     * squircle background is later tinted through setProgressWrapperColor.
     */
    public Table constructProgressSegment() {
        initPointsValueLabel();

        Table progressSegment = new Table();
        progressSegment.setBackground(Squircle.SQUIRCLE_35_RIGHT.getDrawable());
        progressSegment.add(pointsValueLabel);

        return progressSegment;
    }

    public void setRankWrapperDrawable(Drawable drawable) {
        rankWrapper.setBackground(drawable);
    }

    // Top three ranks show an icon instead of the rank number
    private void setSpecialView(int position) {
        // Builds the icon name from the rank, for example rank 2 gives "ui-arena-2-icon", and
        // replaces the style's rank background until setRegularView restores it.
        rankWrapper.setBackground(Resources.getDrawable("ui-arena-" + position + "-icon"));
        rankLabel.setVisible(false);
    }

    /**
     * Restores the style's rank drawable, because a reused row may still show a top-three icon
     * from earlier data.
     */
    private void setRegularView(int position) {
        setRankWrapperDrawable(style.getRankWrapperDrawable());
        setRank(position);

        rankLabel.setVisible(true);
    }

    public void setProgressWrapperColor(Color color) {
        // Sets the colour of the progress table, which scene2d applies when drawing its
        // background.
        progressSegment.setColor(color);
    }

    public void setSeparatorColor(Color color) {
        separator.setColor(color);
    }

    private void setLabelsColor(Color labelColor) {
        usernameLabel.setColor(labelColor);
        pointsValueLabel.setColor(labelColor);
    }

    /**
     * Ranks 1 to 3 get the icon view; every other value, including 0 or a negative rank, shows the
     * number.
     */
    public void setData(ILeaderboardPlayerData<?> data) {
        setPoints(data);
        titleWidget.setData(data.getPlayerGeneralData().getTitleName());

        avatarWidget.setData(data.getPlayerGeneralData());

        usernameLabel.setText(data.getPlayerGeneralData().getUsername());

        onlineWidget.setData(data.getPlayerGeneralData().getUserId());

        if (data.getRank() >= 1 && data.getRank() <= 3) {
            setSpecialView(data.getRank());
        } else {
            setRegularView(data.getRank());
        }
    }

    public void setPoints(ILeaderboardPlayerData<?> data) {
        // Passes the points string through BigNumber.getFriendlyString before displaying it.
        setPoints(BigNumber.getFriendlyString(data.getPointsString()));
    }

    public void setPoints(CharSequence value) {
        pointsValueLabel.setText(value);
    }

    public void setRank(int rankValue) {
        this.rankLabel.setText(rankValue);
    }

    /**
     * A null style is still stored, but it returns before any widget changes, so the row keeps
     * whatever look was applied last.
     */
    public void setStyle(Style style) {
        this.style = style;

        if (style == null) return;

        setRankWrapperDrawable(style.getRankWrapperDrawable());
        setBackground(style.getBackgroundDrawable());
        setBorderDrawable(style.getBorderDrawable());
        setProgressWrapperColor(style.getProgressWrapperColor());
        setSeparatorColor(style.getSeparatorColor());
        setLabelsColor(style.getLabelColor());
    }

    /**
     * readFrom hands out shared cached instances, so calling a setter on one changes every row
     * that received it.
     */
    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public static class Style {
        private String rankWrapperDrawablePath;
        private Color rankWrapperColor = Color.WHITE;
        private String backgroundDrawablePath;
        private Color backgroundColor = Color.WHITE;
        private String borderDrawablePath;
        /**
         * progressWrapperColor and separatorColor start as null on a new Style; readFrom always
         * fills all six colours.
         */
        private Color borderColor = Color.WHITE, progressWrapperColor, separatorColor, labelColor = ColorLibrary.WHITE.getColor();

        // Styles keyed by the hash of their raw attribute values
        private static final IntMap<Style> styleCache = new IntMap<>();

        /**
         * Each missing attribute falls back to a default; only borderDrawable defaults to null,
         * which leaves the row without a border drawable.
         */
        public static Style readFrom(XmlReader.Element widgetEl) {
            String rankWrapperDrawablePath = widgetEl.getAttribute("rankWrapperDrawable", "ui-white-circle");
            String backgroundDrawablePath = widgetEl.getAttribute("backgroundDrawable", Squircle.SQUIRCLE_35.getRegionName());
            String borderDrawablePath = widgetEl.getAttribute("borderDrawable", null);

            String rankWrapperColor = widgetEl.getAttribute("rankWrapperColor", "#ffffff");
            String backgroundColor = widgetEl.getAttribute("backgroundColor", "#ffffff");
            String borderColor = widgetEl.getAttribute("borderColor", "#ffffff");
            String progressWrapperColor = widgetEl.getAttribute("progressWrapperColor", "#ffffff");
            String separatorColor = widgetEl.getAttribute("separatorColor", "#ffffff");
            String labelColor = widgetEl.getAttribute("labelColor", ColorLibrary.WHITE.getColor().toString());

            // The key is built from the nine raw strings before any parsing, so elements with
            // identical attributes map to one Style.
            int hashCode = Objects.hash(rankWrapperDrawablePath, backgroundDrawablePath, borderDrawablePath,
                    rankWrapperColor, backgroundColor, borderColor, progressWrapperColor, separatorColor, labelColor);

            if (styleCache.containsKey(hashCode)) {
                return styleCache.get(hashCode);
            } else {
                Style style = new Style();

                style.rankWrapperDrawablePath = rankWrapperDrawablePath;
                style.backgroundDrawablePath = backgroundDrawablePath;
                style.borderDrawablePath = borderDrawablePath;

                // Color.valueOf parses hex with or without a leading '#', for example "#ffffff"
                // gives opaque white; the labelColor default uses Color.toString's 8-digit form.
                style.rankWrapperColor = Color.valueOf(rankWrapperColor);
                style.backgroundColor = Color.valueOf(backgroundColor);
                style.borderColor = Color.valueOf(borderColor);
                style.progressWrapperColor = Color.valueOf(progressWrapperColor);
                style.separatorColor = Color.valueOf(separatorColor);
                style.labelColor = Color.valueOf(labelColor);

                // Nothing in this class removes entries, so cached styles stay for the life of the
                // process.
                styleCache.put(hashCode, style);

                return style;
            }
        }

        public Drawable getRankWrapperDrawable() {
            // A Style made by new rather than readFrom has every path null, so each getter returns
            // null until a path is set.
            if (rankWrapperDrawablePath == null) return null;
            return Resources.getDrawable(rankWrapperDrawablePath, rankWrapperColor);
        }

        public Drawable getBackgroundDrawable() {
            if (backgroundDrawablePath == null) return null;
            return Resources.getDrawable(backgroundDrawablePath, backgroundColor);
        }

        public Drawable getBorderDrawable() {
            if (borderDrawablePath == null) return null;
            return Resources.getDrawable(borderDrawablePath, borderColor);
        }
    }
}
