/*
 * Shows a speech-bubble panel with a directional notch and a translucent dark shadow behind it,
 * into which callers place a packed Table as content. The constructor reserves one growing cell in
 * the bubble, and setContent swaps actors in and out of that cell. preAssemble creates the shadow
 * image, and sizeChanged keeps its width equal to the widget's width.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.TableWithPointer;

public class ToastWidget extends TableWithPointer {

    /**
     * Default style shared by every instance built with the no-argument constructor.
     */
    private static final Style style = Style.builder()
            .bubbleBackgroundPath("ui-tooltip-bg-box")
            .topPointerDrawablePath("ui-tooltip-notch-up")
            .bottomPointerDrawablePath("ui-tooltip-notch-down")
            .leftPointerDrawablePath("ui-tooltip-notch-left")
            .rightPointerDrawablePath("ui-tooltip-notch-right")
            .build();

    private final Cell<?> contentCell;
    private Image shadow;

    public ToastWidget(Style style) {
        super(style);
        // The only content cell; setContent replaces its actor instead of adding new cells.
        contentCell = bubble.add().growX();

        setPointerXOffset(13f);
        setPointerYOffset(14f);

    }

    public ToastWidget() {
        this(style);
    }

    public void setContent(Table content) {
        // Packing first gives the content its preferred size before the cell lays it out.
        content.pack();
        this.contentCell.setActor(content);
    }

    @Override
    protected void preAssemble() {
        super.preAssemble();

        // sizeChanged reads shadow without a null check, so this hook must have run before the
        // first size change.
        shadow = new Image(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("00000055")));
        shadow.setHeight(120f);
        shadow.setY(-10f);
        addActor(shadow);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Only the width follows the widget; height stays 120 and y stays -10, so the shadow
        // reaches 10 units below the bottom edge.
        shadow.setWidth(getWidth());
    }
}
