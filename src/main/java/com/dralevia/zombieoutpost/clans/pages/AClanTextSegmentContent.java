/*
 * Base for a bordered two-row panel: a title row that each subclass builds through
 * constructTitleSegment, above a white, bottom-rounded area holding a wrapped, centred text label.
 * update(String) and setEmpty both write to the shared textLabel. Subclasses can add their own
 * ways to fill the label.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public abstract class AClanTextSegmentContent extends BorderedTable {
    protected final ILabel textLabel;
    /**
     * Exposed so callers can change the title row's padding or size after construction.
     */
    private Cell<Table> titleSegmentCell;

    public Cell<Table> getTitleSegmentCell() {
        return titleSegmentCell;
    }

    public AClanTextSegmentContent() {
        // This call runs inside the superclass constructor, before the subclass's field
        // initialisers and constructor body. An override must therefore not rely on the subclass's
        // own fields.
        final Table titleSegment = constructTitleSegment();

        textLabel = Labels.make(GameFont.DYNANMIC_40, Color.valueOf("#8d7061"));
        textLabel.setWrap(true);
        textLabel.setAlignment(Align.center);

        Table textSegment = new Table();
        textSegment.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        // The fixed width of 1100 gives the label a width to wrap at. Without it, long text would
        // widen the panel instead of wrapping.
        textSegment.add(textLabel).width(1100);

        setPressedScale(1);
        set(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#dccbc1")),
                Squircle.SQUIRCLE_62_BORDER_BOTTOM.getDrawable(Color.valueOf("#2d1d1a")));

        titleSegmentCell = add(titleSegment);
        row();
        // Grows into any spare space, but stays at least 150 high even when the text is empty.
        add(textSegment).grow().minHeight(150).pad(0, 5, 10, 5);
    }

    public void update(String text) {
        // Null is shown as an empty label.
        textLabel.setText(text == null ? "" : text);
    }

    @Override
    public void setEmpty() {
        textLabel.setText("");
    }

    protected abstract Table constructTitleSegment();
}
