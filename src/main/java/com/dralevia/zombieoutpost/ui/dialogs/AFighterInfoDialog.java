/*
 * Builds the shared layout for dialogs that show one fighter: a portrait segment with a spine
 * actor over a bordered background, a banner with a level label, a bonus icon and point, rank and
 * power rows, two stat badges, a stats segment and an equipment container. The constructor sets
 * the dialog border, and constructContent assembles everything into the content table in a fixed
 * row order: main info, stats, then equipment. constructContent places titleLabel, which
 * constructTitleSegment creates but never adds, inside its own titleTable. The protected fields
 * are left for subclasses to fill with a fighter's data, while updateStatBadges refreshes the two
 * badges from a stat map through MissionsManager.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.GameObjectActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTextTable;
import com.dralevia.zombieoutpost.ui.widgets.DynamicPlayerStatWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameIconCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PlayerEquipInfoContainer;

public abstract class AFighterInfoDialog extends ADialog {
    protected Image borderImage;
    protected Image bonusImage;

    protected GameObjectActor spineActor;

    protected Table playerViewSegment;

    protected NameIconCountWidget pointWidget;
    protected NameIconCountWidget rankWidget;
    protected NameSpineCountWidget powerWidget;

    protected ILabel playerLvlLabel;

    protected DynamicPlayerStatWidget playerStatsWidget;

    protected Cell<Table> playerInfoWrapperCell;

    protected Table playerViewEffectLayer;

    protected Table titleTable;

    private BorderedTextTable badge;
    private BorderedTextTable antiBadge;

    private Cell<BorderedTextTable> badgeCell;
    private Cell<BorderedTextTable> antiBadgeCell;

    protected PlayerEquipInfoContainer playerEquipInfoContainer;

    protected final float playerInfoSpaceFromTop = 85f;
    public AFighterInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        // The label is only created here; constructContent later places it in titleTable, where it
        // wraps within a 550-wide cell.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setAlignment(Align.topLeft);
        titleLabel.setWrap(true);
        titleLabel.setText(getDialogTitle());
    }

    @Override
    protected void constructContent(Table content) {
        // This image must exist before constructPlayerViewSegment runs on the next lines, because
        // that method adds it to the effect layer; fillParent makes it cover that layer inside its
        // 8 px padding.
        borderImage = new Image(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#514946")));
        borderImage.setFillParent(true);

        playerViewSegment = constructPlayerViewSegment();


        // The point, rank and power rows share a font, a colour and 170-wide name and count cells,
        // so their columns line up vertically in playerStatsTable.
        pointWidget = NameIconCountWidget.makePointConnected(GameFont.BOLD_24, Color.valueOf("#48403d"), 60);
        pointWidget.getNameLabelCell().width(170f);
        pointWidget.getCountLabelCell().width(170f);

        rankWidget = NameIconCountWidget.makeRankConnected(GameFont.BOLD_24, Color.valueOf("#48403d"), 60);
        rankWidget.getNameLabelCell().width(170f);
        rankWidget.getCountLabelCell().width(170f);

        powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.BOLD_24)
                .labelColor(Color.valueOf("#48403d"))
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addNameLabel()
                .addSpine(60f, 0.65f, 10f, -5f)
                .addCountLabel();
        powerWidget.getNameLabelCell().width(170f);
        powerWidget.getCountLabelCell().width(170f);

        Table playerStatsTable = new Table();
        playerStatsTable.setBackground(Resources.getDrawable("ui/ui-white-squircle-right-25", ColorLibrary.WHITE.getColor()));

        playerStatsTable.pad(10f, 10f, 10f, 10f);
        playerStatsTable.top().left();
        // expandX with left alignment lets each stat row take the full width but hug the left
        // edge.
        playerStatsTable.defaults().expandX().left();

        playerStatsTable.add(pointWidget);
        playerStatsTable.row();
        playerStatsTable.add(rankWidget);
        playerStatsTable.row();
        playerStatsTable.add(powerWidget);

        playerLvlLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#4a403d"), I18NKeys.LVL_N.getKey());


        bonusImage = new Image(Resources.getDrawable("ui/icons/ui-arena-flag-icon"), Scaling.fit);

        Table lvlTable = new Table();
        lvlTable.add(playerLvlLabel);
        lvlTable.row();
        lvlTable.add(bonusImage).size(150);

        // The level column is fixed at 210 wide and the stats table takes the remaining width;
        // growY in the defaults gives both columns the banner's full height.
        Table lvlBannerTable = new Table();
        lvlBannerTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("93a393")));
        lvlBannerTable.pad(10f);
        lvlBannerTable.defaults().growY();

        lvlBannerTable.add(lvlTable).width(210);
        lvlBannerTable.add(playerStatsTable).growX().pad(6f);


        // Creates both badges and stores their cells so that updateStatBadges can later empty or
        // refill them.
        Table statBadgeTable = constructPlayerStatBadgeTable();

        Table playerInfoWrapper = new Table();

        titleTable = new Table();
        titleTable.add(titleLabel).grow();
        playerInfoWrapper.add(titleTable).expand().align(Align.topLeft).padTop(30).padLeft(10).width(550);
        playerInfoWrapper.row();
        playerInfoWrapper.add(statBadgeTable).padTop(5).padLeft(5).expand().left().padBottom(5);
        playerInfoWrapper.row();
        playerInfoWrapper.add(lvlBannerTable).growX();

        Table mainInfoTable = new Table();
        mainInfoTable.defaults().expandX();

        // The portrait is a fixed 435 square, bottom-aligned with the info wrapper so the banner
        // and portrait share a baseline.
        mainInfoTable.add(playerViewSegment).size(435).bottom();
        mainInfoTable.add(playerInfoWrapper).grow().left().bottom().spaceLeft(10);


        playerEquipInfoContainer = new PlayerEquipInfoContainer();
        Table statsSegment = constructStatsSegment();

        // Bottom padding is zero here because addEquipContainer supplies the bottom margin with
        // padBottom(33).
        content.pad(40f, 40f, 0f, 40f);
        playerInfoWrapperCell = content.add(mainInfoTable).grow();
        content.row();
        content.add(statsSegment).growX().spaceTop(25);
        content.row();
        // This call is an overridable hook, so a subclass can move or drop the equipment row
        // without rebuilding the rest of the content.
        addEquipContainer();
    }

    /**
     * Both badges start with empty text and identical styling; the anti-badge cell is padded 10 px
     * to the right of the badge.
     */
    private Table constructPlayerStatBadgeTable(){
        badge = new BorderedTextTable(Squircle.SQUIRCLE_16.getDrawable(Color.valueOf("#43a6f2")),Squircle.SQUIRCLE_16_BORDER.getDrawable(Color.valueOf("#2e8bd3")), GameFont.BOLD_20, Color.WHITE, "");
        antiBadge = new BorderedTextTable(Squircle.SQUIRCLE_16.getDrawable(Color.valueOf("#43a6f2")),Squircle.SQUIRCLE_16_BORDER.getDrawable(Color.valueOf("#2e8bd3")), GameFont.BOLD_20, Color.WHITE, "");
        badge.getLabelCell().padLeft(10).padRight(10);
        antiBadge.getLabelCell().padLeft(10).padRight(10);
        Table badgeTable = new Table();
        badgeCell = badgeTable.add(badge);
        antiBadgeCell = badgeTable.add(antiBadge).padLeft(10);
        return badgeTable;
    }

    /**
     * Appends the equipment container as the last content row and ends that row.
     */
    protected void addEquipContainer(){
        content.add(playerEquipInfoContainer).padBottom(33).spaceTop(25).growX();
        content.row();
    }


    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    /**
     * The spine actor is added with addActor rather than add, so Table layout does not move it; it
     * stays at the fixed position (90, -80) with size 250x250, partly below the segment's bottom
     * edge.
     */
    protected Table constructPlayerViewSegment(){
        spineActor = new GameObjectActor();
        spineActor.setPosition(90, -80);
        spineActor.setSize(250, 250);

        spineActor.invalidateHierarchy();

        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9d90")));

        playerViewEffectLayer = new Table();
        playerViewEffectLayer.setFillParent(true);
        playerViewEffectLayer.addActor(borderImage);
        playerViewEffectLayer.pad(8f);

        // The effect layer is added first so that the spine actor draws above the border image.
        segment.addActor(playerViewEffectLayer);
        segment.addActor(spineActor);
        return segment;
    }

    private Table constructStatsSegment(){
        playerStatsWidget = DynamicPlayerStatWidget.MAKE_FOR_PLAYER();

        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ae9e91")));

        segment.add(playerStatsWidget).pad(25f, 25f, 25f, 25f).grow();
        return segment;
    }

    /**
     * For each badge, a null stat hides the badge and empties its cell so it takes no space;
     * otherwise the badge is put back and shows the stat's title. For example, if only an
     * anti-stat is found, the first cell is empty and only the anti-badge shows, still carrying
     * its 10 px left pad.
     */
    protected void updateStatBadges(ObjectFloatMap<MStat> statMap){
        MStat bestStat = API.get(MissionsManager.class).getBestStat(statMap);
        MStat bestAntiStat = API.get(MissionsManager.class).getBestAntiStat(statMap);

        if(bestStat == null){
            badge.setVisible(false);
            // Hiding alone would keep the badge's layout space; clearing the cell's actor takes
            // the badge out of the table so the row collapses.
            badgeCell.setActor(null);
        } else {
            badge.setVisible(true);
            // The actor is restored because an earlier call may have emptied this cell.
            badgeCell.setActor(badge);
            badge.getLabel().setText(bestStat.getTitle());
        }

        if(bestAntiStat == null){
            antiBadge.setVisible(false);
            antiBadgeCell.setActor(null);
        } else {
            antiBadge.setVisible(true);
            antiBadgeCell.setActor(antiBadge);
            antiBadge.getLabel().setText(bestAntiStat.getTitle());
        }
    }

}
