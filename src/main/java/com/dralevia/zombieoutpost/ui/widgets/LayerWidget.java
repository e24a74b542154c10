/*
 * Fills its parent and holds one Image that extends offset units past every edge; sizeChanged
 * restretches it each time the widget is resized. Example: offset 10 on a 100 by 50 widget gives a
 * 120 by 70 image at (-10, -10).
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class LayerWidget extends Table {

    protected Image layer;

    private int offset;

    public Image getLayer() {
        return layer;
    }

    public LayerWidget() {
        setFillParent(true);
        // This constructor leaves offset at 0, so the image matches the widget's size exactly.
        this.addActor(layer = new Image());
    }

    public LayerWidget(Drawable img, int offset) {
        setFillParent(true);
        layer = new Image(img);
        layer.setPosition(-offset, -offset);
        this.offset = offset;
        this.addActor(layer);
    }

    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        // Stretch the layer by the offset amount on each side
        layer.setSize(getWidth() + offset * 2, getHeight() + offset * 2);
    }

    /**
     * Only the position changes here; the image size follows the new offset on the next
     * sizeChanged.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        layer.setPosition(-offset, -offset);
    }

}
