/*
 * Builds a name pill with a level star badge overlapping its lower-left corner. The constructor
 * lays out a rounded name bar as the table's only cell and places the star table as a free actor
 * outside the cell layout. Callers then update the shown name and level through the two setters.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PetStarNameWidget extends Table {
    private Label petNameLabel;
    private Label levelLabel;
    private Table content;

    public PetStarNameWidget() {

        levelLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), "0");
        levelLabel.setAlignment(Align.center);

        Image targetListStarBackgroundImage = new Image(Resources.getDrawable("ui/icons/ui-xp-icon"));
        targetListStarBackgroundImage.setScaling(Scaling.fit);
        targetListStarBackgroundImage.setSize(110, 110);

        Table starTable = new Table();
        starTable.setSize(105, 105);
        starTable.setBackground(Resources.getDrawable("ui/icons/ui-xp-icon"));
        // The level number fills the star, nudged down and left by its padding.
        starTable.add(levelLabel).grow().padTop(7).padRight(3);

        petNameLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.GRANITE_GRAY.getColor(), "");
        petNameLabel.setAlignment(Align.center);
        content = new Table();

        content.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#f4e7de")));
        content.pad(8);
        // The large left padding keeps the name text clear of the star, which overlaps the left
        // end of the bar.
        content.add(petNameLabel).growX().padLeft(80).padRight(70);

        // The 48-pixel left inset leaves room for the star's overhang, and the bar's height is
        // fixed at 50 pixels.
        add(content).pad(7, 48, 7, 7).grow().height(50);

        // Added with addActor rather than add, so the star ignores cell layout and keeps its own
        // size and position relative to this table.
        addActor(starTable);
        starTable.setY(-19);
        starTable.setX(-19);

    }

    public void setPetName(String petName) {
        this.petNameLabel.setText(petName);
    }

    /**
     * Shows the stored level plus one, so level 0 displays as 1.
     */
    public void setPetLevel(int level) {
        this.levelLabel.setText(level + 1);
    }
}
