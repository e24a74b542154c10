/*
 * Keeps a border image over a pressable table's background and cells, filling the table at every
 * size. set and setEmpty swap the background and the border together. After clearChildren the
 * border is put straight back.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.logic.PressableTable;

/**
 * A pressable table that draws a border drawable over its full size. The border is a child
 * outside the layout: it stays on clearChildren, and bringBorderFront lifts it above children
 * added after it.
 */
public class BorderedTable extends PressableTable {

    protected final Image borderImage = new Image();
    /**
     * The look setEmpty shows; none unless a subclass sets them.
     */
    protected Drawable emptyBackground;
    protected Drawable emptyBorder;

    public BorderedTable() {
        // Filling the parent sizes the border with the table without giving it a cell.
        borderImage.setFillParent(true);
        // Disabled so presses go through the border to the table.
        borderImage.setTouchable(Touchable.disabled);
        addActor(borderImage);
    }

    public BorderedTable(Drawable background, Drawable borderDrawable) {
        // Runs the border setup first, so set has an image to put the drawable on.
        this();
        set(background, borderDrawable);
    }

    public void set(Drawable background, Drawable borderDrawable) {
        setBackground(background);
        setBorderDrawable(borderDrawable);
    }

    public Image getBorderImage() {
        return borderImage;
    }

    public Drawable getBorderDrawable() {
        return borderImage.getDrawable();
    }

    public void setBorderDrawable(Drawable borderDrawable) {
        borderImage.setDrawable(borderDrawable);
    }

    /**
     * Shows the empty look. Subclasses clear their own content and call this, or replace it.
     */
    public void setEmpty() {
        setBackground(emptyBackground);
        setBorderDrawable(emptyBorder);
    }

    public void bringBorderFront() {
        borderImage.toFront();
    }

    @Override
    public void clearChildren(boolean unfocus) {
        super.clearChildren(unfocus);
        // Right after this the border is the only child; content added next lands above it until
        // bringBorderFront is called.
        addActor(borderImage);
    }
}
