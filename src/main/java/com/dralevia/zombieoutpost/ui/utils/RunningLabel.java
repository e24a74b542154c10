/*
 * Scrolls text as an endless marquee when it is wider than the widget, and shows it still when it
 * fits. Two copies of the text sit side by side in a horizontally scrolling pane. act advances the
 * scroll and jumps it back by exactly one copy plus the gap, so the second copy takes the first
 * one's place with no visible seam. Each resize re-runs the width check that turns the second copy
 * and the motion on or off.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class RunningLabel extends Table {
    /**
     * Last text set, kept so lengthCheck can refill the second label after it has been emptied.
     */
    private String key;

    private float halfProgress;
    private boolean shouldRun;
    private final float labelsSpace = 20f;
    /**
     * Half the gap; act adds it to half the wrapper width to get one copy's width plus the full
     * gap.
     */
    private final float labelsHalfSpace = labelsSpace / 2f;
    private float speed = 100f;

    private final Table labelWrapper;
    private final Label firstLabel;
    private final Label secondLabel;
    private Cell<Label> secondLabelCell;

    private final CustomScrollPane scrollPane;


    public RunningLabel() {
        labelWrapper = new Table();

        firstLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.OUTER_SPACE.getColor());
        secondLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.OUTER_SPACE.getColor());

        labelWrapper.add(firstLabel).minWidth(getWidth());
        secondLabelCell = labelWrapper.add(secondLabel).minWidth(getWidth()).spaceLeft(labelsSpace);

        // The pane gets a bare gesture listener in place of its flick listener, and the scroll is
        // driven from act.
        scrollPane = new CustomScrollPane(labelWrapper) {
            @Override
            protected ActorGestureListener getFlickScrollListener () {
                return new ActorGestureListener();
            }
        };
        scrollPane.setScrollingDisabled(false, true);

        add(scrollPane).grow();

        pack();
    }

    public RunningLabel(String text) {
        this();

        setText(text);
    }

    private void lengthCheck() {
        float elementWidth = firstLabel.getWidth();
        float wrapperWidth = getWidth();

        // When the text fits, the second copy is emptied and its spacing removed, so only one
        // label shows and nothing moves.
        if (elementWidth <= wrapperWidth) {
            secondLabel.setText("");
            shouldRun = false;
            secondLabelCell.spaceLeft(0f);
        } else {
            secondLabel.setText(key);
            shouldRun = true;
            secondLabelCell.spaceLeft(labelsSpace);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!shouldRun) {
            return;
        }

        float scrollPaneRealScroll = scrollPane.getScrollX() + delta * speed;
        // The wrapper is two copies plus the gap, so this equals one copy plus the gap. With
        // 300-wide text: (620 / 2) + 10 = 320, which is the second copy's offset.
        float halfWrapperWidth = labelWrapper.getWidth() / 2f + labelsHalfSpace;

        // Subtracting instead of resetting to zero keeps this frame's overshoot, so the motion
        // stays even.
        if (scrollPaneRealScroll >= halfWrapperWidth) {
            scrollPaneRealScroll -= halfWrapperWidth;
        }

        scrollPane.setScrollX(scrollPaneRealScroll);
        scrollPane.updateVisualScroll();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setText(String text) {
        key = text;
        firstLabel.setText(text);
        secondLabel.setText(text);
        // pack can change this table's size, which runs lengthCheck through sizeChanged; the
        // wrapper is packed so its width covers the new text before act reads it.
        pack();
        labelWrapper.pack();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        lengthCheck();
    }
}
