/*
 * A horizontal snapping slider that lets the player pick one value from an ordered list of integer
 * milestones. It is drawn as a styled progress bar with a labelled handle and a dot at each
 * interior stop. Touches on the drag surface or the handle are converted into this table's
 * coordinates and mapped to the nearest milestone index. applySelection then updates the fill, the
 * handle text and the positions, notifies the listener, and plays haptics and a bounce when the
 * index changes. Every position depends on the progress bar's laid-out bounds, so sizeChanged and
 * layout re-place the drag surface, handle and dots after each layout pass.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.haptics.HapticsManager;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

/**
 * The table's only cell holds the progress bar; the dot, handle and drag layers are extra children
 * stacked above it and positioned by hand rather than by cells.
 */
public final class DrawMultiplierWidget extends Table {

    /**
     * Receives the milestone value, not its index. It is called on every selection, including the
     * initial one made by setData and touches that leave the index unchanged.
     */
    public interface MilestoneSelectionListener {
        void onSelectionChanged(int milestoneValue);
    }

    /**
     * milestoneDots and dotIndices are parallel: entry i in each describes the same dot and the
     * milestone index it marks.
     */
    private final Array<Image> milestoneDots = new Array<>();
    /**
     * Dots released by clearDots wait here for reuse by obtainDot instead of being created again
     * on each rebuild.
     */
    private final Array<Image> dotCache = new Array<>();
    /**
     * Either empty or exactly as long as milestones, because setData drops labels of any other
     * length.
     */
    private final Array<String> milestoneLabels = new Array<>();
    private final IntArray dotIndices = new IntArray();
    /**
     * Ordered milestone values; after setData it always holds at least one entry.
     */
    private final IntArray milestones = new IntArray();

    /**
     * Optional extra actor that is bounced together with the handle when the selection changes.
     */
    private Actor selectionBoinkTarget;

    private boolean interactionEnabled = true;
    /**
     * Stays false until the first applySelection after setData, so the selection chosen by setData
     * itself fires no haptics or bounce.
     */
    private boolean hasSelection;

    /**
     * Index into milestones; applySelection keeps it within 0 to size - 1.
     */
    private int selectedIndex;

    /**
     * Scratch vector reused for coordinate conversion, so touch handling does not allocate.
     */
    private final Vector2 tmp = new Vector2();

    /**
     * These initializers build a default style and bar so the cell can be created in the
     * constructor; setStyle at the end of the constructor then replaces both.
     */
    private Style style = defaultStyle();
    private UniversalProgressBar progressBar = createProgressBar(style);

    private MilestoneSelectionListener selectionListener;

    /**
     * Shared by the drag surface and the handle. Returning true from touchDown claims the touch,
     * so touchDragged keeps arriving for the rest of the gesture and both taps and drags can
     * select.
     */
    private final ClickListener dragListener = new ClickListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            updateSelectionFromEvent(event, x, y);
            return true;
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            updateSelectionFromEvent(event, x, y);
        }
    };

    /**
     * Invisible touch catcher kept in front of every other layer; updateDragSurfaceBounds sizes it
     * to the track plus half a handle on each side.
     */
    private final Table dragSurface;

    private final ILabel handleLabel;
    private final PressableTable handleButton;
    private final Table handleLayer;
    /**
     * Holds the milestone dots and is not touchable, so it never takes touches meant for the drag
     * surface.
     */
    private final Table dotLayer;

    /**
     * Kept so setStyle can swap in a newly built progress bar and reapply its padding without
     * rebuilding the table.
     */
    private final Cell<UniversalProgressBar> progressBarCell;

    public DrawMultiplierWidget() {
        dragSurface = new Table();
        dragSurface.setTouchable(Touchable.enabled);
        dragSurface.addListener(dragListener);

        // Built from the field-initialized default style; setStyle later reapplies font and color
        // from the active style.
        handleLabel = Labels.make(style.getHandleFont(), style.getHandleFontColor());
        handleLabel.setAlignment(Align.center);

        handleButton = new PressableTable();
        handleButton.setTouchable(Touchable.enabled);
        handleButton.addListener(dragListener);

        handleLayer = new Table();
        handleLayer.setFillParent(true);
        handleLayer.addActor(handleButton);

        dotLayer = new Table();
        dotLayer.setFillParent(true);
        dotLayer.setTouchable(Touchable.disabled);

        progressBarCell = add(progressBar).grow();

        // Added after the bar cell, so paint and hit order is bar, dots, handle, then drag surface
        // on top.
        addActor(dotLayer);
        addActor(handleLayer);
        addActor(dragSurface);

        // Applies the default style through the same path as later calls, which also sizes the
        // handle, builds dots and positions everything.
        setStyle(style);
    }

    public void setSelectionBoinkTarget(Actor actor){
        this.selectionBoinkTarget = actor;
    }

    public void setSelectionListener(MilestoneSelectionListener listener) {
        this.selectionListener = listener;
    }

    public static Style defaultStyle() {
        return new Style();
    }

    /**
     * Works on a copy, so later edits to the passed Style do not reach the widget until setStyle
     * is called again. A null style falls back to a fresh default.
     */
    public void setStyle(Style style) {
        if (style == null) {
            style = defaultStyle();
        }

        this.style = new Style(style);

        setBackground(this.style.getBackgroundSquircle().getDrawable(this.style.getBackgroundColor()));

        // Swapping the cell's actor adds the new bar to this table as its newest child, which
        // would paint it over the layers. The toFront calls below restore dots, handle and drag
        // surface above it in that order.
        this.progressBar = createProgressBar(this.style);
        progressBarCell.setActor(progressBar);
        progressBarCell
                .grow()
                .pad(
                        this.style.getProgressBarPadTop(),
                        this.style.getProgressBarPadLeft(),
                        this.style.getProgressBarPadBottom(),
                        this.style.getProgressBarPadRight()
                );

        dotLayer.toFront();
        handleLayer.toFront();
        dragSurface.toFront();

        handleLabel.setStyle(Resources.getLabelStyle(this.style.getHandleFont()));
        handleLabel.setColor(this.style.getHandleFontColor());

        Drawable handleDrawable = Resources.getDrawable(this.style.getHandleDrawableName());
        // Clearing first stops repeated setStyle calls from adding the label to the handle more
        // than once.
        handleButton.clearChildren();
        handleButton.setBackground(handleDrawable);
        handleButton.setColor(this.style.getHandleColor());
        handleButton.setPressedScale(this.style.getHandlePressedScale());
        handleButton.add(handleLabel).expand().padBottom(this.style.getHandleLabelPadBottom());
        // A width or height of zero or less in the style means the drawable's minimum size is used
        // instead.
        float handleWidth = this.style.getHandleWidth() > 0f ? this.style.getHandleWidth() : handleDrawable.getMinWidth();
        float handleHeight = this.style.getHandleHeight() > 0f ? this.style.getHandleHeight() : handleDrawable.getMinHeight();

        handleButton.setSize(handleWidth, handleHeight);
        handleButton.setClickBoxPad(this.style.getHandleClickBoxPad());

        // Dots are rebuilt so the dot style and size are applied again for the current milestone
        // count.
        rebuildDots();

        // Before setData there are no milestones and no label to show, so only positions can be
        // refreshed; with data present the full refresh also updates fill and label.
        if (milestones.size > 0) {
            updateVisuals();
        } else {
            updateDragSurfaceBounds();
            updateHandlePosition();
            updateDotPositions();
        }
    }

    public void setData(IntArray milestoneValues, int currentMultiplier) {
        setData(milestoneValues, null, currentMultiplier);
    }

    /**
     * Replaces all milestone data and selects the milestone whose value is nearest
     * currentMultiplier. Example: values [1, 2, 5, 10] with currentMultiplier 7 give differences
     * 6, 5, 2 and 3, so index 2 is selected and the listener receives 5.
     */
    public void setData(IntArray milestoneValues, Array<String> milestoneLabels, int currentMultiplier) {
        milestones.clear();
        this.milestoneLabels.clear();
        // Reset so the selection made below counts as the initial one and triggers neither haptics
        // nor the bounce.
        hasSelection = false;

        if (milestoneValues != null && milestoneValues.size > 0) {
            // Values are copied into the widget's own array rather than keeping the caller's.
            milestones.addAll(milestoneValues);
        }

        // Labels are used only when their count matches the milestones; otherwise every handle
        // label falls back to "x" followed by the value.
        if (milestoneLabels != null && milestoneLabels.size == milestones.size) {
            this.milestoneLabels.addAll(milestoneLabels);
        }

        // Null or empty input becomes the single milestone 1, so later index lookups always find
        // an entry.
        if (milestones.size == 0) {
            milestones.add(1);
        }

        rebuildDots();

        int closestIndex = findClosestIndex(currentMultiplier);
        applySelection(closestIndex);
    }

    /**
     * Besides changing touch delivery, the flag is checked in updateSelectionFromX, so a drag that
     * began before disabling can no longer change the selection.
     */
    public void setInteractionEnabled(boolean enabled) {
        interactionEnabled = enabled;

        Touchable touchable = enabled ? Touchable.enabled : Touchable.disabled;
        dragSurface.setTouchable(touchable);
        handleButton.setTouchable(touchable);
    }

    /**
     * Maps an x in this widget's coordinates to a milestone index. Example: 5 milestones, track at
     * x 10 with width 400, selected index 0. The threshold is 400 / 4 * 0.4 = 40. A touch at x 190
     * is 180 from the current centre at 10, so it passes. Progress is (190 - 10) / 400 = 0.45, and
     * round(0.45 * 4) = round(1.8) selects index 2.
     */
    private void updateSelectionFromX(float localX) {
        if (!interactionEnabled) {
            return;
        }

        if (milestones.size == 0) {
            return;
        }

        // A width of zero means the bar has not been laid out yet, so no mapping is possible.
        float trackWidth = progressBar.getWidth();
        if (trackWidth <= 0f) {
            return;
        }

        // Ignore small movements around the currently selected milestone
        if (milestones.size > 1) {
            float currentCenterX = getMilestoneCenterX(selectedIndex);
            // The threshold is at least 36 pixels, so a touch within that distance of the selected
            // milestone's centre changes nothing and makes no listener call.
            if (Math.abs(localX - currentCenterX) < getDragThresholdPx()) {
                return;
            }
        }

        float trackStartX = getTrackX();
        // Touches left or right of the track pin to the first or last milestone.
        float clampedX = MathUtils.clamp(localX, trackStartX, trackStartX + trackWidth);
        float progress = (clampedX - trackStartX) / trackWidth;
        int index = milestones.size - 1;
        // With a single milestone there is nothing to round between, so index 0 is used directly.
        int newIndex = index == 0 ? 0 : MathUtils.round(progress * (index));
        applySelection(newIndex);
    }

    private void updateSelectionFromEvent(InputEvent event, float x, float y) {
        tmp.set(x, y);
        // Both the drag surface and the handle share dragListener, so x and y arrive in whichever
        // actor owns the listener. Converting to this widget gives both sources the frame of
        // reference that the track positions use.
        event.getListenerActor().localToActorCoordinates(this, tmp);
        updateSelectionFromX(tmp.x);
    }

    /**
     * Every selection passes through here, from setData and from touches. The index is clamped and
     * the visuals refreshed before the listener is told. Feedback plays only when the index
     * actually changed and an earlier selection exists.
     */
    private void applySelection(int newIndex) {
        if (milestones.size == 0) {
            return;
        }

        int clampedIndex = MathUtils.clamp(newIndex, 0, milestones.size - 1);
        boolean changed = clampedIndex != selectedIndex;
        selectedIndex = clampedIndex;

        updateVisuals();

        if (selectionListener != null) {
            // The listener runs after the visuals are updated, so it sees the handle already moved
            // and relabelled.
            selectionListener.onSelectionChanged(milestones.get(selectedIndex));
        }

        if (changed && hasSelection) {
            HapticsManager.heavy();
            // Both boinkActor calls sit inside this check, so with no bounce target the handle is
            // not bounced either, though haptics still play.
            if(selectionBoinkTarget != null){
                MiscUtils.boinkActor(selectionBoinkTarget, 0.2f, 0f, false);
                MiscUtils.boinkActor(handleButton, 0.2f, 0f, false);
            }
        }

        hasSelection = true;
    }

    /**
     * The maximum is the number of gaps between milestones, so selectedIndex is directly the fill
     * amount: with 5 milestones the maximum is 4 and index 2 fills half. A single milestone gets
     * maximum 1 and progress 1, a full bar, which matches getMilestoneCenterX placing it at the
     * right end.
     */
    private void updateVisuals() {
        int stepCount = Math.max(1, milestones.size - 1);
        progressBar.setMaxProgress(stepCount);
        progressBar.setCurrentProgress(milestones.size == 1 ? 1f : selectedIndex , true);

        handleLabel.setText(getMilestoneLabel(selectedIndex));

        updateHandlePosition();
        updateDotPositions();
    }

    /**
     * Example: with no labels and a milestone value of 5 the result is "x5".
     */
    private String getMilestoneLabel(int index) {
        if (index >= 0 && index < milestoneLabels.size) {
            return milestoneLabels.get(index);
        }

        return "x" + milestones.get(index);
    }

    /**
     * Linear scan. The strict less-than keeps the earlier index on ties, so with [2, 4] and
     * multiplier 3, index 0 wins.
     */
    private int findClosestIndex(int multiplier) {
        int bestIndex = 0;
        int bestDiff = Integer.MAX_VALUE;

        for (int i = 0; i < milestones.size; i++) {
            int diff = Math.abs(milestones.get(i) - multiplier);
            if (diff < bestDiff) {
                bestDiff = diff;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    /**
     * Centres the handle on the selected milestone horizontally and on the bar vertically. It is
     * skipped until the bar has a width, since getMilestoneCenterX would return 0 before then.
     */
    private void updateHandlePosition() {
        if (milestones.size == 0) {
            return;
        }

        float trackWidth = progressBar.getWidth();
        if (trackWidth <= 0f) {
            return;
        }

        float handleX = getMilestoneCenterX(selectedIndex) - (handleButton.getWidth() * 0.5f);
        float handleY = getTrackCenterY() - (handleButton.getHeight() * 0.5f);

        handleButton.setPosition(handleX, handleY);
    }

    /**
     * Positions derived from the bar's bounds are refreshed whenever the widget is resized, not
     * only on a layout pass.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // This also resizes the drag surface, which layout() repeats once the bar has its bounds.
        updateDragSurfaceBounds();
        updateHandlePosition();
        updateDotPositions();
    }

    @Override
    public void layout() {
        // super.layout places the bar in its cell first, and the manual placement below reads the
        // bar's new position and size, so it must run afterwards.
        super.layout();
        updateDragSurfaceBounds();
        updateHandlePosition();
        updateDotPositions();
    }

    /**
     * Only interior milestones get dots, because the first and last sit at the track ends.
     * Example: 5 milestones give dots for indices 1, 2 and 3; two or fewer milestones give no
     * dots.
     */
    private void rebuildDots() {
        clearDots();

        if (milestones.size <= 2) {
            return;
        }

        for (int i = 1; i < milestones.size - 1; i++) {
            Image dot = obtainDot();
            dotLayer.addActor(dot);
            milestoneDots.add(dot);
            dotIndices.add(i);
        }
    }

    /**
     * Each dot is centred on its milestone's x and the bar's vertical centre, in the same way
     * updateHandlePosition places the handle.
     */
    private void updateDotPositions() {
        if (milestoneDots.isEmpty()) {
            return;
        }

        float trackWidth = progressBar.getWidth();
        if (trackWidth <= 0f) {
            return;
        }

        float y = getTrackCenterY();
        for (int i = 0; i < milestoneDots.size; i++) {
            Image dot = milestoneDots.get(i);
            int milestoneIndex = dotIndices.get(i);
            float x = getMilestoneCenterX(milestoneIndex) - (dot.getWidth() * 0.5f);
            float dotY = y - (dot.getHeight() * 0.5f);
            dot.setPosition(x, dotY);
        }
    }

    /**
     * Reuses a cached image when one exists, and sets touchability and size again on every
     * hand-out. A dot size of zero or less falls back to the drawable's minimum size.
     */
    private Image obtainDot() {
        Image image;
        if (dotCache.isEmpty()) {
            image = new Image(style.getDotSquircle().getDrawable(style.getDotColor()));
        } else {
            image = dotCache.pop();
        }
        image.setTouchable(Touchable.disabled);
        float size = style.getDotSize();
        if (size > 0f) {
            image.setSize(size, size);
        } else {
            image.setSize(image.getDrawable().getMinWidth(), image.getDrawable().getMinHeight());
        }
        return image;
    }

    /**
     * Moves every live dot into the cache, empties both parallel lists, then detaches the dots
     * from their layer.
     */
    private void clearDots() {
        for (int i = 0; i < milestoneDots.size; i++) {
            dotCache.add(milestoneDots.get(i));
        }

        milestoneDots.clear();
        dotIndices.clear();
        dotLayer.clearChildren();
    }

    /**
     * Covers the full widget height and the track widened by half a handle on each side, so the
     * handle can still be grabbed at either end. Example: a track at x 10 with width 400 and an
     * 80-wide handle give bounds starting at x -30 and 480 wide.
     */
    private void updateDragSurfaceBounds() {
        float handleInset = handleButton.getWidth();
        float trackX = getTrackX();
        // Starts at the widget's bottom rather than the bar's y, because the height used is the
        // full widget height.
        float trackY = 0f;
        float trackWidth = progressBar.getWidth();
        dragSurface.setBounds(trackX - (0.5f * handleInset), trackY, trackWidth + handleInset, getHeight());
    }

    /**
     * Dead zone around the selected milestone: 40% of one gap, clamped to 36 to 140 pixels.
     * Example: a 400-wide bar with 3 milestones has 200 per gap, giving 80. With 41 milestones
     * each gap is 10, which gives 4, raised to 36.
     */
    private float getDragThresholdPx() {
        int segments = Math.max(1, milestones.size - 1);
        float segmentWidth = progressBar.getWidth() / segments;
        return MathUtils.clamp(segmentWidth * 0.4f, 36f, 140f);
    }

    /**
     * Milestones are spread evenly from the bar's left edge to its right edge. Example: 3
     * milestones on a bar at x 10 with width 400 put index 1 at 10 + 0.5 * 400 = 210. It returns 0
     * before layout, and callers check the width themselves to avoid that case.
     */
    private float getMilestoneCenterX(int index) {
        float trackWidth = progressBar.getWidth();
        if (trackWidth <= 0f) {
            return 0f;
        }

        float startX = getTrackX();
        float progress = milestones.size == 1 ? 1f : (float) index / (float) (milestones.size - 1);

        return MathUtils.lerp(startX, startX + trackWidth, progress);
    }

    /**
     * The bar's position is relative to this table, so track coordinates share the frame that
     * updateSelectionFromEvent converts touches into.
     */
    private float getTrackX() {
        return progressBar.getX();
    }

    private float getTrackCenterY() {
        return progressBar.getY() + progressBar.getHeight() * 0.5f;
    }

    /**
     * Fill and background are always set. Border, shadow and shine are added only when both their
     * squircle and color are non-null, so the default style, which leaves shine unset, gives a bar
     * without shine. The bar is made untouchable so touches are never delivered to it.
     */
    private UniversalProgressBar createProgressBar(Style style) {
        UniversalProgressBar.Builder builder = new UniversalProgressBar.Builder(
                style.getProgressFillSquircle().getRegionName(),
                style.getProgressFillColor()
        ).background(
                style.getProgressBackgroundSquircle().getRegionName(),
                style.getProgressBackgroundColor()
        );

        if (style.getProgressBorderSquircle() != null && style.getProgressBorderColor() != null) {
            builder.border(style.getProgressBorderSquircle().getRegionName(), style.getProgressBorderColor());
        }

        if (style.getProgressShadowSquircle() != null && style.getProgressShadowColor() != null) {
            builder.shadow(style.getProgressShadowSquircle().getRegionName(), style.getProgressShadowColor());
        }

        if (style.getProgressShineSquircle() != null && style.getProgressShineColor() != null) {
            builder.shine(style.getProgressShineSquircle().getRegionName(), style.getProgressShineColor());
        }

        UniversalProgressBar progress = builder.build();
        progress.setTouchable(Touchable.disabled);
        return progress;
    }

    /**
     * Holds appearance settings only. Setters store the passed Color objects as they are, while
     * the copy constructor and the Builder duplicate colors, so a copied Style shares no Color
     * with its source.
     */
    public static final class Style {
        private Squircle backgroundSquircle = Squircle.SQUIRCLE_50;
        private Color backgroundColor = Color.valueOf("#6b5c5299");

        private Squircle progressFillSquircle = Squircle.SQUIRCLE_35;
        private Color progressFillColor = Color.valueOf("#ec3356");

        private Squircle progressBackgroundSquircle = Squircle.SQUIRCLE_35;
        private Color progressBackgroundColor = new Color(ColorLibrary.WHITE.getColor());

        private Squircle progressBorderSquircle = Squircle.SQUIRCLE_35_BORDER_6;
        private Color progressBorderColor = Color.valueOf("#4a3427");

        private Squircle progressShadowSquircle = Squircle.SQUIRCLE_35_BOTTOM_SHADOW;
        private Color progressShadowColor = Color.valueOf("#00000026");

        /**
         * Null by default, in which case createProgressBar skips the shine layer.
         */
        private Squircle progressShineSquircle;
        private Color progressShineColor;

        private float progressBarPadTop = 10f;
        private float progressBarPadLeft = 10f;
        private float progressBarPadBottom = 10f;
        private float progressBarPadRight = 10f;

        private String handleDrawableName = "ui-draw-slider-red";
        private GameFont handleFont = GameFont.STROKED_36;
        private Color handleFontColor = new Color(ColorLibrary.WHITE.getColor());
        private Color handleColor = Color.WHITE.cpy();
        private float handleLabelPadBottom = 20f;
        private float handlePressedScale = 0.9f;
        private int handleClickBoxPad = 70;
        /**
         * Zero means the handle drawable's minimum width is used; handleHeight follows the same
         * rule.
         */
        private float handleWidth;
        private float handleHeight;

        private Squircle dotSquircle = Squircle.SQUIRCLE_10;
        private Color dotColor = Color.valueOf("#4a3427");
        /**
         * Zero means the dot drawable's minimum size is used.
         */
        private float dotSize;

        public Style() {
        }

        /**
         * A null source copies nothing, leaving every default in place. Squircles, the font and
         * the drawable name are shared by reference; colors are duplicated.
         */
        public Style(Style other) {
            if (other == null) {
                return;
            }

            this.backgroundSquircle = other.backgroundSquircle;
            this.backgroundColor = copyColor(other.backgroundColor);
            this.progressFillSquircle = other.progressFillSquircle;
            this.progressFillColor = copyColor(other.progressFillColor);
            this.progressBackgroundSquircle = other.progressBackgroundSquircle;
            this.progressBackgroundColor = copyColor(other.progressBackgroundColor);
            this.progressBorderSquircle = other.progressBorderSquircle;
            this.progressBorderColor = copyColor(other.progressBorderColor);
            this.progressShadowSquircle = other.progressShadowSquircle;
            this.progressShadowColor = copyColor(other.progressShadowColor);
            this.progressShineSquircle = other.progressShineSquircle;
            this.progressShineColor = copyColor(other.progressShineColor);
            this.progressBarPadTop = other.progressBarPadTop;
            this.progressBarPadLeft = other.progressBarPadLeft;
            this.progressBarPadBottom = other.progressBarPadBottom;
            this.progressBarPadRight = other.progressBarPadRight;
            this.handleDrawableName = other.handleDrawableName;
            this.handleFont = other.handleFont;
            this.handleFontColor = copyColor(other.handleFontColor);
            this.handleColor = copyColor(other.handleColor);
            this.handleLabelPadBottom = other.handleLabelPadBottom;
            this.handlePressedScale = other.handlePressedScale;
            this.handleClickBoxPad = other.handleClickBoxPad;
            this.handleWidth = other.handleWidth;
            this.handleHeight = other.handleHeight;
            this.dotSquircle = other.dotSquircle;
            this.dotColor = copyColor(other.dotColor);
            this.dotSize = other.dotSize;
        }

        /**
         * The widget copies the whole style in setStyle, so changes made through these setters
         * after that call do not affect it.
         */
        public void setBackgroundSquircle(Squircle backgroundSquircle) {
            this.backgroundSquircle = backgroundSquircle;
        }

        public void setBackgroundColor(Color backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setProgressFillSquircle(Squircle progressFillSquircle) {
            this.progressFillSquircle = progressFillSquircle;
        }

        public void setProgressFillColor(Color progressFillColor) {
            this.progressFillColor = progressFillColor;
        }

        public void setProgressBackgroundSquircle(Squircle progressBackgroundSquircle) {
            this.progressBackgroundSquircle = progressBackgroundSquircle;
        }

        public void setProgressBackgroundColor(Color progressBackgroundColor) {
            this.progressBackgroundColor = progressBackgroundColor;
        }

        public void setProgressBorderSquircle(Squircle progressBorderSquircle) {
            this.progressBorderSquircle = progressBorderSquircle;
        }

        public void setProgressBorderColor(Color progressBorderColor) {
            this.progressBorderColor = progressBorderColor;
        }

        public void setProgressShadowSquircle(Squircle progressShadowSquircle) {
            this.progressShadowSquircle = progressShadowSquircle;
        }

        public void setProgressShadowColor(Color progressShadowColor) {
            this.progressShadowColor = progressShadowColor;
        }

        public void setProgressShineSquircle(Squircle progressShineSquircle) {
            this.progressShineSquircle = progressShineSquircle;
        }

        public void setProgressShineColor(Color progressShineColor) {
            this.progressShineColor = progressShineColor;
        }

        public void setProgressBarPadTop(float progressBarPadTop) {
            this.progressBarPadTop = progressBarPadTop;
        }

        public void setProgressBarPadLeft(float progressBarPadLeft) {
            this.progressBarPadLeft = progressBarPadLeft;
        }

        public void setProgressBarPadBottom(float progressBarPadBottom) {
            this.progressBarPadBottom = progressBarPadBottom;
        }

        public void setProgressBarPadRight(float progressBarPadRight) {
            this.progressBarPadRight = progressBarPadRight;
        }

        public void setHandleDrawableName(String handleDrawableName) {
            this.handleDrawableName = handleDrawableName;
        }

        public void setHandleFont(GameFont handleFont) {
            this.handleFont = handleFont;
        }

        public void setHandleFontColor(Color handleFontColor) {
            this.handleFontColor = handleFontColor;
        }

        public void setHandleColor(Color handleColor) {
            this.handleColor = handleColor;
        }

        public void setHandleLabelPadBottom(float handleLabelPadBottom) {
            this.handleLabelPadBottom = handleLabelPadBottom;
        }

        public void setHandlePressedScale(float handlePressedScale) {
            this.handlePressedScale = handlePressedScale;
        }

        public void setHandleClickBoxPad(int handleClickBoxPad) {
            this.handleClickBoxPad = handleClickBoxPad;
        }

        public void setHandleWidth(float handleWidth) {
            this.handleWidth = handleWidth;
        }

        public void setHandleHeight(float handleHeight) {
            this.handleHeight = handleHeight;
        }

        public void setDotSquircle(Squircle dotSquircle) {
            this.dotSquircle = dotSquircle;
        }

        public void setDotColor(Color dotColor) {
            this.dotColor = dotColor;
        }

        public void setDotSize(float dotSize) {
            this.dotSize = dotSize;
        }

        public Squircle getBackgroundSquircle() {
            return backgroundSquircle;
        }

        public Color getBackgroundColor() {
            return backgroundColor;
        }

        public Squircle getProgressFillSquircle() {
            return progressFillSquircle;
        }

        public Color getProgressFillColor() {
            return progressFillColor;
        }

        public Squircle getProgressBackgroundSquircle() {
            return progressBackgroundSquircle;
        }

        public Color getProgressBackgroundColor() {
            return progressBackgroundColor;
        }

        public Squircle getProgressBorderSquircle() {
            return progressBorderSquircle;
        }

        public Color getProgressBorderColor() {
            return progressBorderColor;
        }

        public Squircle getProgressShadowSquircle() {
            return progressShadowSquircle;
        }

        public Color getProgressShadowColor() {
            return progressShadowColor;
        }

        public Squircle getProgressShineSquircle() {
            return progressShineSquircle;
        }

        public Color getProgressShineColor() {
            return progressShineColor;
        }

        public float getProgressBarPadTop() {
            return progressBarPadTop;
        }

        public float getProgressBarPadLeft() {
            return progressBarPadLeft;
        }

        public float getProgressBarPadBottom() {
            return progressBarPadBottom;
        }

        public float getProgressBarPadRight() {
            return progressBarPadRight;
        }

        public String getHandleDrawableName() {
            return handleDrawableName;
        }

        public GameFont getHandleFont() {
            return handleFont;
        }

        public Color getHandleFontColor() {
            return handleFontColor;
        }

        public Color getHandleColor() {
            return handleColor;
        }

        public float getHandleLabelPadBottom() {
            return handleLabelPadBottom;
        }

        public float getHandlePressedScale() {
            return handlePressedScale;
        }

        public int getHandleClickBoxPad() {
            return handleClickBoxPad;
        }

        public float getHandleWidth() {
            return handleWidth;
        }

        public float getHandleHeight() {
            return handleHeight;
        }

        public Squircle getDotSquircle() {
            return dotSquircle;
        }

        public Color getDotColor() {
            return dotColor;
        }

        public float getDotSize() {
            return dotSize;
        }

        /**
         * Keeps null as null, which createProgressBar reads as no border, shadow or shine.
         */
        private static Color copyColor(Color color) {
            return color == null ? null : new Color(color);
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * The builder starts from a copy, so changes made through it never reach this Style.
         */
        public Builder toBuilder() {
            return new Builder(this);
        }

        /**
         * Edits its own private Style and returns a fresh copy on build, so one builder can
         * produce several styles that share no state.
         */
        public static final class Builder {
            private final Style style;

            public Builder() {
                this.style = new Style();
            }

            public Builder(Style style) {
                this.style = new Style(style);
            }

            /**
             * The paired methods copy the passed color, while the squircle-only variants keep the
             * current color.
             */
            public Builder background(Squircle squircle, Color color) {
                style.backgroundSquircle = squircle;
                style.backgroundColor = copyColor(color);
                return this;
            }

            public Builder backgroundSquircle(Squircle squircle) {
                style.backgroundSquircle = squircle;
                return this;
            }

            public Builder progressFill(Squircle squircle, Color color) {
                style.progressFillSquircle = squircle;
                style.progressFillColor = copyColor(color);
                return this;
            }

            public Builder progressFillSquircle(Squircle squircle) {
                style.progressFillSquircle = squircle;
                return this;
            }

            public Builder progressBackground(Squircle squircle, Color color) {
                style.progressBackgroundSquircle = squircle;
                style.progressBackgroundColor = copyColor(color);
                return this;
            }

            public Builder progressBackgroundSquircle(Squircle squircle) {
                style.progressBackgroundSquircle = squircle;
                return this;
            }

            public Builder progressBorder(Squircle squircle, Color color) {
                style.progressBorderSquircle = squircle;
                style.progressBorderColor = copyColor(color);
                return this;
            }

            public Builder progressBorderSquircle(Squircle squircle) {
                style.progressBorderSquircle = squircle;
                return this;
            }

            public Builder progressShadow(Squircle squircle, Color color) {
                style.progressShadowSquircle = squircle;
                style.progressShadowColor = copyColor(color);
                return this;
            }

            public Builder progressShadowSquircle(Squircle squircle) {
                style.progressShadowSquircle = squircle;
                return this;
            }

            public Builder progressShine(Squircle squircle, Color color) {
                style.progressShineSquircle = squircle;
                style.progressShineColor = copyColor(color);
                return this;
            }

            public Builder progressShineSquircle(Squircle squircle) {
                style.progressShineSquircle = squircle;
                return this;
            }

            /**
             * Applies one value as the padding on all four sides of the bar's cell.
             */
            public Builder progressPadding(float value) {
                return progressPadding(value, value, value, value);
            }

            public Builder progressPadding(float top, float left, float bottom, float right) {
                style.progressBarPadTop = top;
                style.progressBarPadLeft = left;
                style.progressBarPadBottom = bottom;
                style.progressBarPadRight = right;
                return this;
            }

            public Builder handleDrawable(String drawableName) {
                style.handleDrawableName = drawableName;
                return this;
            }

            public Builder handleFont(GameFont font, Color color) {
                style.handleFont = font;
                style.handleFontColor = copyColor(color);
                return this;
            }

            public Builder handleColor(Color color) {
                style.handleColor = copyColor(color);
                return this;
            }

            public Builder handleLabelPadBottom(float value) {
                style.handleLabelPadBottom = value;
                return this;
            }

            public Builder handlePressedScale(float value) {
                style.handlePressedScale = value;
                return this;
            }

            public Builder handleClickBoxPad(int value) {
                style.handleClickBoxPad = value;
                return this;
            }

            /**
             * Values of zero or less make setStyle fall back to the handle drawable's minimum
             * size.
             */
            public Builder handleSize(float width, float height) {
                style.handleWidth = width;
                style.handleHeight = height;
                return this;
            }

            public Builder dot(Squircle squircle, Color color) {
                style.dotSquircle = squircle;
                style.dotColor = copyColor(color);
                return this;
            }

            public Builder dotSquircle(Squircle squircle) {
                style.dotSquircle = squircle;
                return this;
            }

            public Builder dotSize(float value) {
                style.dotSize = value;
                return this;
            }

            /**
             * Returns a copy, so later builder calls do not change styles already built.
             */
            public Style build() {
                return new Style(style);
            }
        }
    }
}
