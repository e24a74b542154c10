/*
 * Builds one clan ranking row: a tinted cloud picture behind the content, a rank cell, the
 * member's avatar and name, a points column, and a role badge laid over the top. The constructor
 * runs the construct* helpers, which fill the label and widget fields that setData and setEmpty
 * later write to. setData always clears the row through setEmpty first and then fills it from a
 * ClanRankingPlayerWidgetData. The caption above the points switches between a "points" label and
 * an "MVP" label, and ranks 1 to 3 also get an icon behind the rank number. The static block
 * registers a factory for the row with the shared widget pool.
 */
package com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clans.ClanRoleBadgeWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.PlayerAvatarWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

/**
 * Ranking row displaying a clan member's info.
 */
public class ClanRankingPlayerWidget extends BorderedTable implements IDataContainer<ClanRankingPlayerWidgetData> {
    /**
     * These fields are assigned by the construct* helpers during construction, so setData and
     * setEmpty can use them without null checks once the constructor returns.
     */
    private ILabel rankLabel;
    private ILabel pointsAmountLabel;
    private ILabel pointsLabel;
    private ILabel mvpLabel;
    private ILabel userNameLabel;
    private Container<ILabel> pointsContainer;
    private Table rankWidget;
    private PlayerAvatarWidget avatarWidget;

    private final Style style;
    private final ClanRoleBadgeWidget roleWidget;

    static {
        // Runs once when the class loads and registers a factory for this class with the widget
        // pool.
        Pooling.WIDGET_POOL.addPool(ClanRankingPlayerWidget::new, ClanRankingPlayerWidget.class);
    }

    /**
     * Each constant holds four hex colour strings: the row background, the cloud tint, the outer
     * rank background and the inner rank wrapper. Color.valueOf parses them only while the row is
     * being built, so changing a style needs a new widget.
     */
    public enum Style {
        DEFAULT("#f4e7de", "#dccbc1", "#dccbc1", "#bdada2"),
        OWN_ROW("#ffbb4b", "#dd9b48", "#dd9b48", "#a9793d");

        private final String backgroundColor;

        private final String cloudColor;
        private final String rankWrapperBackgroundColor;
        private final String rankWrapperColor;

        Style(String backgroundColor, String cloudColor, String rankWrapperBackgroundColor, String rankWrapperColor) {
            this.backgroundColor = backgroundColor;
            this.cloudColor = cloudColor;
            this.rankWrapperBackgroundColor = rankWrapperBackgroundColor;
            this.rankWrapperColor = rankWrapperColor;
        }
    }

    public ClanRankingPlayerWidget() {
        this(Style.DEFAULT);
    }

    public ClanRankingPlayerWidget(Style style) {
        // Must be assigned before the construct* helpers run, because they read the style's
        // colours.
        this.style = style;
        final Table backgroundSegment = constructBackgroundSegment();

        final Table rankSegment = constructRankSegment();

        final Table playerInfoSegment = constructPlayerInfoSegment();

        final Table pointsSegment = constructPointsSegment();

        roleWidget = new ClanRoleBadgeWidget(GameFont.STROKED_20);

        setPressedScale(1F);
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf(style.backgroundColor)));
        setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2d1d1a")));

        // The cloud table is added with addActor rather than as a cell, so it stays out of the
        // cell layout and setFillParent sizes it to the whole row. Because it is added before the
        // cells' actors, it is drawn beneath them.
        addActor(backgroundSegment);

        // The rank column is fixed at 215 wide and as tall as the row. The player info takes the
        // spare width, and the points column keeps its own preferred width with a 20 inset.
        add(rankSegment).growY().width(215);
        add(playerInfoSegment).expandX().left().spaceLeft(35);
        add(pointsSegment).padRight(20);
        bringBorderFront();

        // The badge is wrapped and placed in a 307x117 cell at the top of the row, with
        // padTop(-20) lifting it 20 units above the top edge.
        UIUtils.wrap(roleWidget, this).size(307, 117).expand().top().padTop(-20);
    }

    /**
     * Three nested tables: rankWidget holds the number and later the medal icon, rankWrapper adds
     * the inner colour, and rankSegment adds the outer colour with 17 vertical and 14 horizontal
     * padding around it.
     */
    private Table constructRankSegment(){
        rankLabel = Labels.make(GameFont.STROKED_36);

        rankWidget = new Table();
        rankWidget.add(rankLabel).padBottom(10);

        final Table rankWrapper = new Table();
        rankWrapper.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf(style.rankWrapperColor)));
        rankWrapper.add(rankWidget);

        final Table rankSegment = new Table();
        rankSegment.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf(style.rankWrapperBackgroundColor)));
        rankSegment.add(rankWrapper).pad(17, 14, 17, 14).grow();

        return rankSegment;
    }

    private Table constructPlayerInfoSegment() {
        avatarWidget = new PlayerAvatarWidget();
        userNameLabel = Labels.make(GameFont.STROKED_22);
        userNameLabel.setDynamic(true);

        final Table playerInfoSegment = new Table();
        playerInfoSegment.defaults().space(30);
        playerInfoSegment.add(avatarWidget).size(145, 137);
        playerInfoSegment.add(userNameLabel).expandX().left().size(425, 42).padTop(25);

        return playerInfoSegment;
    }

    /**
     * A caption container sits on top of a dark pill that holds the amount. The pill is at least
     * 250 wide, so short numbers don't shrink it.
     */
    private Table constructPointsSegment() {
        pointsLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#4d3d35"), I18NKeys.POINTS.getKey());
        pointsLabel.setAlignment(Align.center);

        mvpLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#fce680"), I18NKeys.MVP.getKey());
        mvpLabel.setAlignment(Align.center);

        pointsContainer = new Container<>();
        // With fill set, whichever label is swapped in stretches to the container, and its centre
        // alignment keeps the text centred.
        pointsContainer.fill();
        pointsContainer.setActor(pointsLabel);

        pointsAmountLabel = Labels.make(GameFont.STROKED_24);

        final Table amountWrapper = new Table();
        amountWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#4d3d35")));
        amountWrapper.add(pointsAmountLabel).pad(0, 42, 7, 42);

        final Table pointsSegment = new Table();
        pointsSegment.add(pointsContainer);
        pointsSegment.row();
        pointsSegment.add(amountWrapper).minWidth(250).padBottom(25);
        return pointsSegment;
    }

    private Table constructBackgroundSegment(){
        // The cloud is tinted with the style's cloud colour. It is right-aligned at 378 wide and
        // grows to the row height less 8 padding on each side.
        Image image = new Image(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf(style.cloudColor)));

        Table backgroundSegment = new Table();
        backgroundSegment.setFillParent(true);
        backgroundSegment.add(image).expandX().growY().width(378).right().pad(8);

        return backgroundSegment;
    }

    /**
     * Only the caption above the amount changes. The points amount is still shown for MVP rows.
     */
    private void setMVP(boolean isMvp) {
        if(pointsContainer != null) {
            if (isMvp) {
                pointsContainer.setActor(mvpLabel);
            } else {
                pointsContainer.setActor(pointsLabel);
            }
        }
    }

    /**
     * Example: rank 2 loads "ui-arena-2-icon". Other ranks, including 0 from a reset data object,
     * leave the null background that setEmpty set.
     */
    private void setTopRankWidgetBackground(int rank){
        if(rank >= 1 && rank <= 3){
            rankWidget.setBackground(Resources.getDrawable("ui-arena-" + rank + "-icon"));
        }
    }

    @Override
    public void setData(ClanRankingPlayerWidgetData data) {
        // Clearing first stops a reused row from keeping the previous member's medal, MVP caption
        // or role. Null data therefore leaves the row blank.
        setEmpty();

        if(data == null){
            return;
        }

        avatarWidget.setUserId(data.getUserId());
        avatarWidget.setAvatar(data.getAvatarName());
        avatarWidget.setFrame(data.getFrameName());
        userNameLabel.setText(data.getUserName());
        rankLabel.setText(data.getRank());
        setMVP(data.isMVP());
        pointsAmountLabel.setText(data.getPoints());
        roleWidget.setRole(data.getRole());
        // This runs last, after setEmpty has removed any earlier medal.
        setTopRankWidgetBackground(data.getRank());
    }

    @Override
    public void setEmpty() {
        avatarWidget.setEmpty();
        userNameLabel.setText("");
        rankLabel.setText("");
        setMVP(false);
        pointsAmountLabel.setText("");
        roleWidget.setRole(null);
        // The cast picks the Drawable overload of setBackground for the null argument.
        rankWidget.setBackground((Drawable) null);
    }
}
