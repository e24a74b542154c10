/*
 * Builds a character card marked as special. A 90-high yellow strip with a limited icon and the
 * localized special label sits along the bottom. setSpecial(true) switches the card's background
 * and border to the special style. A static block registers the class with the shared widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class SpecialCharacterWidget extends SelectableCharacterWidget {

    static {
        // Registers a factory when the class loads, so pooled instances are built by the
        // no-argument constructor.
        Pooling.WIDGET_POOL.addPool(SpecialCharacterWidget::new, SpecialCharacterWidget.class);
    }

    public SpecialCharacterWidget() {
        BorderedTable table = constructSpecialSegment();

        row();

        bringBorderFront();

        Table centerTable = new Table();
        centerTable.setFillParent(true);

        // The strip fills the width and is pushed to the bottom by expand plus bottom, inside a
        // fill-parent table added as a child.
        centerTable.add(table).height(90).growX().expand().bottom();

        addActor(centerTable);

        // Sets the inherited flag together with the special background and border, so isSpecial is
        // true from construction on.
        setSpecial(true);

        bringCharacterFront();
    }

    private BorderedTable constructSpecialSegment() {
        BorderedTable table = new BorderedTable();
        Image glowImage = new Image(Resources.getDrawable("ui-avatar-limited-icon"));
        ILabel costLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.SEALSKIN.getColor(), I18NKeys.SPECIAL.getKey());

        table.set(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#ffc449")), Squircle.SQUIRCLE_35_BORDER_BOTTOM.getDrawable(Color.valueOf("#e78919")));

        table.setPressedScale(1f);
        table.pad(10);

        table.add(glowImage).size(40);
        // The label sits 15 pixels to the right of the 40-pixel icon.
        table.add(costLabel).spaceLeft(15);

        return table;
    }
}
