/*
 * A clipping table that shows one line of text and scrolls it as a marquee when the text is wider
 * than the table. Two identical labels sit in an inner container table separated by a spacer cell.
 * act moves the container left each frame and wraps its x offset by one label-plus-spacing
 * segment, so the second copy takes the first one's place without a visible jump. The State enum
 * rebuilds the container: STATIC shows one aligned label, RUNNING the looping row. Setters raise
 * updateState so the next act reapplies the state and resets the scroll, and touch dragging moves
 * the text by hand while automatic movement is paused.
 */
package com.dralevia.engine.localization;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;

public class IRunningLabel extends Table {
    /**
     * label1 is the one measured for overflow and segment width; label2 appears only in RUNNING as
     * the trailing copy.
     */
    private final ILabel label1;
    private final ILabel label2;
    private final Table container;

    /**
     * Units per second; act subtracts scrollSpeed times the frame delta.
     */
    private final float scrollSpeed = 50f;
    private boolean paused;
    /**
     * Kept in (-segmentWidth, 0] by setWrappedOffset and copied to the container's x.
     */
    private float offsetX;

    private float iterationDelay = 1f;
    private float labelSpacing = 30f;

    private boolean dragging;
    private float touchDownX;
    private float touchDownOffsetX;
    private int alignment = Align.left;

    public IRunningLabel (Font font) {
        this.label1 = Labels.make(font);
        this.label2 = Labels.make(font);

        this.container = new Table();
        add(container).growX().fillY();
        // The scrolled container is wider than this table, so clipping limits its drawing to this
        // table's bounds.
        clip();

        paused = false;
        dragging = false;

        addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // Returning false when the text fits ignores the touch; returning true below makes
                // this listener receive the drag and up events.
                if (!isRunningNeeded()) return false;
                // setState resets the offset to zero before the drag anchors to it.
                if (currentState != State.RUNNING) { setState(State.RUNNING); }

                dragging = true;
                // While held, act only copies offsetX to the container and never advances it.
                paused = true;
                delayTimer = 0f;

                touchDownX = x;
                touchDownOffsetX = offsetX;
                return true;
            }

            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                if (!dragging) return;
                if (currentState != State.RUNNING) return;

                // Example: pressing at x 100 with offset -40 and dragging to 70 gives -70 before
                // wrapping.
                float delta = x - touchDownX;
                setWrappedOffset(touchDownOffsetX + delta);
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                if (!dragging) return;
                dragging = false;

                // Release resumes scrolling at once, without waiting for the iteration delay.
                paused = false;
                delayTimer = 0f;
            }
        });
    }

    public void setText (CharSequence text) {
        label1.setText(text);
        label2.setText(text);
        // The next act reapplies the state, which resets the scroll offset to zero.
        updateState = true;
    }

    public void setFont (Font font) {
        Label.LabelStyle style = API.get(Resources.class).getLabelStyle(font.getFontName());
        label1.setStyle(style);
        label2.setStyle(style);
        updateState = true;
    }

    @Override
    public void setColor (Color color) {
        // Only the two labels are tinted; this table's own color stays unchanged.
        label1.setColor(color);
        label2.setColor(color);
    }

    public void setLabelSpacing (float spacing) {
        labelSpacing = spacing;
        updateState = true;
    }

    public void setIterationDelay (float delay) {
        // Takes effect at the next pause and does not reset the scroll.
        iterationDelay = delay;
    }

    public void setAlignment (int align) {
        this.alignment = align;
        updateState = true;
    }

    /**
     * Starts as null, so the first act always applies the target state.
     */
    private State currentState;
    private State targetState;

    private boolean updateState;

    private float delayTimer = 0f;

    private void reevaluateState () {
        if (!isRunningNeeded()) {
            targetState = State.STATIC;
        } else {
            targetState = State.RUNNING;
        }
    }

    private void setState (State state) {
        this.currentState = state;
        // Every state application resets the scroll through resetMove.
        state.apply(this, this::resetMove);
        updateState = false;
    }

    private void resetMove () {
        offsetX = 0f;
        delayTimer = 0f;
        paused = false;
        dragging = false;
        container.setX(0f);
    }

    private boolean isRunningNeeded () {
        float containerWidth = getWidth();
        // Before layout gives this table a width, no text counts as overflowing.
        if (containerWidth <= 0f) return false;
        return label1.getPrefWidth() > containerWidth;
    }

    // wraps the offset into (-segmentWidth, 0] so the two labels loop seamlessly
    private void setWrappedOffset (float x) {
        // Example: a label 200 wide with spacing 30 gives a segment of 230.
        float segmentWidth = label1.getPrefWidth() + labelSpacing;
        if (segmentWidth <= 0f) {
            offsetX = 0f;
        } else {
            offsetX = x % segmentWidth;
            // Java's % keeps the sign of x, so -250 becomes -20, while 40 becomes 40 and is
            // shifted to -190.
            if (offsetX > 0f) { offsetX = offsetX - segmentWidth; }
        }
        container.setX(offsetX);
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        reevaluateState();
        if (targetState != currentState) updateState = true;

        if (updateState) {
            currentState = targetState;
            setState(targetState);
        }

        float containerWidth = getWidth();
        if (containerWidth <= 0f) return;
        // Text that fits stays pinned at zero even in the frame before the state switches.
        if (label1.getPrefWidth() <= containerWidth) {
            offsetX = 0f;
            container.setX(0f);
            return;
        }
        if (dragging) {
            container.setX(offsetX);
            return;
        }
        if (paused) {
            delayTimer += delta;
            if (delayTimer >= iterationDelay) {
                delayTimer = 0f;
                paused = false;
            }
            return;
        }
        float oldOffset = offsetX;
        setWrappedOffset(oldOffset - scrollSpeed * delta);
        // offset wrapped around: one iteration finished
        if (offsetX > oldOffset) {
            // With a zero or negative delay the scroll never pauses between iterations.
            paused = iterationDelay > 0f;
        }
    }

    public enum State {
        /**
         * label1, a spacer cell labelSpacing wide and label2 in one row, so shifting by one
         * segment puts label2 exactly where label1 was.
         */
        RUNNING((label, onReset) -> {
            label.container.clearChildren();
            label.container.add(label.label1).left();
            label.container.add().width(label.labelSpacing);
            label.container.add(label.label2).left();
            if (onReset != null) onReset.run();
        }),

        /**
         * Used when the text fits: the label is aligned and grown across the container's width.
         */
        STATIC((label, onReset) -> {
            label.label1.setAlignment(label.alignment);
            label.container.clearChildren();
            label.container.add(label.label1).growX();
            if (onReset != null) onReset.run();
        });

        private final LabelStateStrategy strategy;

        State (LabelStateStrategy strategy) {
            this.strategy = strategy;
        }

        public void apply (IRunningLabel label, Runnable onReset) {
            strategy.apply(label, onReset);
        }

        public interface LabelStateStrategy {
            void apply (IRunningLabel label, Runnable onReset);
        }
    }
}
