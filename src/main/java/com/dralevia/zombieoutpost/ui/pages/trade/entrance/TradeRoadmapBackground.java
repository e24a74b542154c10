/*
 * Draws an animated background: a solid colored fill, a moving grid of three alternating pattern
 * tiles (station, coin, bag), dotted strips at the top and bottom edges, and four gradient layers
 * stacked on top. The scroll offsets and the wrap counters live in static fields, so every
 * instance shows the same scroll position and pattern arrangement. Each act call advances the
 * offsets through the parent class and then checks whether an offset has just snapped back to
 * zero, bumping a column or row counter. drawPattern reads these counters to choose each tile's
 * pattern, so the arrangement continues smoothly instead of jumping when the grid resets.
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MathCompatUtils;
import com.dralevia.zombieoutpost.ui.widgets.MovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;

public class TradeRoadmapBackground extends MovingBackground {
    /**
     * Hex colors given with eight digits carry alpha in the last two digits, so the pattern, dots
     * and light gradient are drawn semi-transparent.
     */
    private static final Color BACKGROUND_COLOR = Color.valueOf("#373331");
    private static final Color PATTERN_COLOR = Color.valueOf("#00000066");
    private static final Color DOTS_COLOR = Color.valueOf("#2B232180");
    private static final Color TOP_BOTTOM_GRADIENT_COLOR = Color.valueOf("#211412");
    private static final Color ORANGE_GRADIENT_COLOR = Color.valueOf("#AB7754");
    private static final Color LIGHT_GRADIENT_COLOR = Color.valueOf("#81747166");
    private static final float TOP_GRADIENT_HEIGHT = 520;
    private static final float BOTTOM_GRADIENT_HEIGHT = 520;
    private static final float DOTS_SCALE = 3;
    /**
     * Offsets with an absolute value at or below this count as zero when a wrap is detected.
     */
    private static final float SNAP_EPSILON = 0.0001f;
    /**
     * Pattern choice moves to the next pattern once per this many rows.
     */
    private static final int START_PATTERN_ADVANCE_EVERY_ROWS = 2;
    /**
     * Static, so the counts accumulate across instances and a new background continues the
     * arrangement already shown.
     */
    private static int WRAPPED_COLUMNS;
    private static int WRAPPED_ROWS;
    private static float CURRENT_ANIMATION_OFFSET_X;
    private static float CURRENT_ANIMATION_OFFSET_Y;

    private final Array<TextureRegion> orderedPatterns = new Array<>();
    private final Color tempBatchColor = new Color();

    private final Image bottomGradient;
    private final Image topGradient;
    private final Image orangeGradient;
    private final Image lightGradient;
    private final TextureRegion dotsPattern;

    public TradeRoadmapBackground() {
        // The bottom gradient is the half sweep gradient flipped vertically.
        TextureRegion bottomGradientRegion = new TextureRegion(API.get(Resources.class).getRegion("ui-trade-sweep-gradient-half"));
        bottomGradientRegion.flip(false, true);
        // The image is built from a plain region, so its tint is applied to the actor color rather
        // than through a colored drawable.
        bottomGradient = new Image(bottomGradientRegion);
        bottomGradient.setColor(TOP_BOTTOM_GRADIENT_COLOR);
        topGradient = new Image(Resources.getDrawable("ui-trade-sweep-gradient-half", TOP_BOTTOM_GRADIENT_COLOR));
        orangeGradient = new Image(Resources.getDrawable("ui-trade-sweep-gradient", ORANGE_GRADIENT_COLOR));
        lightGradient = new Image(Resources.getDrawable("ui-trade-sweep-gradient", LIGHT_GRADIENT_COLOR));
        TextureRegion stationPattern = new TextureRegion(API.get(Resources.class).getRegion("ui-trade-sweep-pattern-station"));
        TextureRegion coinPattern = new TextureRegion(API.get(Resources.class).getRegion("ui-trade-sweep-pattern-coin"));
        TextureRegion bagPattern = new TextureRegion(API.get(Resources.class).getRegion("ui-trade-sweep-pattern-bag"));
        orderedPatterns.add(stationPattern);
        orderedPatterns.add(coinPattern);
        orderedPatterns.add(bagPattern);
        dotsPattern = new TextureRegion(API.get(Resources.class).getRegion("ui-chests-bg-dots"));

        // This texture is only the default for the parent class; drawPattern picks each tile's
        // region from orderedPatterns.
        texture(stationPattern);
        tint(PATTERN_COLOR);
        patternScale(2f).patternSpace(200, 90).movementSpeed(50f, 30f).iterationOffset(2);
        setBackground(Resources.getDrawable("ui-white-pixel", BACKGROUND_COLOR));
        addActor(createDotsOverlay());
        addActor(createGradientOverlay());
        setFillParent(true);
        setUseLocalCoordinates(false);
        clip(false);
    }

    @Override
    public float getCurrentAnimationOffsetX() { // Offsets are static, so they are shared by all instances
        return CURRENT_ANIMATION_OFFSET_X;
    }

    @Override
    public float getCurrentAnimationOffsetY() { // Offsets are static, so they are shared by all instances
        return CURRENT_ANIMATION_OFFSET_Y;
    }

    @Override
    public MovingBackground currentAnimationOffsetX(float offset) { // Offsets are static, so they are shared by all instances
        CURRENT_ANIMATION_OFFSET_X = offset;
        return this;
    }

    @Override
    public MovingBackground currentAnimationOffsetY(float offset) { // Offsets are static, so they are shared by all instances
        CURRENT_ANIMATION_OFFSET_Y = offset;
        return this;
    }

    @Override
    public void act(float delta) {
        float previousOffsetX = getCurrentAnimationOffsetX();
        float previousOffsetY = getCurrentAnimationOffsetY();
        // Offsets are read before and after super.act so that a reset during this frame can be
        // detected.
        super.act(delta);
        float currentOffsetX = getCurrentAnimationOffsetX();
        float currentOffsetY = getCurrentAnimationOffsetY();

        if (Math.abs(previousOffsetX) > SNAP_EPSILON && Math.abs(currentOffsetX) <= SNAP_EPSILON) { // Check if the offset has just snapped back to zero, meaning that a full cycle has completed.
            // Example: previous X offset 12.3 and current 0 means the offset wrapped while
            // positive, so WRAPPED_COLUMNS drops by one, e.g. 4 to 3.
            WRAPPED_COLUMNS += previousOffsetX > 0 ? -1 : 1; // Counter moves opposite to the direction of the wrapped offset
        }

        // The step is at least 1, so rows still advance when iterationXOffset is 0; with
        // iterationXOffset 2, a Y offset of -5 snapping to 0 adds 2 to WRAPPED_ROWS.
        int rowWrapStep = Math.max(1, iterationXOffset); // Step per row wrap, aligned with the horizontal iteration offset
        if (Math.abs(previousOffsetY) > SNAP_EPSILON && Math.abs(currentOffsetY) <= SNAP_EPSILON) { // Check if the offset has just snapped back to zero, meaning that a full cycle has completed.
            WRAPPED_ROWS += previousOffsetY > 0 ? -rowWrapStep : rowWrapStep;
        }
    }

    @Override // Picks each tile's pattern from the wrapped column and row counters
    protected void drawPattern(Batch batch, float drawX, float posX, float posY) {
        float rowOffsetY = posY + offsetY * 2f;
        int rowShiftCycle = Math.max(1, 2);
        int startPatternAdvanceEveryRows = Math.max(1, START_PATTERN_ADVANCE_EVERY_ROWS);
        int patternCount = orderedPatterns.size;

        // Rows and columns run iterationXOffset tiles beyond each edge so the moving grid has no
        // gaps at the borders.
        for (int row = -iterationXOffset; row < verticalRegionsCount + iterationXOffset; row++) {
            int rowModuloCycle = MathCompatUtils.floorMod(row, rowShiftCycle);
            // Odd rows are shifted left by half the reserved horizontal space, giving a staggered
            // brick layout; floorMod keeps negative rows in the right parity.
            float currentX = getCurrentAnimationOffsetX() + posX - rowModuloCycle * (patternReservedSpaceX / rowShiftCycle);
            float currentY = rowOffsetY + row * patternReservedSpaceY;
            // Rows are grouped in pairs by floorDiv. Example: WRAPPED_ROWS 0 and row 3 give block
            // 1 and shift 1, while row -1 gives block -1, which floorMod maps to shift 2 out of 3.
            int rowBlock = MathCompatUtils.floorDiv(WRAPPED_ROWS + row, startPatternAdvanceEveryRows);
            int rowBlockShift = MathCompatUtils.floorMod(rowBlock, patternCount);

            for (int col = -iterationXOffset; col < horizontalRegionsCount + iterationXOffset; col++) {
                float renderX = currentX + col * patternReservedSpaceX;
                float renderY = currentY + getCurrentAnimationOffsetY();

                // Example: WRAPPED_COLUMNS 1, column 0 and row shift 1 give index 2, the bag
                // pattern; column -2 with zero counters gives floorMod(-2, 3) = 1, the coin
                // pattern.
                int patternIndex = MathCompatUtils.floorMod(WRAPPED_COLUMNS + col + rowBlockShift, patternCount);
                TextureRegion currentPattern = orderedPatterns.get(patternIndex);
                drawPatternTexture(batch, currentPattern, renderX, renderY);
            }
        }
    }

    private void drawPatternTexture(Batch batch, TextureRegion patternTexture, float x, float y) {

        float width = patternTexture.getRegionWidth();
        float height = patternTexture.getRegionHeight();

        tempBatchColor.set(batch.getColor());
        batch.setColor(tempBatchColor);

        // The region is drawn at its own pixel size, scaled by patternScale and rotated about its
        // center.
        batch.draw(patternTexture, x, y, width * 0.5f, height * 0.5f, width, height, patternScale, patternScale, rotation);
    }

    /**
     * Two horizontal strips share the dots region; the bottom one is rotated 180 degrees so it
     * mirrors the top, and each cell expands and is aligned to its edge.
     */
    private Table createDotsOverlay() {
        PatternWidget topDots = new PatternWidget(dotsPattern);
        topDots.orientation(PatternWidget.Orientation.HORIZONTAL);
        topDots.patternScale(DOTS_SCALE);
        topDots.patternColor(DOTS_COLOR);

        PatternWidget bottomDots = new PatternWidget(dotsPattern);
        bottomDots.orientation(PatternWidget.Orientation.HORIZONTAL);
        bottomDots.patternScale(DOTS_SCALE);
        bottomDots.patternColor(DOTS_COLOR);
        bottomDots.patternRotation(180f);

        Table dots = new Table();
        dots.setFillParent(true);
        dots.defaults().expand().fillX();
        dots.add(topDots).top();
        dots.row();
        dots.add(bottomDots).bottom();
        return dots;
    }

    /**
     * All four layers fill the parent and are drawn in the order they are added, so the light
     * gradient ends up on top.
     */
    private Table createGradientOverlay() {
        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.addActor(createTopGradientLayer());
        overlay.addActor(createBottomGradientLayer());
        overlay.addActor(createOrangeGradientLayer());
        overlay.addActor(createLightGradientLayer());
        return overlay;
    }

    private Table createTopGradientLayer() {
        Table top = new Table();
        top.setFillParent(true);
        // The top gradient has a fixed height of 520 and is pinned to the top edge; the bottom
        // layer does the same at the bottom edge.
        top.add(topGradient).expand().fillX().top().height(TOP_GRADIENT_HEIGHT);
        return top;
    }

    private Table createBottomGradientLayer() {
        Table bottom = new Table();
        bottom.setFillParent(true);
        bottom.add(bottomGradient).expand().fillX().bottom().height(BOTTOM_GRADIENT_HEIGHT);
        return bottom;
    }

    private Table createOrangeGradientLayer() {
        Table orange = new Table();
        orange.setFillParent(true);
        // Sizes are fractions of the layer table, which fills its parent. For a 1000-tall
        // background, the orange gradient is 700 tall and starts 20 below the top.
        orange.add(orangeGradient).expand().fillX().top().height(Value.percentHeight(0.7f, orange)).padTop(Value.percentHeight(.02f, orange));
        return orange;
    }

    private Table createLightGradientLayer() {
        Table light = new Table();
        light.setFillParent(true);
        // For the same 1000-tall background, the light gradient is 500 tall and sits 100 above the
        // bottom edge.
        light.add(lightGradient).expand().fillX().bottom().height(Value.percentHeight(.5f, light)).padBottom(Value.percentHeight(.1f, light));
        return light;
    }
}
