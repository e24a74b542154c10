/*
 * Fills its parent and holds two empty images, one pinned to the top-left corner and one to the
 * bottom-right; callers give them drawables and sizes through the getters.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class ShineWidget extends Table {
    private final Image leftImage;
    private final Image rightImage;
    private final Cell<Image> leftShineCell;
    private final Cell<Image> rightShineCell;

    public Cell<Image> getLeftShineCell() {
        return leftShineCell;
    }

    public Cell<Image> getRightShineCell() {
        return rightShineCell;
    }

    public Image getLeftImage(){
        return leftImage;
    }

    public Image getRightImage() {
        return rightImage;
    }

    public ShineWidget() {
        setFillParent(true);
        leftImage = new Image();
        rightImage = new Image();
        // Both cells expand to share the table's space, so each image can be aligned to its own
        // corner.
        leftShineCell = add(leftImage).left().top().expand();
        rightShineCell = add(rightImage).right().bottom().expand();
    }
}
