/*
 * Wraps a BookContainer with an optional "xN" count, drawn over the book by an overlay table that
 * fills this widget.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class BookDropContainer extends Table {

    private final BookContainer bookContainer;
    private final ILabel countLabel;

    public BookContainer getBookContainer() {
        return bookContainer;
    }

    public BookDropContainer() {
        this.bookContainer = new BookContainer();
        add(bookContainer).grow();

        countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.bottomRight);
        countLabel.setVisible(false);
        Table container = new Table();
        container.setFillParent(true);
        // expand plus bottom pins the cell to the overlay's bottom edge, 6 px up.
        container.add(countLabel).expand().bottom().padBottom(6);
        addActor(container);
    }

    public void setGameData(BookItemData bookItemData) {
        bookContainer.setGameData(bookItemData);
        // This resets the count to 1, which hides the label, so any setCount call must come after
        // this one.
        setCount(1);
    }

    public void setCount(int count) {
        // Counts of 1 or less, including 0 and negatives, hide the label; setCount(3) shows "x3".
        if (count > 1) {
            countLabel.setText("x" + count);
            countLabel.setVisible(true);
        } else {
            countLabel.setVisible(false);
        }
    }

    public ScaleProvider getScaleProvider() {
        return bookContainer.getScaleProvider();
    }
}
