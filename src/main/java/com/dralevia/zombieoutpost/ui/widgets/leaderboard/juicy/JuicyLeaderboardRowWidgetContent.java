/*
 * Builds the visible content of one leaderboard row and fills it from player data. The constructor
 * lays out four cells from left to right: a rank area, the avatar, a column with the name, online
 * marker and title, and a points pill. setData pushes each field to its sub-widget and then picks
 * the rank view. Ranks 1 to 3 show an icon on a fixed background; all other ranks show the number
 * on the style's wrapper colour. The style is read from XML and cached for each attribute pair,
 * and it also supplies the row background.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.juicy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.OnlineWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.TitleWidget;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.Objects;

public class JuicyLeaderboardRowWidgetContent extends PressableTable {

    private static final float TITLE_HEIGHT = 60f;
    private static final float TITLE_TOP_SPACE = 8f;
    private static final GameFont TITLE_FONT = GameFont.STROKED_20;

    @Getter
    private final Table progressSegment;
    @Getter
    protected Image pointsIcon;
    protected ILabel usernameLabel;
    protected ILabel pointsValueLabel;
    private final ILabel rankLabel;
    private final Table rankLabelContent;
    private final Image rankIcon;
    private final Table rankIconContent;
    private final Container<Table> rankInfoContainer;
    @Getter
    private final PlayerAvatarWidget avatarWidget;
    private OnlineWidget onlineWidget;
    private TitleWidget titleWidget;
    private Style style;
    /**
     * True for the local player's row; it replaces the backgrounds that ranks 1 to 3 would
     * otherwise get.
     */
    private final boolean isOwn;

    public JuicyLeaderboardRowWidgetContent(boolean isPlayer) {
        isOwn = isPlayer;
        rankLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        rankLabelContent = new Table();
        rankLabelContent.add(rankLabel);

        rankIcon = new Image();
        rankIcon.setScaling(Scaling.fit);
        rankIconContent = new Table();
        // The icon is boxed at 136 and fit-scaled, so it keeps its aspect ratio inside that
        // square.
        rankIconContent.add(rankIcon).size(136);

        rankInfoContainer = new Container<>();
        // fill stretches whichever rank table is current, icon or label, to the container's full
        // size.
        rankInfoContainer.fill();
        avatarWidget = new PlayerAvatarWidget();
        Table infoSegment = constructInfoSegment();
        progressSegment = constructProgressSegment();

        // Padding is top 10, left 13, bottom 24, right 50. Cells are 40 apart unless a cell sets
        // its own spacing.
        pad(10, 13, 24, 50).defaults().space(40);
        setPressedScale(0.98f);

        add(rankInfoContainer).growY().width(212);
        add(avatarWidget).size(140, 140);
        add(infoSegment).expandX().left();
        // This cell holds the wrapper returned by constructProgressSegment and uses a gap of 30
        // instead of the default 40.
        add(progressSegment).width(250).growY().space(30);
    }

    private Table constructInfoSegment() {
        initUsernameLabel();
        titleWidget = new TitleWidget(TITLE_FONT);
        onlineWidget = new OnlineWidget();

        Table nameOnlineRow = new Table();
        nameOnlineRow.add(usernameLabel).growX();
        // The name cell grows and the label uses an ellipsis, so a long name is cut short instead
        // of widening the row.
        nameOnlineRow.add(onlineWidget).size(40).spaceLeft(10);

        Table infoSegment = new Table();
        infoSegment.left().defaults().expandX().left();
        infoSegment.add(nameOnlineRow).expandX().left();
        infoSegment.row();
        infoSegment.add(titleWidget).height(TITLE_HEIGHT).expandX().left().spaceTop(TITLE_TOP_SPACE);
        return infoSegment;
    }

    protected void initUsernameLabel() {
        usernameLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
        usernameLabel.setAlignment(Align.left);
        usernameLabel.setEllipsis(true);
    }

    /**
     * The icon is added to the pill as a plain actor, not a cell, so the table does not lay it
     * out. Its position (-60, -15) and size 110 are set by hand, which makes it overlap the pill's
     * left and bottom edges.
     */
    protected void initPointsIcon() {
        pointsIcon = new Image();
        pointsIcon.setScaling(Scaling.fit);
        pointsIcon.setX(-60);
        pointsIcon.setY(-15);
        pointsIcon.setSize(110, 110);
    }

    protected void initPointsValueLabel() {
        pointsValueLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
    }

    /**
     * Calls both init methods first so that pointsIcon and pointsValueLabel exist before the pill
     * adds them. It returns the outer wrapper pw, not the background table, and that wrapper is
     * what the progressSegment field and its getter hold.
     */
    public Table constructProgressSegment() {
        initPointsIcon();
        initPointsValueLabel();

        Table progressSegment = new Table();

        progressSegment.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000070")));
        progressSegment.addActor(pointsIcon);
        progressSegment.add(pointsValueLabel).padLeft(30).padRight(30);

        Table pw = new Table();
        // Height is fixed at 73 and width never drops below 260, even though the row cell for this
        // segment is set to 250.
        pw.add(progressSegment).height(73).minWidth(260);
        return pw;
    }

    public void setRankWrapperColor(Color color) {
        rankInfoContainer.setBackground(Squircle.SQUIRCLE_40_LEFT.getDrawable(color));
    }

    /**
     * Swaps the rank number for an icon and leaves the rank label text as it was. The own row
     * always gets its own colour; otherwise ranks 1, 2 and 3 each get a separate colour. The icon
     * name is built from the rank, so rank 2 looks up ui-arena-2-icon.
     */
    private void setSpecialView(final int rank) {
        rankInfoContainer.setActor(rankIconContent);

        if (isOwn) {
            rankInfoContainer.setBackground(Squircle.SQUIRCLE_40_LEFT.getDrawable(Color.valueOf("#42a44e")));
        } else if(rank == 1) {
            rankInfoContainer.setBackground(Squircle.SQUIRCLE_40_LEFT.getDrawable(Color.valueOf("#ffc93a")));
        } else if(rank == 2) {
            rankInfoContainer.setBackground(Squircle.SQUIRCLE_40_LEFT.getDrawable(Color.valueOf("#a9c7dc")));
        } else if(rank == 3) {
            rankInfoContainer.setBackground(Squircle.SQUIRCLE_40_LEFT.getDrawable(Color.valueOf("#f38a60")));
        }

        rankIcon.setDrawable(Resources.getDrawable(MiscUtils.append("ui-arena-", rank,"-icon").toString()));
    }

    /**
     * Reads style, so setStyle must have been called with a non-null Style first, or this throws a
     * NullPointerException.
     */
    private void setRegularView(final int rank) {
        rankInfoContainer.setActor(rankLabelContent);
        setRankWrapperColor(style.getRankWrapperColor());
        setRank(rank);
    }

    public void setData(final ILeaderboardPlayerData<?> data) {
        setPoints(data);
        titleWidget.setData(data.getPlayerGeneralData().getTitleName());
        avatarWidget.setData(data.getPlayerGeneralData());
        usernameLabel.setText(data.getPlayerGeneralData().getUsername());
        onlineWidget.setData(data.getPlayerGeneralData().getUserId());

        // Ranks 1 to 3 take the icon view. Zero, negative ranks and ranks of 4 or more show the
        // number, so rank 4 shows "4" on the style colour.
        if(data.getRank() >= 1 && data.getRank() <= 3) {
            setSpecialView(data.getRank());
        } else {
            setRegularView(data.getRank());
        }
    }

    public void setPoints(final ILeaderboardPlayerData<?> data) {
        // The raw points string is turned into its friendly form before it is shown.
        setPoints(BigNumber.getFriendlyString(data.getPointsString()));
    }

    public void setPoints(CharSequence text) {
        pointsValueLabel.setText(text);
    }

    public void setPointsDrawable(Drawable pointsDrawable) {
        pointsIcon.setDrawable(pointsDrawable);
    }

    /**
     * Only updates the label text; the label is visible only while the regular view is in the
     * container.
     */
    public void setRank(int rank) {
        rankLabel.setText(rank);
    }

    public void setStyle(Style style) {
        this.style = style;
        // A null style is stored, but the previous wrapper colour and background stay in place.
        if(this.style == null) return;
        setRankWrapperColor(this.style.getRankWrapperColor());
        setBackground(style.getBackgroundDrawable());
    }

    @Data
    @NoArgsConstructor
    public static class Style {
        /**
         * Keyed by the hash of the two attribute strings, so every element with the same
         * attributes gets the same mutable instance. Changing it through its setters changes every
         * row that uses it.
         */
        private static final IntMap<Style> styleCache = new IntMap<>();

        private Color rankWrapperColor = Color.WHITE;
        private String backgroundDrawablePath;

        public Drawable getBackgroundDrawable() {
            // Looked up from Resources on every call rather than kept.
            if(backgroundDrawablePath == null) return null;
            return Resources.getDrawable(backgroundDrawablePath);
        }

        public static JuicyLeaderboardRowWidgetContent.Style readFrom(final XmlReader.Element element) {
            // Missing attributes fall back to the SQUIRCLE_35 region and white, so the path stored
            // below is never null.
            String drawable = element.getAttribute("backgroundDrawable", Squircle.SQUIRCLE_35.getRegionName());
            String colorAttribute = element.getAttribute("rankWrapperColor", "#ffffff");

            final int hash = Objects.hash(drawable, colorAttribute);

            if (styleCache.containsKey(hash)) {
                return styleCache.get(hash);
            } else {
                final Style style = new JuicyLeaderboardRowWidgetContent.Style();
                style.setBackgroundDrawablePath(drawable);
                style.setRankWrapperColor(Color.valueOf(colorAttribute));
                styleCache.put(hash, style);
                return style;
            }
        }
    }
}
