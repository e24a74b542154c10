/*
 * Builds a pointer bubble whose background table holds a filling content container, a shine layer
 * that can be shown or hidden, and an inner shadow image pinned to the bottom edge. initBubble
 * creates these parts and hands the bubble to the parent's field, so parent and subclass share one
 * table.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.JuicyShineLayer;

public class JuicyTableWithPointer extends TableWithPointer {

    protected Container<Table> container;
    protected BorderedTable bubble;
    private JuicyShineLayer shineLayer;
    private Image innerShadow;

    @Override
    public BorderedTable getBubble() {
        return bubble;
    }

    public Container<Table> getContainer() {
        return container;
    }

    public Image getInnerShadow() {
        return innerShadow;
    }

    public JuicyTableWithPointer(TableWithPointer.Style style) {
        super(style);
        // Raises the pointer image above its siblings so the bubble does not draw over it.
        pointerImage.toFront();
    }

    @Override
    protected void initBubble() {
        shineLayer = new JuicyShineLayer();
        innerShadow = new Image();

        Table overlay = new Table();
        overlay.setFillParent(true);
        // growX stretches the shadow across the full width, while expandY with bottom pushes it to
        // the bottom edge.
        overlay.add(innerShadow).growX().expandY().bottom();

        container = new Container<>();
        container.fill();

        bubble = new BorderedTable();
        bubble.setBackground(style.getBubbleBackground());
        bubble.add(container).grow();

        // The shine layer is added before the overlay, so the inner shadow draws on top of the
        // shine.
        bubble.addActor(shineLayer);
        bubble.addActor(overlay);

        // Points the parent's bubble field at this same table, so parent code and getBubble use
        // one instance.
        super.bubble = bubble;
    }

    public void showShine() {
        // Needs initBubble to have run first, since the shine layer is created there.
        shineLayer.setVisible(true);
    }

    public void hideShine() {
        shineLayer.setVisible(false);
    }
}
