/*
 * Draws a podium-style leaderboard backdrop: three horizontal color bands fill the actor, with a
 * row of three pedestals drawn over them. The constructor builds the band widgets and the pedestal
 * table once, using the style's colors and the config values. Nothing is added as a child until
 * sizeChanged calls reconstruct. reconstruct clears the children, sizes and places the bands from
 * the current width and height, and re-adds everything with the pedestals last so they draw over
 * the bands.
 */
package com.dralevia.zombieoutpost.leaderboard.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.APedestalBackground;

public class RealmLeaderboardPedestalBackground extends APedestalBackground {

    /**
     * The two upper bands are Tables so they can carry a row of grass images along their bottom
     * edge; the lowest band is a plain Image. All three are built once in initLanes and afterwards
     * only resized and repositioned.
     */
    private Table firstLane;
    private Table secondLane;
    private Image thirdLane;

    /**
     * Built once in the constructor and re-added unchanged by every reconstruct; setFillParent
     * makes it take this actor's full size.
     */
    private final Table pedestals;

    public RealmLeaderboardPedestalBackground (RealmLeaderboardPedestalBackgroundStyle style) {
        // Filling the parent lets the parent's layout set this actor's size, which triggers
        // sizeChanged and so reconstruct.
        setFillParent(true);

        initLanes(style);

        pedestals = constructPedestals();
        pedestals.setFillParent(true);
    }

    private void initLanes (RealmLeaderboardPedestalBackgroundStyle style) {
        // Each band's grass is tinted with the color of the band below it: the first lane uses the
        // second lane color and the second lane uses the third. Each band's own fill uses its own
        // color.
        Image firstLaneLeft = new Image(Resources.getDrawable("ui-leaderboard-header-bg-grass", Color.valueOf(style.getSecondLaneColor())));
        Image firstLaneCenter = new Image(Resources.getDrawable("ui-leaderboard-header-bg-grass", Color.valueOf(style.getSecondLaneColor())));
        Image firstLaneRight = new Image(Resources.getDrawable("ui-leaderboard-header-bg-grass", Color.valueOf(style.getSecondLaneColor())));
        firstLane = new Table();
        firstLane.setFillParent(false);
        firstLane.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf(style.getFirstLaneColor())));
        // The left and center grass cells are fixed at 66x32 and pinned to the bottom; the right
        // cell sets no size, so it uses the drawable's preferred size.
        firstLane.add(firstLaneLeft).expand().left().bottom().size(66, 32).padLeft(77);
        firstLane.add(firstLaneCenter).expand().bottom().size(66, 32).padRight(140);
        firstLane.add(firstLaneRight).expandY().bottom().padRight(5);


        Image secondLaneLeft = new Image(Resources.getDrawable("ui-leaderboard-header-bg-grass", Color.valueOf(style.getThirdLaneColor())));
        Image secondLaneCenter = new Image(Resources.getDrawable("ui-leaderboard-header-bg-grass", Color.valueOf(style.getThirdLaneColor())));
        Image secondLaneRight = new Image(Resources.getDrawable("ui-leaderboard-header-bg-grass", Color.valueOf(style.getThirdLaneColor())));
        secondLane = new Table();
        secondLane.setFillParent(false);
        secondLane.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf(style.getSecondLaneColor())));
        secondLane.add(secondLaneLeft).expand().bottom().left().size(66, 32).padLeft(30);
        secondLane.add(secondLaneCenter).expandY().bottom().size(66, 32).padRight(50);
        secondLane.add(secondLaneRight).expandY().bottom().padRight(21);


        thirdLane = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf(style.getThirdLaneColor())));
        thirdLane.setFillParent(false);
    }

    private Table constructPedestals () {
        // Base strip behind the pedestals: an 8-pixel dark line above a 104-pixel block, spanning
        // the full width; expandY on the first row pushes both rows to the bottom.
        Image baseFrontLayerHorizontal = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#2c2927")));
        Image baseBackLayerHorizontal = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#766357")));
        Table pedestalsBase = new Table();
        pedestalsBase.setFillParent(true);
        pedestalsBase.add(baseFrontLayerHorizontal).growX().height(8).expandY().bottom();
        pedestalsBase.row();
        pedestalsBase.add(baseBackLayerHorizontal).growX().height(104);

        Image decorStripe = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#968070")));
        Table decorRows = new Table();
        decorRows.setFillParent(true);
        // A single 8-pixel stripe, 49 pixels below the top and inset 26 on each side; it is
        // attached only to the first-place pedestal.
        decorRows.add(decorStripe).height(8).growX().expandY().top().pad(49, 26, 0, 26);

        Table firstPlacePedestal = constructPedestal(RealmLeaderboardPedestal.CONFIG.getFirstPlacePedestalTopColor(), RealmLeaderboardPedestal.CONFIG.getFirstPlacePedestalBottomColor(), RealmLeaderboardPedestal.CONFIG.getFirstPlacePedestalShineColor());
        firstPlacePedestal.addActor(decorRows);

        Table secondPlacePedestal = constructPedestal(RealmLeaderboardPedestal.CONFIG.getSecondPlacePedestalTopColor(), RealmLeaderboardPedestal.CONFIG.getSecondPlacePedestalBottomColor(), RealmLeaderboardPedestal.CONFIG.getSecondPlacePedestalShineColor());
        Table thirdPlacePedestal = constructPedestal(RealmLeaderboardPedestal.CONFIG.getThirdPlacePedestalTopColor(), RealmLeaderboardPedestal.CONFIG.getThirdPlacePedestalBottomColor(), RealmLeaderboardPedestal.CONFIG.getThirdPlacePedestalShineColor());

        Table frontDecor = constructFrontDecorations();


        int innerPadTop = RealmLeaderboardPedestal.CONFIG.getInnerPadTop();
        int innerPadLeft = RealmLeaderboardPedestal.CONFIG.getInnerPadLeft();
        int innerPadBottom = RealmLeaderboardPedestal.CONFIG.getInnerPadBottom();
        int innerPadRight = RealmLeaderboardPedestal.CONFIG.getInnerPadRight();
        Table pedestals = new Table();
        pedestals.pad(innerPadTop, innerPadLeft, innerPadBottom, innerPadRight);
        // Every cell grows and aligns to the bottom with 3 pixels between cells, so the configured
        // heights set each column's height while the columns share the width.
        pedestals.defaults().grow().bottom().space(3);
        // Children draw in the order they are added. The base goes in before the cells so it sits
        // behind the pedestals, and frontDecor goes in after them so it covers their lower parts.
        // Both fill the table instead of taking a cell.
        pedestals.addActor(pedestalsBase);
        // Cells run left to right as second, first, third, which puts first place in the middle.
        pedestals.add(secondPlacePedestal).height(RealmLeaderboardPedestal.CONFIG.getSecondPlacePedestalHeight());
        pedestals.add(firstPlacePedestal).height(RealmLeaderboardPedestal.CONFIG.getFirstPlacePedestalHeight());
        pedestals.add(thirdPlacePedestal).height(RealmLeaderboardPedestal.CONFIG.getThirdPlacePedestalHeight());
        pedestals.addActor(frontDecor);

        return pedestals;
    }

    private Table constructFrontDecorations () {
        // Back decoration layer: a 50-pixel rounded strip along the bottom edge, full width.
        Image topLayerSquircle = new Image(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#937f74")));
        Table topLayerRows = new Table();
        topLayerRows.setFillParent(true);
        topLayerRows.add(topLayerSquircle).growX().height(50).expandY().bottom();

        Image frontLayerSquircleTop = new Image(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#cbb2a1")));
        Image frontLayerSquircleBottom = new Image(Squircle.SQUIRCLE_20_TOP.getDrawable(Color.valueOf("#cbb2a1")));
        Image frontLayerStripe = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#cbb2a1")));
        Image frontLayerHorizontal = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#2c2927")));
        Table frontLayer = new Table();
        frontLayer.setFillParent(true);
        // Read from the bottom up, the stack is an 8-pixel dark line, a 20-pixel stripe, then
        // rounded pieces 620 and 500 wide, each 30 tall, narrowing toward the top. expandY on this
        // first row pushes the whole stack down.
        frontLayer.add(frontLayerSquircleTop).size(500, 30).expandY().bottom();
        frontLayer.row();
        frontLayer.add(frontLayerSquircleBottom).size(620, 30);
        frontLayer.row();
        frontLayer.add(frontLayerStripe).height(20).growX();
        frontLayer.row();
        frontLayer.add(frontLayerHorizontal).growX().height(8);

        Table decorations = new Table();
        decorations.setFillParent(true);
        decorations.addActor(topLayerRows);
        decorations.addActor(frontLayer);

        return decorations;
    }

    private Table constructPedestal (String topColor, String bottomColor, String shineColor) {
        // The stroke stretches over whatever height remains above a 103-pixel base block at the
        // bottom.
        Image stroke = new Image(Resources.getDrawable("ui-leaderboard-pedestal-stroke"));
        Image background = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#766357")));
        Table mainLayer = new Table();
        mainLayer.setFillParent(true);
        mainLayer.add(stroke).grow();
        mainLayer.row();
        mainLayer.add(background).height(103).growX();

        Image topLeftShine = new Image(Squircle.SQUIRCLE_6.getDrawable(Color.valueOf(shineColor)));
        Image topRightShine = new Image(Squircle.SQUIRCLE_6.getDrawable(Color.valueOf(shineColor)));
        Table topLayer = new Table();
        topLayer.setBackground(Resources.getDrawable("ui-leaderboard-pedestal-up", Color.valueOf(topColor)));
        // Two 12-pixel-tall shine highlights, 112 and 49 wide; expand().left() on the second takes
        // the leftover width, so both stay toward the left of the colored top.
        topLayer.add(topLeftShine).size(112, 12).padLeft(39).padRight(12);
        topLayer.add(topRightShine).size(49, 12).expand().left();


        Image bottomLayerBackground = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf(bottomColor)));

        Table bottomLayer = new Table();
        bottomLayer.setFillParent(true);
        // The 40-pixel colored top is inset 8 from the top and sides. Below it, the bottom color
        // fills the rest, inset 24 from the sides and 8 from the bottom, so mainLayer's stroke and
        // base show around the edges.
        bottomLayer.add(topLayer).growX().pad(8, 8, 0, 8).height(40);
        bottomLayer.row();
        bottomLayer.add(bottomLayerBackground).grow().pad(0, 24, 8, 24);

        Table pedestalTable = new Table();
        pedestalTable.addActor(mainLayer);
        pedestalTable.addActor(bottomLayer);
        // Keeps the colored layers after mainLayer in child order, so they draw over the stroke.
        bottomLayer.toFront();

        return pedestalTable;
    }

    @Override
    protected void reconstruct () {
        // clear removes every child, so each repeated resize re-adds the bands and pedestals once
        // instead of stacking duplicates.
        clear();

        float width = getWidth();
        float height = getHeight();

        // Top to bottom, the bands take 30%, 30% and 40% of the height. For a height of 1000, the
        // third lane spans y 0–400, the second 400–700 and the first 700–1000, covering the actor
        // with no gap.
        float backgroundHeight = 0.3f * height;
        float baseHeaderHeight = 0.4f * height;
        firstLane.setSize(width, backgroundHeight);
        firstLane.setPosition(0, backgroundHeight + baseHeaderHeight);

        secondLane.setSize(width, backgroundHeight);
        secondLane.setPosition(0, baseHeaderHeight);

        thirdLane.setSize(width, baseHeaderHeight);
        thirdLane.setPosition(0, 0);

        addActor(firstLane);
        addActor(secondLane);
        addActor(thirdLane);
        // Added last so the pedestals draw over all three bands.
        addActor(pedestals);
    }

    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        // The band sizes and positions are absolute, so they must be recomputed on every resize or
        // they keep the previous dimensions.
        reconstruct();
    }
}
