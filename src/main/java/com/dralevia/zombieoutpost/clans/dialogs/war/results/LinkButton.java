/*
 * Pressable text link drawn as a label with an image underline. The underline's width is kept
 * equal to the label's preferred width whenever the text changes. setInteractionEnabled ties touch
 * handling to the underline's visibility, so a link only looks clickable when it accepts presses.
 * setEmpty returns it to a blank, inert state for reuse.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.results;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class LinkButton extends PressableTable {

    private final ILabel linkTextLabel;
    private Image ultraTinySquircle;
    private Cell<Image> textUnderlineCell;

    public LinkButton() {
        this("");
    }

    public LinkButton(String linkText) {
        this.linkTextLabel = Labels.make(GameFont.STROKED_22, linkText);
        this.linkTextLabel.setAlignment(Align.center);

        add(constructLabelWrapper());

        // Scaling from the bottom when pressed keeps the underline's baseline in place while the
        // link shrinks to 96%.
        setOrigin(Align.bottom);
        setPressedScale(0.96f);
    }

    private Table constructLabelWrapper() {
        ultraTinySquircle = new Image(Resources.getDrawable("ui-clan-day-underline"));

        Table wrapper = new Table();
        // The negative bottom padding pulls the underline up against the text instead of leaving a
        // row gap.
        wrapper.add(linkTextLabel).padBottom(-6).row();
        // The cell is kept so setText can resize the underline. Its width is the label's preferred
        // width at construction, which is zero for the empty-text constructor.
        textUnderlineCell = wrapper.add(ultraTinySquircle).width(linkTextLabel.getPrefWidth());

        // Moves the label above the underline in draw order, since the negative padding makes the
        // two overlap.
        linkTextLabel.toFront();

        return wrapper;
    }


    public void setTextColor(Color color) {
        linkTextLabel.setColor(color);
        ultraTinySquircle.setColor(color);
    }

    public void setText(String newLinkText) {
        linkTextLabel.setText(newLinkText);
        // Without this the underline would keep the old text's width.
        textUnderlineCell.width(linkTextLabel.getPrefWidth());
    }

    public void setUnderlineVisible(boolean visible) {
        ultraTinySquircle.setVisible(visible);
    }

    public void setInteractionEnabled(boolean enabled) {
        // Disabling touch also hides the underline, and enabling it shows the underline again.
        setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        setUnderlineVisible(enabled);
    }

    /**
     * Leaves the label's own colour as last set. Only the underline is reset to white, and the
     * link ends up non-touchable with its underline hidden.
     */
    public void setEmpty() {
        linkTextLabel.setText("");
        setOnClick(null);
        ultraTinySquircle.setColor(ColorLibrary.WHITE.getColor());
        setInteractionEnabled(false);
    }
}
