package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

/**
 * A reusable table widget for constructing squircle-list pairs.
 * @param <T> The type of row content.
 */
public class InfoListBlock<T extends Table> extends Table {

    /** Row content factory */
    private final Supplier<T> rowContentSupplier;

    /** Title block of the widget */
    private final Table titleSegment;

    /** Wrapper container for dynamically added rows */
    private final WidgetsContainer<T> rowsContainer;

    /**
     * Index 0 counts as even, so the first row under the title takes the even color.
     */
    private Color evenRowsBackgroundColor = Color.valueOf("#dccbc1");
    private Color oddRowsBackgroundColor = Color.valueOf("#e7d6cc");

    /**
     * Constructs the info list block,
     * @param title text in the title block.
     * @param rowContentSupplier row content factory used when a new row is added.
     * @param rowsContainerMinHeight minimal height of the rows container.
     */
    public InfoListBlock(String title, Supplier<T> rowContentSupplier, float rowsContainerMinHeight) {
        this.rowContentSupplier = rowContentSupplier;
        this.titleSegment = constructTitleSegment(title);
        this.rowsContainer = new WidgetsContainer<>(1);
        this.rowsContainer.defaults().grow();
        // The title keeps at least 50 px of height, and the rows area below takes the remaining
        // space.
        add(titleSegment).minHeight(50f).growX();
        row();
        add(rowsContainer).minHeight(rowsContainerMinHeight).grow();
    }

    /**
     * Constructs the info list block with default rows container min height.
     * @param title text in the title block.
     * @param rowContentSupplier row content factory used when a new row is added.
     */
    public InfoListBlock(String title, Supplier<T> rowContentSupplier) {
        this(title, rowContentSupplier, 150f);
    }

    private Table constructTitleSegment(String title){
        final ILabel titleLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.WHITE.getColor(), title);
        titleLabel.setAlignment(Align.left);
        final Table titleSegment = new Table();
        titleSegment.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#6b5c52")));
        titleSegment.left().add(titleLabel).padLeft(34f);
        return titleSegment;
    }

    /**
     * Adds new row, updates rows background.
     * @return newly created row content table.
     */
    public T addRow(){
        // A fresh content table comes from the supplier on every call. The same instance is placed
        // in the container and returned for the caller to fill.
        final T rowContent = rowContentSupplier.get();
        rowsContainer.add(rowContent);
        // All rows are restyled, not just the new one, because the previous last row must drop its
        // rounded bottom.
        revalidateRows();
        return rowContent;
    }

    /** Removes and frees all rows. */
    public void freeRows(){
        // No restyle is needed here, because the next addRow restyles from index 0.
        this.rowsContainer.freeChildren();
    }

    /**
     * (Re)Sets background for all exist rows basing on their index, for zebra effect.
     */
    private void revalidateRows(){
        // Rows added straight through getRowsContainer() are styled only on the next addRow or
        // color change.
        for (int i = 0; i < rowsContainer.getWidgets().size; i++) {
            final Table row = rowsContainer.getWidgets().get(i);
            final boolean even = i % 2 == 0;
            // Only the last row gets the bottom squircle, closing the block under the top-rounded
            // title. With three rows: 0 even flat, 1 odd flat, 2 even rounded.
            final String background = i == rowsContainer.getWidgets().size - 1 ? Squircle.SQUIRCLE_35_BTM.getRegionName() : "ui-white-pixel";
            row.setBackground(Resources.getDrawable(background, even ? evenRowsBackgroundColor : oddRowsBackgroundColor));
        }
    }

    /**
     * Sets rows background colors.
     * @param evenRowsBackgroundColor background color for rows with even indexes.
     * @param oddRowsBackgroundColor background color for rows with odd indexes.
     */
    public void setRowsBackgroundColor(Color evenRowsBackgroundColor, Color oddRowsBackgroundColor) {
        this.evenRowsBackgroundColor = evenRowsBackgroundColor;
        this.oddRowsBackgroundColor = oddRowsBackgroundColor;
        // Existing rows are recolored immediately.
        revalidateRows();
    }

    public Color getEvenRowsBackgroundColor() {
        return evenRowsBackgroundColor;
    }

    public Table getTitleSegment() {
        return titleSegment;
    }

    public WidgetsContainer<T> getRowsContainer() {
        return rowsContainer;
    }
}
