/*
 * A toast body that shows centered text, using one label per font, and caps the text width,
 * wrapping longer text. setText fetches or creates the cached label for the font and puts it in
 * the single cell. updateLabel then sizes the label and the cell and packs the table.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ToastTextContent extends Table {

    public static final float MAX_LABEL_WIDTH = 500;
    private final Cell<ILabel> labelCell;

    private ILabel currentLabel;
    private float currentMaxLabelWidth = MAX_LABEL_WIDTH;
    /**
     * Each font gets one label that is reused on later calls, so changing fonts only swaps which
     * cached label the cell holds.
     */
    private ObjectMap<GameFont, ILabel> fontLabelMap;


    public ToastTextContent() {
        fontLabelMap = new ObjectMap<>();
        labelCell = add().minHeight(80).growX().pad(40);

    }

    public void setText(CharSequence text, float maxLabelWidth, GameFont font){
        currentMaxLabelWidth = maxLabelWidth;
        if(!fontLabelMap.containsKey(font)) {
            ILabel label = Labels.make(font, ColorLibrary.OUTER_SPACE.getColor());
            label.setAlignment(Align.center);
            fontLabelMap.put(font, label);
        }
        currentLabel = fontLabelMap.get(font);
        labelCell.setActor(currentLabel);
        currentLabel.setText(text);
        updateLabel();
    }


    protected void updateLabel() {
        // Wrap is cleared first so the preferred width measured below is the single-line width.
        // Text narrower than the cap keeps that width on one line; otherwise it wraps at the cap,
        // including when the two are equal. With a 500 cap, a 320-wide text stays 320 wide and a
        // 740-wide one wraps at 500.
        currentLabel.setWrap(false);
        if(currentMaxLabelWidth > currentLabel.getPrefWidth()) {
            currentLabel.setWidth(currentLabel.getPrefWidth());
        } else {
            currentLabel.setWidth(currentMaxLabelWidth);
            currentLabel.setWrap(true);
        }

        labelCell.width(currentLabel.getWidth());

        pack();
    }

    public ILabel getCurrentLabel() {
        return currentLabel;
    }
}
