/*
 * Shows up to three star images in a column or a row. The private constructor only creates the
 * images. The static factories store the size and call one construct method, which adds the cells
 * and records them so the size can change later. setStars then hides the stars beyond a given
 * count.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.resources.Resources;
import lombok.Getter;

public class StarWidget extends Table {

    /**
     * Cells filled by the construct methods so setSize can resize every star after the layout is
     * built.
     */
    final Array<Cell<Image>> starImageCells = new Array<>();
    private static final int DEFAULT_SIZE = 29;
    /**
     * Always three stars; setStars shows a leading run of them.
     */
    private final Image[] stars = new Image[3];

    @Getter
    private float starSize;

    /**
     * Creates the images without adding them; a factory must call one construct method to place
     * them.
     */
    private StarWidget() {
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new Image(Resources.getDrawable("ui-item-star"));
        }

        this.defaults().space(2f);
    }

    private void constructVertical(float size) {
        for (Image image : stars) {
            starImageCells.add(this.add(image).size(size));
            this.row();
        }
    }

    private void constructHorizontal(float size) {
        for (Image image : stars) {
            starImageCells.add(this.add(image).size(size));
        }
    }

    /**
     * Shows the first stars images and hides the rest: 2 shows indexes 0 and 1, 0 or less hides
     * all, and 3 or more shows all.
     */
    public void setStars(int stars) {

        for (int i = 0; i < this.stars.length; i++) {
            this.stars[i].setVisible(i < stars);
        }
    }

    /**
     * Resizes only the recorded cells; starSize keeps the value the factory stored.
     */
    public void setSize(int size) {
        for(Cell<Image> starImageCell : starImageCells) {
            starImageCell.size(size);
        }
    }

    public static StarWidget MAKE_VERTICAL(float size) {
        StarWidget table = new StarWidget();
        table.starSize = size;
        table.constructVertical(size);
        return table;
    }

    public static StarWidget MAKE_HORIZONTAL(float size) {
        StarWidget table = new StarWidget();
        table.starSize = size;
        table.constructHorizontal(size);
        return table;
    }

    public static StarWidget MAKE_VERTICAL() {
        return MAKE_VERTICAL(DEFAULT_SIZE);
    }

    public static StarWidget MAKE_HORIZONTAL() {
        return MAKE_HORIZONTAL(DEFAULT_SIZE);
    }
}
