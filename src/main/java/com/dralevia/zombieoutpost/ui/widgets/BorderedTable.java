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

    protected final Image border = new Image();

    public BorderedTable() {
        border.setFillParent(true);
        border.setTouchable(Touchable.disabled);
        addActor(border);
    }

    public BorderedTable(Drawable background, Drawable borderDrawable) {
        this();
        set(background, borderDrawable);
    }

    public void set(Drawable background, Drawable borderDrawable) {
        setBackground(background);
        setBorderDrawable(borderDrawable);
    }

    public Drawable getBorderDrawable() {
        return border.getDrawable();
    }

    public void setBorderDrawable(Drawable borderDrawable) {
        border.setDrawable(borderDrawable);
    }

    public void bringBorderFront() {
        border.toFront();
    }

    @Override
    public void clearChildren(boolean unfocus) {
        super.clearChildren(unfocus);
        addActor(border);
    }
}
