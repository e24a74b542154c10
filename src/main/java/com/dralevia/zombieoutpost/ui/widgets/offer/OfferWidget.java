/*
 * Base layout for offer rows: an outer rounded panel holds an inner table with a round icon badge
 * and a bold label. Subclasses set the label text and the icon, and append further cells to
 * content. The label's cell is kept in a field so subclasses can change its padding after this
 * constructor has run.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class OfferWidget extends Table {

    protected final ILabel label;
    protected final Image icon;
    protected final Table content;
    protected Cell<ILabel> labelCell;

    public OfferWidget() {
        setBackground(Resources.getDrawable("ui-white-squircle-70", ColorLibrary.TEA.getColor()));

        icon = new Image();
        // Fit keeps the icon's aspect ratio inside the 120-unit badge, less 8 units of padding on
        // each side.
        icon.setScaling(Scaling.fit);

        Table iconWrapper = new Table();
        iconWrapper.setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.MAY_GREEN.getColor()));
        iconWrapper.add(icon).pad(8);

        label = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor());

        content = new Table();
        content.setBackground(Resources.getDrawable("ui-white-squircle-60", ColorLibrary.TIMBERWOLF.getColor()));

        content.padLeft(10).padRight(10);
        content.add(iconWrapper).size(120);
        // The padding set here is a default that subclasses may replace through labelCell.
        labelCell = content.add(label).padLeft(35).padRight(40).padBottom(6);

        // The inner table grows to fill the outer one, leaving a 10-unit border where the outer
        // background shows.
        add(content).pad(10).grow();
    }

    public void setIcon(Drawable drawable) {
        icon.setDrawable(drawable);
    }
}
